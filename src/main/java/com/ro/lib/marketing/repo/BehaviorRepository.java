/*
 * Spring Data JPA repository for BehaviorEntity whose finders are derived from their method names,
 * looking behaviours up by client, by event, or by both.
 */
package com.ro.lib.marketing.repo;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.marketing.entity.BehaviorEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BehaviorRepository extends JpaRepository<BehaviorEntity, Long> {

	List<BehaviorEntity> findByClient(ClientEntity client);

	/**
	 * Returns null when nothing matches; if several rows match, Spring Data throws instead of
	 * picking one.
	 */
	BehaviorEntity findByClientAndEvent(ClientEntity client, BehaviorEntity.BehaviorEvent behaviorEvent);

	BehaviorEntity findByEvent(BehaviorEntity.BehaviorEvent behaviorEvent);

}
