/*
 * Spring Data JPA repository for NewsletterEntity with Integer ids, adding a JPQL lookup by id and
 * a count of all newsletters.
 */
package com.ro.lib.marketing.repo;

import com.ro.lib.marketing.entity.NewsletterEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NewsletterRepository extends JpaRepository<NewsletterEntity, Integer>{


	/**
	 * Returns a list, which is empty when no newsletter has that id.
	 */
	@Query("SELECT c FROM NewsletterEntity c WHERE c.id = :id")
	List<NewsletterEntity> getNewsletterById(@Param("id") int id);
	
	@Query(value = "SELECT count(c) FROM NewsletterEntity c")
	Integer getNewsletterCount();

}
