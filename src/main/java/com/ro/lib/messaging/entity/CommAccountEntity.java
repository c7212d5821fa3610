/*
 * JPA entity tying one client to its messaging setup: the client link, an active flag, one account
 * each for SMS, email and push, typed template lists and named senders. Children map back through
 * their commAccount field and are cascaded and orphan-removed with this row, so removing one from
 * a list or nulling an account deletes it. The lookup methods scan the eagerly loaded lists by id
 * and return null when nothing matches.
 */
package com.ro.lib.messaging.entity;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.data.BaseEntity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Where;

@Entity
@Table(name = "comm_account", schema = "commdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Data
@EqualsAndHashCode(of = {"id", "client"})
public class CommAccountEntity extends BaseEntity {

    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "IdGenerator")
    private long id;

    // Only REFRESH cascades to the client; saving or deleting this account leaves the client row
    // untouched.
    @OneToOne(cascade = CascadeType.REFRESH)
    @JoinColumn(name = "client_id")
    private ClientEntity client;

    @Column(name = "active")
    private boolean active;

    @OneToOne(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL})
    private SmsAccountEntity smsAccount;
    @OneToOne(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL})
    private EmailAccountEntity emailAccount;
    @OneToOne(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL})
    private PushAccountEntity pushAccount;

    // All three template lists map to the one MessagingTemplateEntity table and are split by its
    // type column, so a template's type value decides which list it appears in.
    @OneToMany(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL}, targetEntity = MessagingTemplateEntity.class)
    @Where(clause = "type = 'SMS'")
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<SmsTemplateEntity> smsTemplates;

    @OneToMany(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL}, targetEntity = MessagingTemplateEntity.class)
    @Where(clause = "type = 'EMAIL'")
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<EmailTemplateEntity> emailTemplates;

    @OneToMany(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL}, targetEntity = MessagingTemplateEntity.class)
    @Where(clause = "type = 'PUSH'")
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<PushTemplateEntity> pushTemplates;

    @OneToMany(mappedBy = "commAccount", orphanRemoval = true, cascade = {CascadeType.ALL})
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<MessagingSenderEntity> senders;

    public CommAccountEntity() {
        super();
    }
    
    // Linear scan of smsTemplates by id, returning null on no match; it throws
    // NullPointerException if the list was never set, as on a freshly constructed entity.
    public SmsTemplateEntity getSmsTemplate(long templateId) {
        for (SmsTemplateEntity smsTemplate : smsTemplates) {
            if (smsTemplate.getId() == templateId) {
                return smsTemplate;
            }
        }
        return null;
    }

    public EmailTemplateEntity getEmailTemplate(long templateId) {
        for (EmailTemplateEntity emailTemplate : emailTemplates) {
            if (emailTemplate.getId() == templateId) {
                return emailTemplate;
            }
        }
        return null;
    }

    public PushTemplateEntity getPushTemplate(long templateId) {
        for (PushTemplateEntity pushTemplate : pushTemplates) {
            if (pushTemplate.getId() == templateId) {
                return pushTemplate;
            }
        }
        return null;
    }

    // Same scan over senders as the template lookups, with the same null result and the same need
    // for a non-null list.
    public MessagingSenderEntity getSender(long senderId){
        for (MessagingSenderEntity sender : senders) {
            if (sender.getId() == senderId) {
                return sender;
            }
        }
        return null;
    }

}
