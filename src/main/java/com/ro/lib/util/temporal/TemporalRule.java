/*
 * Describes a time window: an optional date range, days of the week, and a daily start and end.
 * isOcurring tests a date-time against it, and toXML writes it as one element that
 * TemporalRuleXmlParser reads back.
 */
package com.ro.lib.util.temporal;

import java.util.SortedSet;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

@Data
public class TemporalRule {
	private LocalDate from;
	private LocalDate to;
	private SortedSet<Integer> daysOfWeek;
	private LocalTime start;
	private LocalTime end;

	/**
	 * Any bound that is null is skipped. from, to and start are inclusive and end is exclusive, so
	 * with start 18:00 and end 22:00, the time 22:00 falls outside. Days use Joda numbering, from
	 * 1 for Monday to 7 for Sunday.
	 */
	public boolean isOcurring(LocalDateTime dateTime) {
		LocalDate date = dateTime.toLocalDate();
		LocalTime time = dateTime.toLocalTime();
		return (from == null || !date.isBefore(from))
				&& (to == null || !date.isAfter(to))
				&& (daysOfWeek == null || daysOfWeek.contains(dateTime.getDayOfWeek()))
				&& (start == null || !time.isBefore(start))
				&& (end == null || time.isBefore(end));
	}

	public String toXML() {
		StringBuilder xml = new StringBuilder("<temporalRule");
		appendAttribute(xml, "from", from);
		appendAttribute(xml, "to", to);
		appendAttribute(xml, "days", daysOfWeek == null ? null : StringUtils.join(daysOfWeek, ','));
		appendAttribute(xml, "start", start);
		appendAttribute(xml, "end", end);
		return xml.append("/>").toString();
	}

	private static void appendAttribute(StringBuilder xml, String name, Object value) {
		if (value != null)
			xml.append(' ').append(name).append("=\"").append(value).append('"');
	}
}
