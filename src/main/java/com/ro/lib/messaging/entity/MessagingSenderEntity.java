/*
 * JPA entity for one named sender under a messaging account, holding the display names and
 * addresses used when it sends SMS or email. Hibernate Validator annotations bound each field's
 * length and check the address formats.
 */
package com.ro.lib.messaging.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "sender", schema = "commdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Data
@EqualsAndHashCode(exclude = "commAccount")
@ToString(exclude = "commAccount")
public class MessagingSenderEntity extends BaseEntity {

    @Id
    @GeneratedValue(generator = "IdGenerator")
    @Column(name = "sender_id")
    private long id;

    @ManyToOne
    @JoinColumn(name = "comm_account_id")
    private CommAccountEntity commAccount;

    @Length(min = 1, max = 50)
    @Column(name = "name")
    private String name; // name of the sender

    @Length(min = 3, max = 11)
    @Column(name = "sms_name")
    private String smsSendAs;

    @Length(min = 1, max = 50)
    @Column(name = "email_name")
    private String emailSendAs;

    /**
     * Must be well-formed and at most 100 characters, and may be null since both constraints
     * accept null.
     */
    @Email
    @Length(max = 100)
    @Column(name = "email_from")
    private String emailFromAddress;

    @Email
    @Length(max = 100)
    @Column(name = "email_reply_to")
    private String emailReplyToAddress;
}
