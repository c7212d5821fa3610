/*
 * Base Spring application event that says whom to notify: subclasses supply one SMS target and one
 * email target, and the list getters wrap them for the executors.
 */
package com.ro.lib.marketing.event;

import com.ro.lib.common.entity.contact.EmailEntity;
import com.ro.lib.common.entity.contact.PhoneEntity;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;

public abstract class CommApplicationEvent extends ApplicationEvent {

	private static final long serialVersionUID = 7476348118413927033L;

	public CommApplicationEvent() {
		super("");
		// Passes a non-null placeholder to ApplicationEvent, which rejects null, and then sets
		// source to the concrete class's canonical name.
		this.source = this.getClass().getCanonicalName();
	}

	public CommApplicationEvent(Object source) {
		super(source);
	}

	
	// Returns a target with details about how to notify
	public abstract PhoneEntity getSmsTarget();

	// Returns a target with details about how to notify
	public abstract EmailEntity getEmailTarget();
	
	
	/**
	 * Returns a new, modifiable single-element list, or null when there is no target, so callers
	 * must check for both null and empty.
	 */
	public List<PhoneEntity> getSmsTargets() {
		PhoneEntity phone = getSmsTarget();
		if(phone != null) {
			List<PhoneEntity> list = new ArrayList<PhoneEntity>();
			list.add(phone);
			return list;
		} else {
			return null;
		}
	}

	public List<EmailEntity> getEmailTargets() {
		EmailEntity email = getEmailTarget();
		if(email != null) {
			List<EmailEntity> list = new ArrayList<EmailEntity>();
			list.add(email);
			return list;
		} else {
			return null;
		}
	}	
	
	/**
	 * By default there is no reply-to; subclasses override this to give one.
	 */
	public EmailEntity getReplyToEmailTarget()
	{
		return null;
	}
}
