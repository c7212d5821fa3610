/*
 * Push template, stored with type PUSH; alert holds the notification text as TEXT.
 */
package com.ro.lib.messaging.entity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.Data;

@Entity
@DiscriminatorValue("PUSH")
@Data
public class PushTemplateEntity extends MessagingTemplateEntity {

    @Column(name = "alert", columnDefinition = "TEXT")
    private String alert;
}
