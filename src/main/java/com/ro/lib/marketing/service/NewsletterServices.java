/*
 * Spring component that passes newsletter reads and writes straight to NewsletterRepository,
 * adding paging with a fixed page size of twelve.
 */
package com.ro.lib.marketing.service;

import com.ro.lib.marketing.entity.NewsletterEntity;
import com.ro.lib.marketing.repo.NewsletterRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class NewsletterServices {
 
	/**
	 * Page size used by findPageble.
	 */
	private static final Integer NEWSLETTER_NUMBERS = 12;

	@Autowired 
	private NewsletterRepository newsletterRep;
	
	public  List<NewsletterEntity> getAllNewsletters(){
		
		return newsletterRep.findAll();
	}
	
	public NewsletterEntity addNewsletter(NewsletterEntity entity){
	
		// Flushes at once, so database errors surface here rather than at commit.
		return newsletterRep.saveAndFlush(entity);
	}
	
	public NewsletterEntity findNewsletterById(Integer id){
		return newsletterRep.findOne(id);
	}
	/**
	 * Despite its name, returns the total number of newsletters, not a number of pages.
	 */
	public Integer countPages(){
		return newsletterRep.getNewsletterCount();
	}
	/**
	 * pagenumber is zero-based as PageRequest requires, so page 2 returns rows 24 to 35 counting
	 * from zero.
	 */
	public Iterable<NewsletterEntity> findPageble(Integer pagenumber){
		
		return newsletterRep.findAll(new PageRequest(pagenumber, NEWSLETTER_NUMBERS));
	}
	
	
}
