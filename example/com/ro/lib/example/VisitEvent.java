/*
 * Event for a client visit. It carries, unchanged, the client, the phone and e-mail targets, a
 * channel name and two maps; Lombok generates the getters and a constructor that takes all six
 * fields in declared order.
 */
package com.ro.lib.example;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.EmailEntity;
import com.ro.lib.common.entity.contact.PhoneEntity;
import com.ro.lib.marketing.event.PushCommApplicationEvent;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class VisitEvent extends PushCommApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final ClientEntity client;
	private final PhoneEntity smsTarget;
	private final EmailEntity emailTarget;
	private final String channel;
	private final Map<String, Object> object;
	private final Map<String, Object> visit;
}
