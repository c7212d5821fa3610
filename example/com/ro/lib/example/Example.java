/*
 * Runs the messaging flow end to end in one process. main starts a local HTTP server for the SMS
 * and push endpoints and an in-memory SMTP server, switches the senders on through system
 * properties, and then opens the Spring context from ExampleConfig. storeAccount saves a client
 * and an account whose gateway URLs and SMTP port point at those servers. storeBehavior gives that
 * client one rule entry with SMS, e-mail and push actions, and a VisitEvent for the client is then
 * published. What the servers received and the log rows are printed, and a newsletter is added and
 * listed.
 */
package com.ro.lib.example;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.CountryEntity;
import com.ro.lib.common.entity.contact.EmailEntity;
import com.ro.lib.common.entity.contact.PhoneEntity;
import com.ro.lib.marketing.entity.BehaviorActionEntity;
import com.ro.lib.marketing.entity.BehaviorActionMessageEmailEntity;
import com.ro.lib.marketing.entity.BehaviorActionMessagePushEntity;
import com.ro.lib.marketing.entity.BehaviorActionMessageSmsEntity;
import com.ro.lib.marketing.entity.BehaviorEntity;
import com.ro.lib.marketing.entity.BehaviorEntryEntity;
import com.ro.lib.marketing.entity.NewsletterEntity;
import com.ro.lib.marketing.repo.BehaviorLogRepository;
import com.ro.lib.marketing.repo.BehaviorRepository;
import com.ro.lib.marketing.service.NewsletterServices;
import com.ro.lib.messaging.entity.CommAccountEntity;
import com.ro.lib.messaging.entity.EmailAccountEntity;
import com.ro.lib.messaging.entity.EmailTemplateEntity;
import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.PushAccountEntity;
import com.ro.lib.messaging.entity.PushTemplateEntity;
import com.ro.lib.messaging.entity.SmsAccountEntity;
import com.ro.lib.messaging.entity.SmsGatewayEntity;
import com.ro.lib.messaging.entity.SmsTemplateEntity;
import com.ro.lib.stubs.HttpServicesStub;
import com.ro.lib.util.MapUtils;
import com.ro.lib.util.temporal.TemporalRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.internet.MimeMessage;

