/*
 * Spring Data JPA repository exposing only the inherited CRUD and paging operations for
 * BehaviorLazyCronEntity, keyed by Long ids.
 */
package com.ro.lib.marketing.repo;

import com.ro.lib.marketing.entity.BehaviorLazyCronEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BehaviorLazyCronRepository extends JpaRepository<BehaviorLazyCronEntity, Long> {

}
