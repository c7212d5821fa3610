/*
 * Adds the channel and payload map that the push executor needs; it refuses any other event.
 */
package com.ro.lib.marketing.event;

import java.util.Map;

public abstract class PushCommApplicationEvent extends CommApplicationEvent {

	private static final long serialVersionUID = -4151156496389570435L;

	public abstract String getChannel();

	public abstract Map<String, Object> getObject();

}
