/*
 * Log row for one sent e-mail. It sits in its own table, joined to mktg_behavior_log by the shared
 * behavior_log_id, and EmailSender fills the recipient, subject and body.
 */
package com.ro.lib.marketing.entity.log;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "mktg_behavior_log_email", schema = "commdb")
@PrimaryKeyJoinColumn(name = "behavior_log_id", referencedColumnName = "behavior_log_id")

@Data
public class BehaviorLogEmailEntity extends BehaviorLogEntity {
	@Column(name = "recipient")
	protected String to;

	@Column(name = "subject")
	protected String subject;

	/**
	 * The evaluated HTML body is stored as TEXT rather than as a length-limited column.
	 */
	@Column(name = "body", columnDefinition = "TEXT")
	protected String body;
}
