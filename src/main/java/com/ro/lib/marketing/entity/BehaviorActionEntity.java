/*
 * Abstract JPA base for the actions of a behavior entry, stored with JOINED inheritance. The
 * shared columns live in mktg_behavior_action, and each subclass adds its own table keyed by the
 * same id, which comes from IdGenerator.
 */
package com.ro.lib.marketing.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "mktg_behavior_action", schema = "commdb")
@Inheritance(strategy = InheritanceType.JOINED)
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")

@Data
@EqualsAndHashCode(exclude = "behaviorEntry")
@ToString(exclude = "behaviorEntry")
public abstract class BehaviorActionEntity extends BaseEntity {
	@Id
	@Column(name = "behavior_action_id")
	@GeneratedValue(generator = "IdGenerator")
	private long id;

	/**
	 * Lazy, so loading an action does not load its entry. It is left out of equals, hashCode and
	 * toString, because the entry lists its actions and following both links would recurse.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "behavior_entry_id")
	protected BehaviorEntryEntity behaviorEntry;

	/**
	 * Stored by constant name, so renaming a constant breaks reading rows that are already stored.
	 */
	@Column(name = "type")
	@Enumerated(EnumType.STRING)
	protected BehaviorActionType type;

	public static enum BehaviorActionType {
		MESSAGE_SMS, MESSAGE_EMAIL, MESSAGE_PUSH
	}
}