import org.joda.time.LocalDateTime;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Example {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the system pick a free port; getUrl returns the port actually bound, which
		// is why every URL below is built from it.
		HttpServicesStub services = new HttpServicesStub(0);
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		// Must come before the context opens, because EmailSender's @Value on comm.enableEmail is
		// resolved when the bean is created, from the environment, which includes JVM system
		// properties. If this ran later, the flag would keep its default false and e-mail would
		// only be printed.
		enableSenders(services);
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
			CommAccountEntity account = storeAccount(context, 1, services.getUrl(), mail.getSmtp().getPort());
			// No temporal rule is given. The rule text tests event.visit.covers, and the visit
			// built in visitEvent has covers 4, so 4 > 1.
			storeBehavior(context, account, "event.visit.covers > 1", null);
			context.publishEvent(visitEvent(account.getClient(), new PhoneEntity(new CountryEntity(44), 7400123456L, true)));

			System.out.println("SMS delivered to the gateway: " + services.getSmsJobs());
			for (MimeMessage message : mail.getReceivedMessages())
				System.out.println("E-mail delivered to " + message.getAllRecipients()[0] + ": " + message.getSubject());
			System.out.println("Push delivered to the service: " + services.getPushes());
			// EmailSender adds one row here for each e-mail it sends while enabled.
			System.out.println("Logged: " + context.getBean(BehaviorLogRepository.class).findAll());

			NewsletterServices newsletters = context.getBean(NewsletterServices.class);
			NewsletterEntity newsletter = new NewsletterEntity();
			newsletter.setNewsletterId(1);
			newsletter.setNewsletterName("Spring menu");
			newsletters.addNewsletter(newsletter);
			System.out.println("Newsletters: " + newsletters.getAllNewsletters());
		} finally {
			services.stop();
			mail.stop();
		}
	}

	/**
	 * comm.pushUrl is set to the /push path of the given server, which answers only POST requests
	 * that carry the two Parse key headers.
	 */
	public static void enableSenders(HttpServicesStub services) {
		System.setProperty("comm.enableSMS", "true");
		System.setProperty("comm.enableEmail", "true");
		System.setProperty("comm.enablePush", "true");
		System.setProperty("comm.pushUrl", services.getUrl() + "/push");
	}

	/**
	 * The visit map holds the name, covers and arrival keys that the templates in storeAccount
	 * read. The channel is client- plus the client id, so client-1 for id 1.
	 */
	public static VisitEvent visitEvent(ClientEntity client, PhoneEntity phone) {
		return new VisitEvent(client, phone,
				new EmailEntity("zoe@example.com"), "client-" + client.getId(), MapUtils.asMap("reservationId", 42),
				MapUtils.asMap("name", "Zoë", "covers", 4, "arrival", new LocalDateTime(2026, 12, 11, 20, 0)));
	}

	/**
	 * The e-mail account and the templates own the comm_account_id join column, so each one gets
	 * setCommAccount(account); without that call, the column would be written as null.
	 */
	public static CommAccountEntity storeAccount(ApplicationContext context, long clientId, String servicesUrl, int smtpPort) {
		ClientEntity client = new ClientEntity();
		client.setId(clientId);
		// ClientEntity has no generated key, so the given id is its key. The client is saved
		// before the account that refers to it.
		context.getBean(ExampleConfig.ClientRepository.class).save(client);

		CommAccountEntity account = new CommAccountEntity();
		account.setClient(client);
		account.setActive(true);

		SmsGatewayEntity gateway = new SmsGatewayEntity();
		// The query keys match what the local server reads: /sms/delivery looks up sms_job_no, and
		// its reply reports the job's phoneNumber and from.
		gateway.setUrl(servicesUrl + "/sms/send?username=${username}&password=${password}&msg=${msg}&phoneNumber=${phoneNumber}&from=${from}");
		gateway.setDeliveryUrl(servicesUrl + "/sms/delivery?username=${username}&password=${password}&sms_job_no=${sms_job_no}");
		gateway.setCheckDelivery(true);
		SmsAccountEntity smsAccount = new SmsAccountEntity();
		smsAccount.setCommAccount(account);
		smsAccount.setUsername("bistro");
		smsAccount.setPassword("secret");
		smsAccount.setSmsGateway(gateway);
		account.setSmsAccount(smsAccount);

		EmailAccountEntity emailAccount = new EmailAccountEntity();
		emailAccount.setCommAccount(account);
		// This points at the local SMTP server. No username or password is set, so EmailSender
		// passes null for both.
		emailAccount.setHost("127.0.0.1");
		emailAccount.setPort(smtpPort);
		account.setEmailAccount(emailAccount);

		PushAccountEntity pushAccount = new PushAccountEntity();
		pushAccount.setCommAccount(account);
		pushAccount.setApiKey("bistro-app");
		pushAccount.setRestKey("bistro-rest-key");
		account.setPushAccount(pushAccount);

		MessagingSenderEntity sender = new MessagingSenderEntity();
		sender.setCommAccount(account);
		sender.setName("Bistro");
		sender.setSmsSendAs("Bistro");
		sender.setEmailSendAs("Bistro");
		sender.setEmailFromAddress("hello@bistro.example");
		sender.setEmailReplyToAddress("booking@bistro.example");
		// Each single-element list is copied into an ArrayList so that it can be modified.
		// storeBehavior takes element 0 of the senders and of each template list.
		account.setSenders(new ArrayList<>(Collections.singletonList(sender)));

		SmsTemplateEntity smsTemplate = new SmsTemplateEntity();
		smsTemplate.setCommAccount(account);
		smsTemplate.setText("Hi ${event.visit.name}, your table for ${event.visit.covers} is booked");
		account.setSmsTemplates(new ArrayList<>(Collections.singletonList(smsTemplate)));
		EmailTemplateEntity emailTemplate = new EmailTemplateEntity();
		emailTemplate.setCommAccount(account);
		emailTemplate.setSubject("Your table, ${event.visit.name}");
		emailTemplate.setBody("<p>A table for ${event.visit.covers} awaits you on ${dateFormatter.print(event.visit.arrival)}</p>");
		account.setEmailTemplates(new ArrayList<>(Collections.singletonList(emailTemplate)));
		PushTemplateEntity pushTemplate = new PushTemplateEntity();
		pushTemplate.setCommAccount(account);
		pushTemplate.setAlert("New booking for ${event.visit.covers}");
		account.setPushTemplates(new ArrayList<>(Collections.singletonList(pushTemplate)));

		return context.getBean(ExampleConfig.CommAccountRepository.class).save(account);
	}

	public static BehaviorEntity storeBehavior(ApplicationContext context, CommAccountEntity account, String rule, TemporalRule temporalRule) {
		BehaviorEntity behavior = new BehaviorEntity();
		behavior.setClient(account.getClient());
		behavior.setEvent(BehaviorEntity.BehaviorEvent.NEW_RESERVAION_EVENT);
		BehaviorEntryEntity entry = new BehaviorEntryEntity();
		entry.setBehavior(behavior);
		entry.setName("Booking confirmation");
		entry.setRule(rule);
		// A null rule is stored as the empty string, which TemporalRuleXmlParser reads back as
		// null because blank input means no rule.
		entry.setTemporalRuleXml(temporalRule == null ? "" : temporalRule.toXML());
		behavior.setEntries(new ArrayList<>(Collections.singletonList(entry)));

		MessagingSenderEntity sender = account.getSenders().get(0);
		BehaviorActionMessageSmsEntity sms = new BehaviorActionMessageSmsEntity();
		sms.setSender(sender);
		sms.setTemplate(account.getSmsTemplates().get(0));
		BehaviorActionMessageEmailEntity email = new BehaviorActionMessageEmailEntity();
		email.setSender(sender);
		email.setTemplate(account.getEmailTemplates().get(0));
		BehaviorActionMessagePushEntity push = new BehaviorActionMessagePushEntity();
		push.setSender(sender);
		push.setTemplate(account.getPushTemplates().get(0));
		entry.setActions(new ArrayList<>(Arrays.asList(sms, email, push)));
		// BehaviorActionEntity holds the behavior_entry_id join column, so an action saved without
		// its entry set would have that column null.
		for (BehaviorActionEntity action : entry.getActions())
			action.setBehaviorEntry(entry);

		return context.getBean(BehaviorRepository.class).save(behavior);
	}
}
