/*
 * Builds string-keyed maps from alternating key and value arguments, keeping the argument order.
 */
package com.ro.lib.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtils {

	public static Map<String, Object> asMap(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Arguments are read in pairs. An odd count throws ArrayIndexOutOfBoundsException and a
		// non-String key throws ClassCastException. A repeated key keeps its first position but
		// takes the last value.
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
