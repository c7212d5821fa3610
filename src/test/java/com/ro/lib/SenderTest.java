/*
 * Calls the SMS, email and push senders directly against the HTTP stub and GreenMail, then checks
 * what reached each service and what was logged. Template text is evaluated against an objects map
 * that holds the example visit event and a date formatter. The last test turns every sender off
 * through its private enabled field. It restores the field in a finally block because the sender
 * beans are shared with later tests.
 */
package com.ro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.ro.lib.common.entity.contact.CountryEntity;
import com.ro.lib.common.entity.contact.PhoneEntity;
import com.ro.lib.example.Example;
import com.ro.lib.example.VisitEvent;
import com.ro.lib.marketing.entity.log.BehaviorLogEmailEntity;
import com.ro.lib.marketing.entity.log.BehaviorLogPushEntity;
import com.ro.lib.marketing.entity.log.BehaviorLogSMSEntity;
import com.ro.lib.messaging.entity.CommAccountEntity;
import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.service.email.EmailSender;
import com.ro.lib.messaging.service.push.ParsePushSender;
import com.ro.lib.messaging.service.sms.SmsSender;
import com.ro.lib.util.MapUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class SenderTest extends AbstractCommTest {

	@Autowired
	private SmsSender smsSender;
	@Autowired
	private EmailSender emailSender;
	@Autowired
	private ParsePushSender pushSender;

	/**
	 * The event key feeds template paths such as the guest name and cover count, and dateFormatter
	 * gives the month-abbreviation format checked in the email body.
	 */
	private Map<String, Object> objects(CommAccountEntity account) {
		VisitEvent event = Example.visitEvent(account.getClient(), new PhoneEntity(new CountryEntity(44), 7400123456L, true));
		return MapUtils.asMap("event", event, "dateFormatter", DateTimeFormat.forPattern("MMM, dd yyyy"));
	}

	@Test
	public void smsGoesThroughTheGatewayAndIsLoggedWithItsJobNumber() {
		CommAccountEntity account = storeAccount();
		// The number is passed with its country code, and the log is then found by the national
		// part alone.
		assertTrue(smsSender.sendMessage(account.getSenders().get(0), "447400100001", account.getSmsTemplates().get(0), objects(account)));

		BehaviorLogSMSEntity log = logs.findByPhone("7400100001").get(0);
		assertEquals("Hi Zoe, your table for 4 is booked", log.getText());
		// The stub keeps each SMS job's form fields under its job number, so the log's job number
		// leads back to exactly what the gateway received.
		Map<String, String> sent = services.getSmsJobs().get(log.getSmsJobNo());
		assertEquals(Arrays.asList("bistro", "secret", "447400100001", "Bistro", "Hi Zoe, your table for 4 is booked"),
				Arrays.asList(sent.get("username"), sent.get("password"), sent.get("phoneNumber"), sent.get("from"), sent.get("msg")));
	}

	@Test
	public void deliveryCheckRecordsTheGatewayStatusAndExpiresUnknownJobs() {
		MessagingSenderEntity sender = storeAccount().getSenders().get(0);
		// A real send creates a job the stub knows about. The logged row carries a job number the
		// stub never issued, and after the check it must read EXPIRED.
		smsSender.sendMessage(sender, "447400100002", "Known job", Collections.<String, Object>emptyMap());
		smsSender.logMessage(sender, "447400100003", "Unknown job", "99999");
		smsSender.checkDeliveryStatus();

		assertEquals("DELIVERED", logs.findByPhone("7400100002").get(0).getDelivaryStatus());
		assertEquals("EXPIRED", logs.findByPhone("7400100003").get(0).getDelivaryStatus());
	}

	@Test
	public void pushReachesTheServiceWithTheAccountKeysAndIsLogged() {
		CommAccountEntity account = storeAccount();
		assertTrue(pushSender.sendMessage(account.getSenders().get(0), "push-test", account.getPushTemplates().get(0), objects(account),
				MapUtils.asMap("reservationId", 7, "deposit", "20 €")));

		// The last recorded push is the one just sent. Its body is the channel plus data holding
		// the evaluated alert and the extra object map.
		Map<String, String> push = services.getPushes().get(services.getPushes().size() - 1);
		String body = "{\"channel\":\"push-test\",\"data\":{\"alert\":\"New booking for 4\",\"object\":{\"reservationId\":7,\"deposit\":\"20 €\"}}}";
		assertEquals(Arrays.asList("bistro-app", "bistro-rest-key", body), Arrays.asList(push.get("appId"), push.get("restKey"), push.get("body")));
		BehaviorLogPushEntity log = (BehaviorLogPushEntity) logsOf(account).get(0);
		// The log keeps the channel, the alert, the JSON sent and the service's reply.
		assertEquals(Arrays.asList("push-test", "New booking for 4", body, "{\"result\":true}"),
				Arrays.asList(log.getChannel(), log.getAlert(), log.getData(), log.getResponse()));
	}

	@Test
	public void emailArrivesWithSubjectBodyReplyToAndAttachmentAndIsLogged() throws Exception {
		CommAccountEntity account = storeAccount();
		// Temporary file sent as the attachment by path.
		File menu = File.createTempFile("menu", ".txt");
		Files.write(menu.toPath(), "Soup of the day".getBytes());
		assertTrue(emailSender.sendMessage(account.getSenders().get(0), "mail-test@example.com", menu.getPath(), "manager@bistro.example",
				account.getEmailTemplates().get(0), objects(account)));

		MimeMessage message = mail.getReceivedMessagesForDomain("mail-test@example.com")[0];
		assertEquals("Your table, Zoë", message.getSubject());
		assertEquals("hello@bistro.example", ((InternetAddress) message.getFrom()[0]).getAddress());
		assertEquals("manager@bistro.example", ((InternetAddress) message.getReplyTo()[0]).getAddress());
		assertTrue(GreenMailUtil.getBody(message).contains("<p>A table for 4 awaits you on Dec, 11 2026</p>"));
		// Part 0 holds the message body and part 1 the attachment, named after the temp file.
		assertEquals(menu.getName(), ((Multipart) message.getContent()).getBodyPart(1).getFileName());
		BehaviorLogEmailEntity log = logs.findByEmailAddress("mail-test@example.com").get(0);
		assertEquals("Your table, Zoë", log.getSubject());
	}

	@Test
	public void switchedOffSendersSendNothingAndReturnTrue() {
		CommAccountEntity account = storeAccount();
		MessagingSenderEntity sender = account.getSenders().get(0);
		// Counts taken before the calls, so the check compares totals rather than needing empty
		// services.
		int sms = services.getSmsJobs().size(), pushes = services.getPushes().size(), mails = mail.getReceivedMessages().length;
		for (Object messageSender : Arrays.asList(smsSender, emailSender, pushSender))
			ReflectionTestUtils.setField(messageSender, "enabled", false);
		try {
			assertTrue(smsSender.sendMessage(sender, "447400100004", account.getSmsTemplates().get(0), objects(account)));
			assertTrue(emailSender.sendMessage(sender, "off@example.com", account.getEmailTemplates().get(0), objects(account)));
			assertTrue(pushSender.sendMessage(sender, "off", account.getPushTemplates().get(0), objects(account)));
		} finally {
			for (Object messageSender : Arrays.asList(smsSender, emailSender, pushSender))
				ReflectionTestUtils.setField(messageSender, "enabled", true);
		}
		// Nothing reached the stub or the SMTP server and nothing was logged, yet every call
		// returned true.
		assertEquals(Arrays.asList(sms, pushes, mails, 0),
				Arrays.asList(services.getSmsJobs().size(), services.getPushes().size(), mail.getReceivedMessages().length, logsOf(account).size()));
	}
}
