/*
 * SMTP settings of one communication account, which EmailSender reads: host, port, and an optional
 * username and password. The id is generated.
 */
package com.ro.lib.messaging.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "email_account", schema = "commdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Data
@EqualsAndHashCode(exclude = "commAccount")
@ToString(exclude = "commAccount")
public class EmailAccountEntity extends BaseEntity {

    @Id
    @GeneratedValue(generator = "IdGenerator")
    @Column(name = "email_account_id")
    private long id;

    /**
     * This side owns the one-to-one, so this table holds comm_account_id. The field is left out of
     * equals, hashCode and toString because the account points back to this object.
     */
    @OneToOne
    @JoinColumn(name = "comm_account_id")
    private CommAccountEntity commAccount;

    @Column(name = "host")
    private String host;

    /**
     * A primitive int, so a port that was never set is 0.
     */
    @Column(name = "port")
    private int port;

    @Column(name = "username")
    private String username;

    @Column(name = "password")
    private String password;
}
