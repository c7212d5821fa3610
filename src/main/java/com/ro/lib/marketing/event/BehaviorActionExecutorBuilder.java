/*
 * Spring component that turns an action type into a fresh executor, which sends SMS, email or push
 * messages through the injected senders. Each executor first checks that the action is the
 * matching entity subclass and gathers its targets from the event. It then passes the action's
 * sender and template, the target, and a map holding the event under "event" to the matching
 * sender. The executors are non-static inner classes, so they can only be created through a
 * builder instance and they use its senders.
 */
package com.ro.lib.marketing.event;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ro.lib.common.entity.contact.EmailEntity;
import com.ro.lib.common.entity.contact.PhoneEntity;
import com.ro.lib.marketing.entity.BehaviorActionEntity;
import com.ro.lib.marketing.entity.BehaviorActionMessageEmailEntity;
import com.ro.lib.marketing.entity.BehaviorActionMessagePushEntity;
import com.ro.lib.marketing.entity.BehaviorActionMessageSmsEntity;
import com.ro.lib.messaging.service.email.EmailSender;
import com.ro.lib.messaging.service.push.ParsePushSender;
import com.ro.lib.messaging.service.sms.SmsSender;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Data
@ToString
public class BehaviorActionExecutorBuilder {

	@Autowired
	private SmsSender smsSender;
	@Autowired
	private EmailSender emailSender;
	@Autowired
	private ParsePushSender pushSender;
	private PhoneNumberUtil phoneNumberUtil;

	/**
	 * Returns a new executor on each call; a type outside these three cases returns null.
	 */
	public BehaviorActionExecutor getBehaviorActionExecutor(BehaviorActionEntity.BehaviorActionType type) {
		switch(type) {
		case MESSAGE_SMS:
			return new BehaviorActionMessageSmsExecutor();
		case MESSAGE_EMAIL:
			return new BehaviorActionMessageEmailExecutor();
		case MESSAGE_PUSH:
			return new BehaviorActionMessagePushExecutor();
		}
		return null;
	}

	public abstract class BehaviorActionExecutor {

		public abstract boolean executeAction(BehaviorActionEntity action, CommApplicationEvent event);

	}

	public class BehaviorActionMessageSmsExecutor extends BehaviorActionExecutor {

		@Override
		public boolean executeAction(BehaviorActionEntity action, CommApplicationEvent event) {
			// An action of the wrong subclass counts as a failed send.
			if(!(action instanceof BehaviorActionMessageSmsEntity)) {
				return false;
			}
			
			List<PhoneEntity> phones = event.getSmsTargets();
			// Removes, in place, the phones that do not accept SMS, so the check below sees only
			// accepted phones.
			filterSMSAcceptance(phones);
			if(phones == null || phones.size() == 0){
				return false;
			}
			
			// Starts true and is ANDed per phone, so one failed phone makes the result false while
			// the later phones are still tried.
			boolean returnValue = true;
			
			for (PhoneEntity phone : phones) {
				try {
					BehaviorActionMessageSmsEntity smsAction = (BehaviorActionMessageSmsEntity) action;
					
					// Builds a libphonenumber number from the calling code and national number so
					// it can be classified.
					Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber();
					number.setCountryCode(phone.getCountry().getCallingCode()); 
					number.setNationalNumber(phone.getNumber()); 
					
					PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
					
					// A number that is not classified as mobile ends the whole action with false,
					// and the remaining phones are not tried.
					if (!pnu.getNumberType(number).equals(PhoneNumberUtil.PhoneNumberType.MOBILE))
						return false;
					
					// The recipient is the calling code followed directly by the national number
					// with no separator, e.g. 1 and 5551234567 give "15551234567".
					String phoneNumber = String.format("%d%d", phone.getCountry().getCallingCode(), phone.getNumber());
					
					Map<String, Object> jexlObjects = new HashMap<String, Object>();
					jexlObjects.put("event", event);
					returnValue &= smsSender.sendMessage(smsAction.getSender(), phoneNumber, smsAction.getTemplate(), jexlObjects);
				} catch (Exception e) {
					// Any exception for a phone, including one with a null country, counts as a
					// failed send.
					returnValue &= false;
				}
			}
			
			return returnValue;
		}

