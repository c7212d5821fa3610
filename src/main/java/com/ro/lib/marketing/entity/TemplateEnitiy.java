package com.ro.lib.marketing.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash use only templateId, so two instances whose id is still the default 0 compare
 * equal.
 */
@Entity
@Table(schema = "commdb", name = "template")
@EqualsAndHashCode(of = {"templateId"})
@ToString
public class TemplateEnitiy extends BaseEntity {

	// No generated value is declared, so the id must be set before persisting.
	@Id
	@Column(name = "template_id")
	private int templateId;
	
	// Many templates can reference one newsletter through the newsletter_id column.
	@ManyToOne
    @JoinColumn(name = "newsletter_id")
	private NewsletterEntity newsletter;
	
	@Column(name = "template_name")
	private String templateName;
	
	@Column(name = "source_code")
	private String sourceCode;

	/**
	 * @return the templateId
	 */
	public int getTemplateId() {
		return templateId;
	}

	/**
	 * @return the newsletter
	 */
	public NewsletterEntity getNewsletter() {
		return newsletter;
	}

	/**
	 * @return the templateName
	 */
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * @return the sourceCode
	 */
	public String getSourceCode() {
		return sourceCode;
	}

	/**
	 * @param templateId the templateId to set
	 */
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	/**
	 * @param newsletter the newsletter to set
	 */
	public void setNewsletter(NewsletterEntity newsletter) {
		this.newsletter = newsletter;
	}

	/**
	 * @param templateName the templateName to set
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * @param sourceCode the sourceCode to set
	 */
	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}
}
