/*
 * Exercises persistence through services, repositories and sender logging on the shared Spring
 * context. It covers newsletters with their templates, behaviors with nested entries and actions,
 * per-type template lists on an account, message-history queries and lazy cron rows. Most tests
 * store their data through storeAccount and read it back by id, client, event, phone or address.
 */
package com.ro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ro.lib.example.Example;
import com.ro.lib.example.ExampleConfig;
import com.ro.lib.marketing.entity.BehaviorActionEntity.BehaviorActionType;
import com.ro.lib.marketing.entity.BehaviorActionMessageSmsEntity;
import com.ro.lib.marketing.entity.BehaviorEntity;
import com.ro.lib.marketing.entity.BehaviorEntity.BehaviorEvent;
import com.ro.lib.marketing.entity.BehaviorEntryEntity;
import com.ro.lib.marketing.entity.BehaviorLazyCronEntity;
import com.ro.lib.marketing.entity.NewsletterEntity;
import com.ro.lib.marketing.entity.TemplateEnitiy;
import com.ro.lib.marketing.entity.log.BehaviorLogSMSEntity;
import com.ro.lib.marketing.repo.BehaviorLazyCronRepository;
import com.ro.lib.marketing.repo.BehaviorRepository;
import com.ro.lib.marketing.service.NewsletterServices;
import com.ro.lib.marketing.service.TemplateNewsletterServices;
import com.ro.lib.messaging.entity.CommAccountEntity;
import com.ro.lib.messaging.entity.EmailTemplateEntity;
import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.PushTemplateEntity;
import com.ro.lib.messaging.entity.SmsTemplateEntity;
import com.ro.lib.messaging.service.email.EmailSender;
import com.ro.lib.messaging.service.sms.SmsSender;
import com.ro.lib.util.MapUtils;
import com.ro.lib.util.temporal.TemporalRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.joda.time.LocalTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

public class RepositoryTest extends AbstractCommTest {

	@Autowired
	private NewsletterServices newsletters;
	@Autowired
	private TemplateNewsletterServices templates;
	@Autowired
	private BehaviorRepository behaviors;

	@Test
	public void newslettersAreAddedFoundCountedAndPaged() {
		// Newsletter ids are set by hand here, 1 to 13, rather than generated.
		for (int id = 1; id <= 13; id++) {
			NewsletterEntity newsletter = new NewsletterEntity();
			newsletter.setNewsletterId(id);
			newsletter.setNewsletterName("Newsletter " + id);
			newsletters.addNewsletter(newsletter);
		}
		assertEquals(13, newsletters.getAllNewsletters().size());
		assertEquals("Newsletter 5", newsletters.findNewsletterById(5).getNewsletterName());
		assertEquals(Integer.valueOf(13), newsletters.countPages());
		// Page 0 is full at 12 rows and page 1 holds the thirteenth, so pages are 12 rows long.
		assertEquals(12, ((Page<NewsletterEntity>) newsletters.findPageble(0)).getNumberOfElements());
		assertEquals(1, ((Page<NewsletterEntity>) newsletters.findPageble(1)).getNumberOfElements());

		for (int id = 1; id <= 3; id++) {
			TemplateEnitiy template = new TemplateEnitiy();
			template.setTemplateId(id);
			template.setTemplateName("Template " + id);
			// Templates 1 and 2 go to newsletter 1 and template 3 to newsletter 2, so the lookup
			// for newsletter 1 yields ids 1 and 2.
			template.setNewsletter(newsletters.findNewsletterById(id == 3 ? 2 : 1));
			templates.addTemplatesEnitiy(template);
		}
		assertEquals(Arrays.asList(1, 2), templates.getAllNewsletterById(1).stream().map(TemplateEnitiy::getTemplateId).sorted().collect(Collectors.toList()));
		// After template 1 is deleted, findOne returns null and newsletter 1 keeps only template
		// 2.
		templates.deleteTemplate(1);
		assertNull(templates.findOne(1));
		assertEquals(1, templates.getAllNewsletterById(1).size());
	}

