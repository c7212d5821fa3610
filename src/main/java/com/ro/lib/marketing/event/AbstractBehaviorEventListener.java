/*
 * Listens for application events asynchronously, finds the behavior configured for the event, and
 * runs every entry whose rules match. If no behavior is found, it falls back to a fixed default
 * client's behavior for this listener's event type. An entry matches when its temporal rule, if
 * any, holds at the visit arrival time or the current time, and its JEXL rule, if any, evaluates
 * to true or a positive number with the event bound as "event". Each action of a matching entry
 * goes to an executor chosen by action type. Subclasses only supply the primary lookup from a
 * concrete event.
 */
package com.ro.lib.marketing.event;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.marketing.entity.BehaviorActionEntity;
import com.ro.lib.marketing.entity.BehaviorEntity;
import com.ro.lib.marketing.entity.BehaviorEntryEntity;
import com.ro.lib.marketing.repo.BehaviorRepository;
import com.ro.lib.util.temporal.TemporalRule;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;

@Getter
@Setter
@EqualsAndHashCode(of = {"behaviorRepo", "behaviorActionExecutor", "event"})
@ToString(of = {"behaviorRepo", "behaviorActionExecutor", "event"})
public abstract class AbstractBehaviorEventListener<T extends CommApplicationEvent> implements ApplicationListener<T> {

	// Client id for the fallback lookup; only the id is set on the client built from it.
	private final static long DEFAULT_RO_CLIENT = 111L;
	// A static JEXL engine, so every listener instance parses rules with the same engine.
	protected static final JexlEngine engine = new JexlEngine();

	@Autowired
	protected BehaviorRepository behaviorRepo;

	@Autowired
	private BehaviorActionExecutorBuilder behaviorActionExecutor;

	// Immutable variables
	private final BehaviorEntity.BehaviorEvent event;

	// This event type is used only for the fallback lookup; the primary lookup is left to
	// subclasses.
	public AbstractBehaviorEventListener (BehaviorEntity.BehaviorEvent event) {
		this.event = event;
	}

	// Returning null triggers the default-client fallback in onApplicationEvent.
	public abstract BehaviorEntity getBehaviorEntity(T event);

	public BehaviorEntity getBehaviorEntity(ClientEntity client, BehaviorEntity.BehaviorEvent eventType) {
		return this.behaviorRepo.findByClientAndEvent(client, eventType);
	}

	public BehaviorEntity getBehaviorEntity(BehaviorEntity.BehaviorEvent eventType) {
		return this.behaviorRepo.findByEvent(eventType);
	}

	@Override
	@Async
	public void onApplicationEvent(T event) {
		BehaviorEntity behavior = getBehaviorEntity(event);
		if(behavior == null) {
			// Fall back to the default client's behavior
			ClientEntity client = new ClientEntity();
			client.setId(DEFAULT_RO_CLIENT);
			// Looks up by the event type fixed at construction, not by anything read from the
			// incoming event.
			behavior = behaviorRepo.findByClientAndEvent(client, this.event);
			if(behavior == null){
				// If nothing, return
				return;
			}
		}
		executeBehavior(behavior, event);
	}

	// Entries are checked in order and every matching entry runs, so several entries can fire for
	// one event; the result is true if at least one action reported success.
	protected boolean executeBehavior(BehaviorEntity behavior, T event) {
		boolean success = false;
		for(BehaviorEntryEntity entry : behavior.getEntries()) {
			// If for some reason actions are empty, just continue
			if(entry.getActions().size() == 0) {
				continue;
			}
			if(evaluateEntry(entry, event)) {
				for(BehaviorActionEntity action : entry.getActions()) {
					BehaviorActionExecutorBuilder.BehaviorActionExecutor executor = this.behaviorActionExecutor.getBehaviorActionExecutor(action.getType());
					// The non-short-circuit |= still runs every action once success is true, and a
					// later failure never resets it.
					success |= executor.executeAction(action, event);
				}
			}
		}
		return success;
	}

	protected boolean evaluateEntry(BehaviorEntryEntity entry, T event) {
		String rule = entry.getRule();
		TemporalRule tempoRule = entry.getTemporalRule();
		// Evaluate temporal rule first
		try {
			if(tempoRule != null) {
				// Starts from now and switches to the event's visit.arrival property when the
				// event has one and it is non-null.
				LocalDateTime dateTime = LocalDateTime.now();
				try {
					// Events with no visit property throw here, and the empty catch keeps the
					// current time.
					LocalDateTime visitDateTime = (LocalDateTime) PropertyUtils.getProperty(event, "visit.arrival");
					// if visit is defined, use it
					dateTime = visitDateTime == null ? dateTime : visitDateTime;
				} catch (Exception e) {
					// Failure finding a matching property, use now.
				}
				if (!tempoRule.isOcurring(dateTime)) {
					return false;
				}
			}
		} catch (Exception ex) {
			// Any failure while checking the temporal rule rejects the entry.
			ex.printStackTrace();
			return false;
		}
		
		
		// A blank rule means the entry matches on timing alone.
		if(StringUtils.isBlank(rule)) {
			return true;
		}
		try {
			Expression expression = engine.createExpression(rule);
			JexlContext context = new MapContext();
			// Rule expressions reach the event's properties through the name event.
			context.set("event", event);
			Object object = expression.evaluate(context);
			// Result mapping: null gives false; a Boolean is used as is; a Number matches only if
			// intValue() > 0, so 2 matches while 0 and 0.9 do not, since 0.9 truncates to 0; any
			// other type gives false.
			if(object == null) {
				return false;
			} else if(object instanceof Boolean) {
				return (boolean)object;
			} else if(object instanceof Number) {
				if(((Number)object).intValue() > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			// Parse or evaluation errors reject the entry instead of propagating to the listener.
			e.printStackTrace();
			return false;
		}
	}
}
