/*
 * Spring component that hands template reads, saves and deletes to NewsletterTemplateRepository;
 * several methods are aliases of one another.
 */
package com.ro.lib.marketing.service;

import com.ro.lib.marketing.entity.TemplateEnitiy;
import com.ro.lib.marketing.repo.NewsletterTemplateRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemplateNewsletterServices {
 

	@Autowired 
	private NewsletterTemplateRepository templateRep;
	
	
	/**
	 * Returns all templates of the newsletter with this id, possibly an empty list.
	 */
	public List<TemplateEnitiy> getAllNewsletterById(Integer id){
		return templateRep.getNewsletterById(id);
		
	}
	/**
	 * Looks a template up by its own id, exactly as findOne does.
	 */
	public TemplateEnitiy getAllTempId(Integer id){
		return templateRep.findOne(id);
		
	}
	public void deleteTemplate(Integer id){
		templateRep.delete(id);
	}
	public TemplateEnitiy  addTemplatesEnitiy(TemplateEnitiy  entity){
		return templateRep.saveAndFlush(entity);
		
	}
	public TemplateEnitiy findOne(Integer id){
		return templateRep.findOne(id);
		
	}
	
	/**
	 * Same as addTemplatesEnitiy; saveAndFlush inserts or updates depending on whether the entity
	 * is new.
	 */
	public TemplateEnitiy save(TemplateEnitiy entity){
		return templateRep.saveAndFlush(entity);
		
	}
}
