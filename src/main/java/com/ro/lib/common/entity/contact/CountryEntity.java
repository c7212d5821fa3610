/*
 * Plain value holding a country's telephone calling code, such as 44.
 */
package com.ro.lib.common.entity.contact;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CountryEntity {
	private int callingCode;
}
