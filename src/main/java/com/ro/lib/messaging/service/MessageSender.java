/*
 * Base of the channel senders. All of them share one UnifiedJEXL engine that expands ${...} in
 * template text against named objects.
 */
package com.ro.lib.messaging.service;

import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.MessagingTemplateEntity;

import java.util.Map;

import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.UnifiedJEXL;

public abstract class MessageSender {

	private static final UnifiedJEXL jexl = new UnifiedJEXL(new JexlEngine());

	public abstract boolean sendMessage(MessagingSenderEntity sender, String target,
			MessagingTemplateEntity template, Map<String, Object> objects);

	public String getEvaluatedTemplateAgainstObjects(String template, Map<String, Object> objects) {
		// With event bound to a VisitEvent, ${event.visit.covers} gives that visit's covers.
		// String.valueOf turns a null result into the text null.
		return String.valueOf(jexl.parse(template).evaluate(new MapContext(objects)));
	}
}
