/*
 * Maps a newsletter row in commdb.newsletter, which holds a name, an image name and source code.
 */
package com.ro.lib.marketing.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "newsletter", schema = "commdb")

@Data
@EqualsAndHashCode(of = "newsletterId")
public class NewsletterEntity extends BaseEntity {
	/**
	 * Equality and hash code use only this id. The id has no generator, so the caller must assign
	 * it before the row is persisted.
	 */
	@Id 
	@Column(name = "newsletter_id")
	private int newsletterId;
	
	@Column(name = "newsletter_name")
	private String newsletterName;

	@Column(name = "newsletter_image_name")
	private String newsletterImageName;
	
	@Column(name = "newsletter_source_code")
	private String newsletterSourceCode;
}
