/*
 * Maps a push behavior action as a subtype row in commdb.mktg_behavior_action_push that is keyed
 * by the same behavior_action_id as its parent action row. Each row links lazily to one required
 * sender and one required push template.
 */
package com.ro.lib.marketing.entity;

import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.PushTemplateEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "mktg_behavior_action_push", schema = "commdb")
@PrimaryKeyJoinColumn(name = "behavior_action_id", referencedColumnName = "behavior_action_id")

@Data
@EqualsAndHashCode(exclude = "template")
public class BehaviorActionMessagePushEntity extends BehaviorActionEntity {
	@NotNull
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "sender_id")
	protected MessagingSenderEntity sender;

	@NotNull
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "template_id")
	protected PushTemplateEntity template;

	/**
	 * Sets the inherited type to MESSAGE_PUSH, so every new instance carries the type that matches
	 * this subclass without the caller setting it.
	 */
	public BehaviorActionMessagePushEntity() {
		type = BehaviorActionType.MESSAGE_PUSH;
	}
}
