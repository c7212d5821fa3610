/*
 * Sends SMS messages through an HTTP GET gateway whose URL is a template filled from account
 * credentials, message text, phone number and sender name. It also polls the gateway's delivery
 * URL to record delivery status. Message text is rendered against the objects and stripped of
 * accents before sending. When SMS is disabled, the text is only printed. Each completed request
 * writes a behavior log record, and checkDeliveryStatus later reads unprocessed records and
 * updates their status from the gateway's tilde-separated reply.
 */
package com.ro.lib.messaging.service.sms;

import com.ro.lib.marketing.entity.log.BehaviorLogSMSEntity;
import com.ro.lib.marketing.repo.BehaviorLogRepository;
import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.MessagingTemplateEntity;
import com.ro.lib.messaging.entity.SmsAccountEntity;
import com.ro.lib.messaging.entity.SmsGatewayEntity;
import com.ro.lib.messaging.entity.SmsTemplateEntity;
import com.ro.lib.messaging.service.MessageSender;
import com.ro.lib.util.ReserveOutException;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("smsSender")
public class SmsSender extends MessageSender {
	
	@Value("${comm.enableSMS:false}")
	private boolean enabled;
	
	@Autowired
	private BehaviorLogRepository behaviorLogRepository;
	
	private static final Logger LOG = Logger.getLogger(SmsSender.class.getCanonicalName());

	@Override
	public boolean sendMessage(MessagingSenderEntity message,String target, MessagingTemplateEntity template, Map<String, Object> objects) {
		SmsTemplateEntity smsTemplate = (SmsTemplateEntity) template;
		// Unwraps the template's text and delegates to the string overload, which does the
		// evaluation and sending.
		return sendMessage(message, target, smsTemplate.getText(), objects);
	}
	
	public boolean sendMessage(MessagingSenderEntity message,String target,String smsText,Map<String,Object> objects) {
		smsText = getEvaluatedTemplateAgainstObjects(smsText, objects);
		// Removes diacritics, so "é" is sent as "e".
		smsText = deAccent(smsText);
		
		if(!enabled){
			System.out.println(smsText);
			return true;
		}
		SmsAccountEntity smsAccount = message.getCommAccount().getSmsAccount();
		SmsGatewayEntity gateway = smsAccount.getSmsGateway();
		// This exception is thrown outside the try block, so it reaches the caller instead of
		// producing a false result.
		if(gateway==null){
			throw new ReserveOutException("sms account "+smsAccount.getId()+" is not connected to sms gateway");
		}
		HttpURLConnection connection = null;
		try {
			// The gateway value is prepended despite its name. For example, "00" and "123" give
			// "00123", and this prefixed number is also what gets logged.
			target = (gateway.getPhoneSuffix()!=null?gateway.getPhoneSuffix():"")+target;
			
			// Every value is URL-encoded because it is spliced into the gateway URL, which refers
			// to them as ${username}, ${password}, ${msg}, ${phoneNumber} and ${from}.
			Map<String,String> valueMap = new HashMap<>();
			
			valueMap.put("username", URLEncoder.encode(smsAccount.getUsername(),"UTF-8"));
			valueMap.put("password", URLEncoder.encode(smsAccount.getPassword(),"UTF-8"));
			valueMap.put("msg", URLEncoder.encode(smsText,"UTF-8"));
			valueMap.put("phoneNumber", URLEncoder.encode(target,"UTF-8"));
			valueMap.put("from", URLEncoder.encode(message.getSmsSendAs(),"UTF-8"));
			
			String urlString = StrSubstitutor.replace(gateway.getUrl(), valueMap);
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			connection.setRequestMethod("GET");
			// HttpURLConnection throws here on error status codes, so such replies end in the
			// catch block and return false.
			InputStream stream = connection.getInputStream();
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			
			StringWriter writer = new StringWriter();
			IOUtils.copy(stream, writer, "UTF-8");
			String responseText = writer.toString();
			
			LOG.info("SMS request sent: "+responseCode+" "+responseMessage+" data: "+responseText);
			
			// The reply is passed as the job number only for gateways that check delivery.
			// Otherwise null is passed and no job number is stored.
			logMessage(message,target,smsText,gateway.isCheckDelivery() ? responseText : null);
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			LOG.severe("Failed to send sms message "+t.getMessage());
		} finally {
			if(connection!=null){
				connection.disconnect();
			}
		}

		return false;
	}
	
	public void logMessage(MessagingSenderEntity sender,String target,String smstext,String smsJobNo){
		BehaviorLogSMSEntity entity = new BehaviorLogSMSEntity();
		entity.setSender(sender);
		entity.setText(smstext);
		entity.setTo(target);
		entity.setDelivaryStatus(null);
		// NumberUtils.isNumber is false for null and for non-numeric replies, so the job number
		// stays unset in those cases.
		if(NumberUtils.isNumber(smsJobNo)){
			entity.setSmsJobNo(smsJobNo);
		}
		behaviorLogRepository.saveAndFlush(entity);
	}
	
	public void checkDeliveryStatus(){
		// Each record is processed independently. An exception for one record is printed, and the
		// loop moves on to the next.
		List<BehaviorLogSMSEntity> list = behaviorLogRepository.findAllUnprocessed();
		for(BehaviorLogSMSEntity entity : list){
			HttpURLConnection connection = null;
			try{
				SmsAccountEntity smsAccount = entity.getSender().getCommAccount().getSmsAccount();
				SmsGatewayEntity gateway = smsAccount.getSmsGateway();
				Map<String,String> valueMap = new HashMap<>();
				valueMap.put("username", URLEncoder.encode(smsAccount.getUsername(),"UTF-8"));
				valueMap.put("password", URLEncoder.encode(smsAccount.getPassword(),"UTF-8"));
				// Uses the job number stored by logMessage as the ${sms_job_no} placeholder in the
				// delivery URL.
				valueMap.put("sms_job_no", URLEncoder.encode(entity.getSmsJobNo(),"UTF-8"));
				String urlString = StrSubstitutor.replace(gateway.getDeliveryUrl(), valueMap);
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestMethod("GET");
				InputStream stream = connection.getInputStream();
				int responseCode = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();
				
				StringWriter writer = new StringWriter();
				IOUtils.copy(stream, writer, "UTF-8");
				String responseText = writer.toString();
				LOG.info("SMS request sent: "+responseCode+" "+responseMessage+" Data : "+responseText);
				// This reply marks the record EXPIRED and skips field parsing.
				if(responseText.contains("There Is No Data")){
					entity.setDelivaryStatus("EXPIRED");
					behaviorLogRepository.saveAndFlush(entity);
					continue;
				}
				// gateway answers with "~"-separated fields, the first one being the status
				String[] status = responseText.split("\\~");
				// Only a reply with exactly five fields updates the record. For example,
				// "delivered ~a~b~c~d" yields "DELIVERED". Any other shape leaves the record
				// unchanged.
				if(status.length==5){
					entity.setDelivaryStatus(status[0].trim().toUpperCase());
					behaviorLogRepository.saveAndFlush(entity);
				}
	
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(connection!=null){
					connection.disconnect();
				}
			}
		}
	}
	
	public String deAccent(String str) {
	    String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD); 
	    // NFD splits accented letters into a base letter plus combining marks, which this pattern
	    // then removes. For example, "café" becomes "cafe".
	    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	    return pattern.matcher(nfdNormalizedString).replaceAll("");
	}
}
