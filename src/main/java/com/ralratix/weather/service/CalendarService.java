/*
 * Turns typed text into matching java.util.TimeZone objects, and those into their ID strings, for
 * choosing the TimeZone setting.
 */
package com.ralratix.weather.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time-zone look-ups for the TimeZone setting.
 */
public class CalendarService {

	/**
	 * An exact ID gives that one zone; other text gives every zone whose ID holds it, case not
	 * minded; no match gives an empty array.
	 */
	public static TimeZone[] getTimeZone(String text) {
		List<TimeZone> zones = new ArrayList<TimeZone>();
		String part = text.trim().toLowerCase(Locale.ROOT);
		for (String id : TimeZone.getAvailableIDs()) {
			if (id.equals(text.trim())) {
				// An exact match is compared case-sensitively; it returns at once and drops any
				// partial matches found before it.
				return new TimeZone[] { TimeZone.getTimeZone(id) };
			}
			// Blank text adds no partial matches; "paris" finds Europe/Paris because both sides
			// are lowercased.
			if (!part.isEmpty() && id.toLowerCase(Locale.ROOT).contains(part)) {
				zones.add(TimeZone.getTimeZone(id));
			}
		}
		return zones.toArray(new TimeZone[0]);
	}

	public static String[] TimeZoneName(TimeZone[] zones) {
		String[] names = new String[zones.length];
		for (int i = 0; i < zones.length; i++) {
			// The IDs keep the zones' order.
			names[i] = zones[i].getID();
		}
		return names;
	}
}
