/*
 * Plain unit tests without Spring. They cover temporal-rule matching and its XML round trip, the
 * grouping of behavior events by package, and template-expression evaluation in the SMS sender.
 */
package com.ro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ro.lib.marketing.entity.BehaviorEntity.BehaviorEvent;
import com.ro.lib.messaging.service.sms.SmsSender;
import com.ro.lib.util.MapUtils;
import com.ro.lib.util.temporal.TemporalRule;
import com.ro.lib.util.temporal.TemporalRuleXmlParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

public class RuleTest {

	@Test
	public void temporalRuleHoldsOnlyInsideEachBoundAndSurvivesItsXml() {
		TemporalRule rule = new TemporalRule();
		LocalDateTime fridayEvening = new LocalDateTime(2026, 12, 11, 20, 0);
		// A rule with no bounds set matches any moment.
		assertTrue(rule.isOcurring(fridayEvening));

		rule.setFrom(new LocalDate(2026, 12, 1));
		rule.setTo(new LocalDate(2026, 12, 31));
		rule.setDaysOfWeek(new TreeSet<>(Arrays.asList(DateTimeConstants.FRIDAY, DateTimeConstants.SATURDAY)));
		rule.setStart(new LocalTime(18, 0));
		rule.setEnd(new LocalTime(23, 0));
		// Each false case breaks exactly one bound: before the date range, after it, an unlisted
		// weekday, one minute before the start, and exactly at the end. This shows the start time
		// is inclusive and the end time exclusive.
		assertTrue(rule.isOcurring(fridayEvening));
		assertTrue(rule.isOcurring(new LocalDateTime(2026, 12, 12, 18, 0)));
		assertFalse(rule.isOcurring(new LocalDateTime(2026, 11, 27, 20, 0)));
		assertFalse(rule.isOcurring(new LocalDateTime(2027, 1, 1, 20, 0)));
		assertFalse(rule.isOcurring(new LocalDateTime(2026, 12, 10, 20, 0)));
		assertFalse(rule.isOcurring(new LocalDateTime(2026, 12, 11, 17, 59)));
		assertFalse(rule.isOcurring(new LocalDateTime(2026, 12, 11, 23, 0)));

		// Serialising to XML and parsing back must give an equal rule, both when fully set and
		// when empty. Blank XML parses to null.
		assertEquals(rule, TemporalRuleXmlParser.instance.parseTemporalRulesXml(rule.toXML()));
		assertEquals(new TemporalRule(), TemporalRuleXmlParser.instance.parseTemporalRulesXml(new TemporalRule().toXML()));
		assertNull(TemporalRuleXmlParser.instance.parseTemporalRulesXml(" "));
	}

	@Test
	public void eventsAreGroupedByTheirPackage() {
		Map<String, List<BehaviorEvent>> tree = BehaviorEvent.getPackagesTree();
		assertEquals(Arrays.asList(BehaviorEvent.TERMINAL_ONLINE, BehaviorEvent.TERMINAL_OFFLINE), tree.get("OPS"));
		// The list sizes add up to the number of events, so the tree holds as many entries as
		// there are events.
		assertEquals(BehaviorEvent.values().length, tree.values().stream().mapToInt(List::size).sum());
		assertEquals("Online terminal", BehaviorEvent.TERMINAL_ONLINE.toString());
	}

	@Test
	public void templateExpressionsAreEvaluatedAgainstTheObjects() {
		Map<String, Object> objects = MapUtils.asMap("event", MapUtils.asMap("name", "Ana", "covers", 4));
		// Placeholders are dotted paths into nested maps, so event.covers reads the value 4 from
		// the inner map.
		assertEquals("Hi Ana, a table for 4", new SmsSender().getEvaluatedTemplateAgainstObjects("Hi ${event.name}, a table for ${event.covers}", objects));
	}
}
