/*
 * Abstract base of the message templates. Every kind is stored in the one messaging_template table
 * with SINGLE_TABLE inheritance, and the type column holds each subclass's discriminator value,
 * such as SMS, EMAIL or PUSH, which selects the class when a row is read. Because subclass columns
 * share that table, they are null in rows of the other kinds.
 */
package com.ro.lib.messaging.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "messaging_template", schema = "commdb")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Data
@EqualsAndHashCode(exclude = "commAccount")
@ToString(exclude = "commAccount")
public abstract class MessagingTemplateEntity extends BaseEntity {

    @Id
    @GeneratedValue(generator = "IdGenerator")
    @Column(name = "template_id")
    private long id;

    /**
     * Left out of equals, hashCode and toString, since the account lists its templates and
     * following both links would recurse.
     */
    @ManyToOne
    @JoinColumn(name = "comm_account_id")
    private CommAccountEntity commAccount;
}
