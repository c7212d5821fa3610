/*
 * Abstract base of the behavior log, stored with JOINED inheritance. The shared row in
 * mktg_behavior_log holds the generated id and the sender, and each channel subclass adds a row
 * with the same id in its own table.
 */
package com.ro.lib.marketing.entity.log;

import com.ro.lib.data.BaseEntity;
import com.ro.lib.messaging.entity.MessagingSenderEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import lombok.Data;

@Entity
@Table(name = "mktg_behavior_log", schema = "commdb")
@Inheritance(strategy = InheritanceType.JOINED)
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")

@Data
public abstract class BehaviorLogEntity extends BaseEntity {
	@Id
	@Column(name = "behavior_log_id")
	@GeneratedValue(generator = "IdGenerator")
	private long id;

	/**
	 * Eager many-to-one, so reading a log row also loads its sender.
	 */
	@ManyToOne
	@JoinColumn(name = "sender_id")
	protected MessagingSenderEntity sender;
}
