/*
 * Publishes visit events through the Spring context and checks which messages the stored behaviors
 * produce, judged by the typed log rows each send leaves. Each test stores its own account and
 * then a behavior with an optional rule expression and optional temporal rule. It then publishes
 * one or more events and compares the logs by class name or recipient.
 */
package com.ro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.CountryEntity;
import com.ro.lib.common.entity.contact.EmailEntity;
import com.ro.lib.common.entity.contact.PhoneEntity;
import com.ro.lib.example.Example;
import com.ro.lib.example.VisitEvent;
import com.ro.lib.marketing.entity.log.BehaviorLogEmailEntity;
import com.ro.lib.marketing.entity.log.BehaviorLogEntity;
import com.ro.lib.marketing.entity.log.BehaviorLogSMSEntity;
import com.ro.lib.messaging.entity.CommAccountEntity;
import com.ro.lib.util.temporal.TemporalRule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.junit.Test;

public class BehaviorEventTest extends AbstractCommTest {

	/**
	 * Mobile number with its last flag set to true. The SMS-acceptance test uses the same number
	 * with the flag off and expects no SMS.
	 */
	private static final PhoneEntity MOBILE = new PhoneEntity(new CountryEntity(44), 7400123456L, true);

	/**
	 * Its only job is to be a different event class. The support-copy test relies on that type to
	 * get the extra email recipient.
	 */
	public static class TerminalStatusOnlineEvent extends VisitEvent {
		private static final long serialVersionUID = 1L;

		public TerminalStatusOnlineEvent(ClientEntity client, PhoneEntity smsTarget, EmailEntity emailTarget, String channel,
				Map<String, Object> object, Map<String, Object> visit) {
			super(client, smsTarget, emailTarget, channel, object, visit);
		}
	}

	/**
	 * Log rows reduced to simple class names and sorted, so assertions do not depend on the order
	 * the messages went out.
	 */
	private List<String> sentTypes(CommAccountEntity account) {
		return logsOf(account).stream().map(log -> log.getClass().getSimpleName()).sorted().collect(Collectors.toList());
	}

	@Test
	public void publishedEventSendsOnAllThreeChannelsAndLogsThem() {
		CommAccountEntity account = storeAccount();
		// Temporal rule with only a start date set. The test expects the published event to fall
		// after it, so all three channels fire.
		TemporalRule december = new TemporalRule();
		december.setFrom(new LocalDate(2026, 12, 1));
		Example.storeBehavior(context, account, "event.visit.covers > 1", december);
		context.publishEvent(Example.visitEvent(account.getClient(), MOBILE));

		// The sorted class names, one per channel: email, push and SMS.
		assertEquals(Arrays.asList("BehaviorLogEmailEntity", "BehaviorLogPushEntity", "BehaviorLogSMSEntity"), sentTypes(account));
		// Each SMS log must carry a job number that the HTTP stub actually recorded.
		for (BehaviorLogEntity log : logsOf(account))
			if (log instanceof BehaviorLogSMSEntity)
				assertNotNull(services.getSmsJobs().get(((BehaviorLogSMSEntity) log).getSmsJobNo()));
	}

	@Test
	public void smsGoesOnlyToMobilesThatAcceptIt() {
		CommAccountEntity account = storeAccount();
		Example.storeBehavior(context, account, null, null);
		// The first phone has its flag off and the second has another country code. The test
		// expects neither to get an SMS, so the two events give two email logs, two push logs and
		// no SMS log.
		context.publishEvent(Example.visitEvent(account.getClient(), new PhoneEntity(new CountryEntity(44), 7400123456L, false)));
		context.publishEvent(Example.visitEvent(account.getClient(), new PhoneEntity(new CountryEntity(1), 2025550123L, true)));

		assertEquals(Arrays.asList("BehaviorLogEmailEntity", "BehaviorLogEmailEntity", "BehaviorLogPushEntity", "BehaviorLogPushEntity"),
				sentTypes(account));
	}

	@Test
	public void clientWithoutBehaviorGetsTheDefaultClients() {
		// Client id 111 lies outside the range storeAccount hands out. The account stored next has
		// no behavior of its own, and its event is expected to produce all three logs under this
		// account instead.
		CommAccountEntity defaultAccount = Example.storeAccount(context, 111, services.getUrl(), mail.getSmtp().getPort());
		Example.storeBehavior(context, defaultAccount, null, null);
		CommAccountEntity account = storeAccount();
		context.publishEvent(Example.visitEvent(account.getClient(), MOBILE));

		assertEquals(3, logsOf(defaultAccount).size());
		assertEquals(0, logsOf(account).size());
	}

	@Test
	public void entryWhoseRuleOrTemporalRuleFailsSendsNothing() {
		CommAccountEntity falseRule = storeAccount();
		// The rule covers > 10 is expected to be false for the example visit. The second account's
		// temporal rule ends before the event. Either failure alone must stop every send, so both
		// accounts end with no logs.
		Example.storeBehavior(context, falseRule, "event.visit.covers > 10", null);
		CommAccountEntity lastYear = storeAccount();
		TemporalRule rule = new TemporalRule();
		rule.setTo(new LocalDate(2025, 12, 31));
		Example.storeBehavior(context, lastYear, null, rule);
		context.publishEvent(Example.visitEvent(falseRule.getClient(), MOBILE));
		context.publishEvent(Example.visitEvent(lastYear.getClient(), MOBILE));

		assertEquals(0, logsOf(falseRule).size() + logsOf(lastYear).size());
	}

	@Test
	public void terminalStatusEmailIsCopiedToSupport() {
		CommAccountEntity account = storeAccount();
		Example.storeBehavior(context, account, null, null);
		VisitEvent visit = Example.visitEvent(account.getClient(), MOBILE);
		// The SMS target is null, so only email and push can go out. For this event type the test
		// expects the client's email plus a copy to the support address.
		context.publishEvent(new TerminalStatusOnlineEvent(visit.getClient(), null, visit.getEmailTarget(), visit.getChannel(),
				visit.getObject(), visit.getVisit()));

		List<String> recipients = logsOf(account).stream().filter(log -> log instanceof BehaviorLogEmailEntity)
				.map(log -> ((BehaviorLogEmailEntity) log).getTo()).sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList("support@vendor.example", "zoe@example.com"), recipients);
		// Confirms the copy actually reached the SMTP server, not only the log table.
		assertTrue(mail.getReceivedMessagesForDomain("support@vendor.example").length > 0);
	}
}
