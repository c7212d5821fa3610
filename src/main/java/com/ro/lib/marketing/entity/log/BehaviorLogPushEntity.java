/*
 * Log row for one push notification, joined to mktg_behavior_log by behavior_log_id. It keeps the
 * channel plus the alert, data and response, and those three are stored as TEXT.
 */
package com.ro.lib.marketing.entity.log;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "mktg_behavior_log_push", schema = "commdb")
@PrimaryKeyJoinColumn(name = "behavior_log_id", referencedColumnName = "behavior_log_id")

@Data
public class BehaviorLogPushEntity extends BehaviorLogEntity {
	@Column(name = "channel")
	protected String channel;

	@Column(name = "alert", columnDefinition = "TEXT")
	protected String alert;

	@Column(name = "data", columnDefinition = "TEXT")
	protected String data;

	@Column(name = "response", columnDefinition = "TEXT")
	protected String response;
}
