/*
 * Spring Data JPA repository for TemplateEnitiy rows keyed by Integer, with a query for the
 * templates belonging to one newsletter.
 */
package com.ro.lib.marketing.repo;

import com.ro.lib.marketing.entity.TemplateEnitiy;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NewsletterTemplateRepository extends JpaRepository<TemplateEnitiy, Integer>{


	/**
	 * Despite its name, returns every template whose newsletter has the given id, not the
	 * newsletter itself.
	 */
	@Query("SElECT a FROM TemplateEnitiy a WHERE a.newsletter.id = :id")
	List<TemplateEnitiy> getNewsletterById(@Param("id") Integer id);

}
