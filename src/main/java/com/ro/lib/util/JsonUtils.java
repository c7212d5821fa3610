/*
 * Holds one shared Jackson ObjectMapper, through the single enum constant, that turns objects into
 * JSON strings.
 */
package com.ro.lib.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public enum JsonUtils {
	instance;

	private final ObjectMapper mapper = new ObjectMapper();

	public String encode(Object object) throws JsonProcessingException {
		return mapper.writeValueAsString(object);
	}
}
