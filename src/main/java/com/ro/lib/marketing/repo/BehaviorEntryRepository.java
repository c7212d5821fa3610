/*
 * Spring Data JPA repository giving standard CRUD and paging for BehaviorEntryEntity rows keyed by
 * Long ids.
 */
package com.ro.lib.marketing.repo;

import com.ro.lib.marketing.entity.BehaviorEntryEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BehaviorEntryRepository extends JpaRepository<BehaviorEntryEntity, Long> {

}