	@Test
	public void behaviorIsSavedAndLoadedWithItsEntriesActionsAndTemporalRule() {
		CommAccountEntity account = storeAccount();
		// Rule with only a start time. It must compare equal after the behavior is reloaded.
		TemporalRule evenings = new TemporalRule();
		evenings.setStart(new LocalTime(18, 0));
		BehaviorEntity stored = Example.storeBehavior(context, account, "event.visit.covers > 1", evenings);
		// A second behavior for the same client under another event, with an empty entry list.
		// Lookup by client then finds two behaviors, while lookup by event picks out just this
		// one.
		BehaviorEntity other = new BehaviorEntity();
		other.setClient(account.getClient());
		other.setEvent(BehaviorEvent.VISIT_RULE_CHANGED);
		other.setEntries(new ArrayList<>());
		behaviors.save(other);

		assertEquals(2, behaviors.findByClient(account.getClient()).size());
		assertEquals(other.getId(), behaviors.findByEvent(BehaviorEvent.VISIT_RULE_CHANGED).getId());
		// The example behavior is expected under NEW_RESERVAION_EVENT. Its entry and first action
		// are found by the ids taken from the stored copy.
		BehaviorEntity loaded = behaviors.findByClientAndEvent(account.getClient(), BehaviorEvent.NEW_RESERVAION_EVENT);
		BehaviorEntryEntity entry = loaded.getEntry(stored.getEntries().get(0).getId());
		assertEquals("event.visit.covers > 1", entry.getRule());
		assertEquals(evenings, entry.getTemporalRule());
		// Action order survives the save and reload: SMS, then email, then push.
		assertEquals(Arrays.asList(BehaviorActionType.MESSAGE_SMS, BehaviorActionType.MESSAGE_EMAIL, BehaviorActionType.MESSAGE_PUSH),
				entry.getActions().stream().map(action -> action.getType()).collect(Collectors.toList()));
		BehaviorActionMessageSmsEntity sms = (BehaviorActionMessageSmsEntity) entry.getAction(stored.getEntries().get(0).getActions().get(0).getId());
		assertEquals(account.getSmsTemplates().get(0).getText(), sms.getTemplate().getText());
		// An unknown entry id gives null rather than an exception.
		assertNull(loaded.getEntry(-1));
	}

	@Test
	public void commAccountListsHoldTheirOwnTemplateType() {
		CommAccountEntity stored = storeAccount();
		// Reloaded through the repository, so the template lists come from the database rather
		// than from the instance just stored.
		CommAccountEntity account = context.getBean(ExampleConfig.CommAccountRepository.class).findOne(stored.getId());
		assertEquals(1, account.getSmsTemplates().size());
		assertEquals(1, account.getEmailTemplates().size());
		assertEquals(1, account.getPushTemplates().size());
		SmsTemplateEntity sms = account.getSmsTemplate(stored.getSmsTemplates().get(0).getId());
		EmailTemplateEntity email = account.getEmailTemplate(stored.getEmailTemplates().get(0).getId());
		PushTemplateEntity push = account.getPushTemplate(stored.getPushTemplates().get(0).getId());
		assertEquals(stored.getSmsTemplates().get(0).getText(), sms.getText());
		assertEquals(stored.getEmailTemplates().get(0).getSubject(), email.getSubject());
		assertEquals(stored.getPushTemplates().get(0).getAlert(), push.getAlert());
		// An SMS template's id looked up among email templates gives null, so each list holds only
		// its own template type.
		assertNull(account.getEmailTemplate(sms.getId()));
		assertEquals("Bistro", account.getSender(stored.getSenders().get(0).getId()).getName());
	}

	@Test
	public void messageHistoryIsFoundByAddressPhoneAndDeliveryState() {
		MessagingSenderEntity sender = storeAccount().getSenders().get(0);
		SmsSender smsSender = context.getBean(SmsSender.class);
		// Four SMS log rows written directly through logMessage, with no send. The last argument
		// is the job number, null for the second row.
		smsSender.logMessage(sender, "447400900001", "Pending", "501");
		smsSender.logMessage(sender, "447400900002", "No job", null);
		smsSender.logMessage(sender, "447400900003", "Delivered", "503");
		smsSender.logMessage(sender, "447400900004", "Opted out", "504");
		// Lookups use the number without its leading 44. Two rows get a final delivery status,
		// leaving only the first row pending with a job number.
		MapUtils.asMap("7400900003", "DELIVERED", "7400900004", "FAILED - DND/OPTOUT NUMBER").forEach((phone, status) -> {
			BehaviorLogSMSEntity processed = logs.findByPhone(phone).get(0);
			processed.setDelivaryStatus((String) status);
			logs.saveAndFlush(processed);
		});
		context.getBean(EmailSender.class).logMessage(sender, "history@example.com", "Subject", "Body");

		assertEquals("Subject", logs.findByEmailAddress("history@example.com").get(0).getSubject());
		assertEquals("Pending", logs.findByPhone("7400900001").get(0).getText());
		// Only job 501 remains unprocessed. Row 2 has no job number, and rows 3 and 4 now have a
		// status. The prefix filter drops rows left by other tests.
		assertEquals(Arrays.asList("501"), logs.findAllUnprocessed().stream().filter(log -> log.getTo().startsWith("447400900"))
				.map(log -> log.getSmsJobNo()).collect(Collectors.toList()));
	}

	@Test
	public void lazyCronRowsAreKept() {
		// Only client and event are set. Reading the row back by its generated id must return the
		// same event.
		BehaviorLazyCronEntity cron = new BehaviorLazyCronEntity();
		cron.setClient(storeAccount().getClient());
		cron.setEvent(BehaviorEvent.CLIENT_TODAYS_EXPECTED_VISITS_EVENT);
		BehaviorLazyCronRepository crons = context.getBean(BehaviorLazyCronRepository.class);
		long id = crons.save(cron).getId();
		assertEquals(BehaviorEvent.CLIENT_TODAYS_EXPECTED_VISITS_EVENT, crons.findOne(id).getEvent());
	}
}
