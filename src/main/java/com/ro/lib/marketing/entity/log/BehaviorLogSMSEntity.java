/*
 * Log row for one SMS, joined to the base log by behavior_log_id. It keeps the recipient, the
 * text, the gateway job number and a delivery status.
 */
package com.ro.lib.marketing.entity.log;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "mktg_behavior_log_sms", schema = "commdb")
@PrimaryKeyJoinColumn(name = "behavior_log_id", referencedColumnName = "behavior_log_id")

@Data
public class BehaviorLogSMSEntity extends BehaviorLogEntity {
	@Column(name = "recipient")
	protected String to;

	@Column(name = "text", columnDefinition = "TEXT")
	protected String text;

	@Column(name = "sms_job_no")
	protected String smsJobNo;

	@Column(name = "delivery_status")
	protected String delivaryStatus;
}
