/*
 * Listener for VisitEvent, registered on NEW_RESERVAION_EVENT. It finds the behavior to run by
 * passing the event's client and that registered event to the inherited lookup.
 */
package com.ro.lib.example;

import com.ro.lib.marketing.entity.BehaviorEntity;
import com.ro.lib.marketing.event.AbstractBehaviorEventListener;

import org.springframework.stereotype.Component;

@Component
public class VisitEventListener extends AbstractBehaviorEventListener<VisitEvent> {

	public VisitEventListener() {
		super(BehaviorEntity.BehaviorEvent.NEW_RESERVAION_EVENT);
	}

	@Override
	public BehaviorEntity getBehaviorEntity(VisitEvent event) {
		return getBehaviorEntity(event.getClient(), getEvent());
	}
}