		private void filterSMSAcceptance(List<PhoneEntity> phones) {
			if(phones == null || phones.size() == 0){
				return;
			}
						
			// CollectionUtils.filter drops every element whose predicate is false, so the list
			// passed in must be modifiable.
			CollectionUtils.filter(phones, new Predicate() {				
				@Override
				public boolean evaluate(Object input) {					
					return ((PhoneEntity)input).isAcceptSms();
				}
			});			
		}
	}

	public class BehaviorActionMessageEmailExecutor extends BehaviorActionExecutor {

		@Override
		public boolean executeAction(BehaviorActionEntity action, CommApplicationEvent event) {
			if(!(action instanceof BehaviorActionMessageEmailEntity)) {
				return false;
			}
			BehaviorActionMessageEmailEntity emailAction = (BehaviorActionMessageEmailEntity) action;
			boolean returnValue = true;
			List<EmailEntity> emailEntities = event.getEmailTargets();
			// With no email targets, the action fails.
			if(emailEntities == null || emailEntities.size() == 0){
				return false;
			}
			for (EmailEntity emailEntiy : emailEntities) {
				try {
					String email = emailEntiy.getEmailAddress();
					Map<String, Object> jexlObjects = new HashMap<String, Object>();
					jexlObjects.put("event", event);
					// Templates get Joda formatters: a date pattern "MMM, dd yyyy" and a 12-hour
					// "hh:mm" time.
					jexlObjects.put("dateFormatter", DateTimeFormat.forPattern("MMM, dd yyyy"));
					jexlObjects.put("timeFormatter", DateTimeFormat.forPattern("hh:mm"));
					String attachmentUrl = null;
					try
					{
						Method method = null;
						// The attachment path is read reflectively when the concrete event has a
						// getAttachmentPath method; if the method is missing or returns null, the
						// exception is swallowed and attachmentUrl stays null.
						if ((method = event.getClass().getMethod ("getAttachmentPath", null)) != null)
							attachmentUrl = method.invoke(event).toString();
					}
					catch (Exception ex){}
					
					String replyToAdress = null;
					// The base event returns null here, so there is no reply-to unless a subclass
					// overrides it.
					if (event.getReplyToEmailTarget() != null )
						replyToAdress = event.getReplyToEmailTarget().getEmailAddress();
					
					returnValue &= emailSender.sendMessage(emailAction.getSender(), email, attachmentUrl, replyToAdress, emailAction.getTemplate(), jexlObjects);
					
					/* Terminal online / offline status emails are always copied to support */
					if (event.getClass().getSimpleName().equals("TerminalStatusOfflineEvent")
						|| event.getClass().getSimpleName().equals("TerminalStatusOnlineEvent"))
					{
						// For the two terminal status event classes, matched by simple name, a
						// second copy goes to a fixed support address with no attachment or
						// reply-to, and its result is ANDed too.
						returnValue &= emailSender.sendMessage(emailAction.getSender(), "support@vendor.example", emailAction.getTemplate(), jexlObjects);
					}
				} catch (Exception e) {
					// A failure for one recipient marks the result false, but the remaining
					// recipients are still tried.
					returnValue &= false;
				}
			}
			return returnValue;
		}
	}

	public class BehaviorActionMessagePushExecutor extends BehaviorActionExecutor {

		@Override
		public boolean executeAction(BehaviorActionEntity action, CommApplicationEvent event) {
			if(!(action instanceof BehaviorActionMessagePushEntity)) {
				return false;
			}
			// Only events that carry a channel and payload can be pushed; other events give false.
			if(!(event instanceof PushCommApplicationEvent)) {
				return false;
			}
			PushCommApplicationEvent pushEvent = (PushCommApplicationEvent) event;
			String channel = pushEvent.getChannel();
			BehaviorActionMessagePushEntity pushAction = (BehaviorActionMessagePushEntity) action;
			Map<String, Object> jexlObjects = new HashMap<String, Object>();
			jexlObjects.put("event", event);
			// Sends once to the event's channel, passing the event's payload map next to the
			// template objects, and returns the sender's result directly.
			return pushSender.sendMessage(pushAction.getSender(), channel, pushAction.getTemplate(), jexlObjects, pushEvent.getObject());
		}
	}
}
