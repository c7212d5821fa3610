/*
 * E-mail template, stored in messaging_template with type EMAIL. The subject and the TEXT body are
 * the templates that EmailSender evaluates.
 */
package com.ro.lib.messaging.entity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.Data;

@Entity
@DiscriminatorValue("EMAIL")
@Data
public class EmailTemplateEntity extends MessagingTemplateEntity {

    @Column(name = "subject")
    private String subject;

    @Column(name = "body", columnDefinition = "TEXT")
    private String body;
}
