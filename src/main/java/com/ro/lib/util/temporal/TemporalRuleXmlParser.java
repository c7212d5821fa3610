/*
 * Reads the element that toXML writes back into a TemporalRule. An absent or empty attribute
 * leaves its field null, and days becomes a sorted set of integers.
 */
package com.ro.lib.util.temporal;

import java.io.StringReader;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public enum TemporalRuleXmlParser {
	instance;

	public TemporalRule parseTemporalRulesXml(String xml) {
		// Null, empty or whitespace-only input means no rule and returns null; Example stores the
		// empty string for a missing rule.
		if (StringUtils.isBlank(xml))
			return null;
		try {
			Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			TemporalRule rule = new TemporalRule();
			String from = element.getAttribute("from"), to = element.getAttribute("to"), days = element.getAttribute("days"),
					start = element.getAttribute("start"), end = element.getAttribute("end");
			rule.setFrom(from.isEmpty() ? null : LocalDate.parse(from));
			rule.setTo(to.isEmpty() ? null : LocalDate.parse(to));
			rule.setStart(start.isEmpty() ? null : LocalTime.parse(start));
			rule.setEnd(end.isEmpty() ? null : LocalTime.parse(end));
			if (!days.isEmpty()) {
				rule.setDaysOfWeek(new TreeSet<Integer>());
				// Entries are split on commas and trimmed, so "1, 3,5" gives {1, 3, 5}; an entry
				// that is not a number makes the whole parse fail.
				for (String day : days.split(","))
					rule.getDaysOfWeek().add(Integer.valueOf(day.trim()));
			}
			return rule;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid temporal rule " + xml, e);
		}
	}
}
