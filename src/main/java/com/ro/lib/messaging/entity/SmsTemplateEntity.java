/*
 * SMS template, stored with type SMS; text holds the message as TEXT.
 */
package com.ro.lib.messaging.entity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.Data;

@Entity
@DiscriminatorValue("SMS")
@Data
public class SmsTemplateEntity extends MessagingTemplateEntity {

    @Column(name = "text", columnDefinition = "TEXT")
    private String text;
}
