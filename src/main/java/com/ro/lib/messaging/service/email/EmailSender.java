/*
 * Sends behavior e-mails. Subject and body are evaluated from the template; when comm.enableEmail
 * is off they are only printed, and otherwise a mail sender is built from the account's SMTP
 * settings, an HTML message is sent and a log row is saved. The short overload goes through the
 * long one with no attachment and no explicit reply-to. The result is true when the message was
 * printed or sent, and false when sending failed.
 */
package com.ro.lib.messaging.service.email;

import com.ro.lib.marketing.entity.log.BehaviorLogEmailEntity;
import com.ro.lib.marketing.repo.BehaviorLogRepository;
import com.ro.lib.messaging.entity.EmailAccountEntity;
import com.ro.lib.messaging.entity.EmailTemplateEntity;
import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.MessagingTemplateEntity;
import com.ro.lib.messaging.service.MessageSender;

import java.util.Map;
import java.util.logging.Logger;

import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.UrlResource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;
import org.springframework.util.ResourceUtils;

@Component("emailSender")
public class EmailSender extends MessageSender {

	/**
	 * Defaults to false when the property is absent, so mail is only printed unless
	 * comm.enableEmail is set before the context starts.
	 */
	@Value("${comm.enableEmail:false}")
	private boolean enabled;

	@Autowired
	private BehaviorLogRepository behaviorLogRepository;

	private static final Logger LOG = Logger.getLogger(EmailSender.class.getCanonicalName());

	@Override
	public boolean sendMessage(MessagingSenderEntity sender, String to, MessagingTemplateEntity template, Map<String, Object> objects) {
		return sendMessage(sender, to, null, null, template, objects);
	}

	public boolean sendMessage(MessagingSenderEntity sender, String to, String attachmentUrl, String replyTo,
			MessagingTemplateEntity template, Map<String, Object> objects) {
		// For any other template kind the cast throws ClassCastException, outside the try below.
		EmailTemplateEntity emailTemplate = (EmailTemplateEntity) template;
		// Evaluated before the enabled check, so template errors also surface when mail is only
		// printed.
		String subject = getEvaluatedTemplateAgainstObjects(emailTemplate.getSubject(), objects);
		String body = getEvaluatedTemplateAgainstObjects(emailTemplate.getBody(), objects);

		if (!enabled) {
			System.out.println(subject + "\n" + body);
			return true;
		}
		EmailAccountEntity emailAccount = sender.getCommAccount().getEmailAccount();
		// A new mail sender is built for each message from the account's current settings, so a
		// changed host or port takes effect on the next call.
		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(emailAccount.getHost());
		mailSender.setPort(emailAccount.getPort());
		mailSender.setUsername(emailAccount.getUsername());
		mailSender.setPassword(emailAccount.getPassword());
		try {
			MimeMessage mail = mailSender.createMimeMessage();
			// The message is multipart only when there is an attachment.
			MimeMessageHelper helper = new MimeMessageHelper(mail, attachmentUrl != null, "UTF-8");
			helper.setFrom(sender.getEmailFromAddress(), sender.getEmailSendAs());
			// The reply-to argument takes precedence, then the sender's own address; with neither,
			// no Reply-To header is set.
			String replyToAddress = replyTo != null ? replyTo : sender.getEmailReplyToAddress();
			if (replyToAddress != null)
				helper.setReplyTo(replyToAddress);
			helper.setTo(to);
			helper.setSubject(subject);
			helper.setText(body, true);
			if (attachmentUrl != null) {
				UrlResource attachment = new UrlResource(ResourceUtils.getURL(attachmentUrl));
				helper.addAttachment(attachment.getFilename(), attachment);
			}
			mailSender.send(mail);
		} catch (Exception e) {
			LOG.severe("Failed to send email message " + e.getMessage());
			return false;
		}
		// A row is logged only after a successful send; the printing path logs nothing.
		logMessage(sender, to, subject, body);
		return true;
	}

	/**
	 * saveAndFlush writes the row to the database at once.
	 */
	public void logMessage(MessagingSenderEntity sender, String to, String subject, String body) {
		BehaviorLogEmailEntity entity = new BehaviorLogEmailEntity();
		entity.setSender(sender);
		entity.setTo(to);
		entity.setSubject(subject);
		entity.setBody(body);
		behaviorLogRepository.saveAndFlush(entity);
	}
}
