/*
 * Phone value: the country, the national number as a long, and whether the number accepts SMS.
 */
package com.ro.lib.common.entity.contact;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PhoneEntity {
	private CountryEntity country;
	private long number;
	private boolean acceptSms;
}
