/*
 * Spring Data JPA repository for behaviour log rows, whose JPQL queries select the SMS and email
 * subtypes of BehaviorLogEntity directly by their entity names.
 */
package com.ro.lib.marketing.repo;

import com.ro.lib.marketing.entity.log.BehaviorLogEmailEntity;
import com.ro.lib.marketing.entity.log.BehaviorLogEntity;
import com.ro.lib.marketing.entity.log.BehaviorLogSMSEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BehaviorLogRepository extends JpaRepository<BehaviorLogEntity, Long> {

	/**
	 * Returns SMS logs that have a job number but no final delivery status yet; the status is
	 * upper-cased first, so the listed end states match in any case, and a null status counts as
	 * unprocessed.
	 */
	@Query("SELECT b from BehaviorLogSMSEntity b where (b.delivaryStatus IS NULL OR UPPER(b.delivaryStatus) NOT IN ('DELIVERED', 'UN DELIVERED', 'FAILED - NO BALANCE AMOUNT','UNAVAILABLE','EXPIRED','FAILED - DND NUMBER','FAILED - DND/OPTOUT NUMBER')) AND b.smsJobNo IS NOT NULL")
	List<BehaviorLogSMSEntity> findAllUnprocessed();

	@Query("SELECT b from BehaviorLogEmailEntity b where b.to = :email")
	List<BehaviorLogEmailEntity> findByEmailAddress(@Param("email") String email);

	/**
	 * Suffix match: the parameter is matched against the end of the recipient, so "1234" finds a
	 * log sent to "+441234".
	 */
	@Query("SELECT b from BehaviorLogSMSEntity b where b.to LIKE %:phone")
	List<BehaviorLogSMSEntity> findByPhone(@Param("phone") String phone);
}
