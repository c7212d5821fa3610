/*
 * JPA entity for mktg_behavior_lazy_cron. Each row pairs a client with a behavior event and has a
 * generated id.
 */
package com.ro.lib.marketing.entity;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import lombok.Data;

@Entity
@Table(name = "mktg_behavior_lazy_cron", schema = "commdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")

@Data
public class BehaviorLazyCronEntity extends BaseEntity {
	@Id
	@Column(name = "behavior_lazy_cron_id")
	@GeneratedValue(generator = "IdGenerator")
	private long id;

	/**
	 * A many-to-one is eager by JPA default, so the client is loaded together with the row.
	 */
	@ManyToOne
	@JoinColumn(name = "client_id")
	private ClientEntity client;

	/**
	 * Stored by constant name, using the same BehaviorEvent values that BehaviorEntity uses.
	 */
	@Column(name = "event")
	@Enumerated(EnumType.STRING)
	private BehaviorEntity.BehaviorEvent event;
}
