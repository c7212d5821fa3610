/*
 * Sends a push notification by rendering the template's alert text against the given objects,
 * wrapping it with the channel and optional extra data into a JSON body, and POSTing it to the
 * configured push URL with the account's application and REST keys as headers. When pushing is
 * disabled, the rendered text is only logged and the send counts as successful. After each
 * completed request, the request JSON and response body are saved as a behavior log record.
 * Success means the response status is exactly HTTP 200.
 */
package com.ro.lib.messaging.service.push;

import com.ro.lib.marketing.entity.log.BehaviorLogPushEntity;
import com.ro.lib.marketing.repo.BehaviorLogRepository;
import com.ro.lib.messaging.entity.MessagingSenderEntity;
import com.ro.lib.messaging.entity.MessagingTemplateEntity;
import com.ro.lib.messaging.entity.PushAccountEntity;
import com.ro.lib.messaging.entity.PushTemplateEntity;
import com.ro.lib.messaging.service.MessageSender;
import com.ro.lib.util.JsonUtils;
import com.ro.lib.util.MapUtils;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ParsePushSender extends MessageSender {

	@Value("${comm.enablePush:false}")
	private boolean enabled;

	@Autowired
	private BehaviorLogRepository behaviorLogRepository;

	@Value("${comm.pushUrl:https://api.parse.com/1/push}")
	private String url;

	private static final String HEADER_PARSE_APP_ID = "X-Parse-Application-Id";
	private static final String HEADER_PARSE_REST_KEY = "X-Parse-REST-API-Key";

	private static final Logger LOG = Logger.getLogger(ParsePushSender.class
			.getCanonicalName());

	@Override
	public boolean sendMessage(MessagingSenderEntity sender, String channel,
			MessagingTemplateEntity message, Map<String, Object> objects) {
		// Delegates with null extra data, which becomes the "object" entry of the payload.
		return sendMessage(sender, channel, message, objects, null);
	}

	public boolean sendMessage(MessagingSenderEntity sender, String channel,
			MessagingTemplateEntity message, Map<String, Object> objects,
			Map<String, Object> extraData) {
		// The cast comes before the enabled check, so even in disabled mode a non-push template
		// fails with ClassCastException.
		PushTemplateEntity template = (PushTemplateEntity) message;
		String msg = getEvaluatedTemplateAgainstObjects(template.getAlert(),
				objects);

		// The template is evaluated first so that disabled mode still logs the final text that
		// would have been sent.
		if (!enabled) {
			LOG.log(Level.INFO, msg);
			return true;
		}

		// Arguments alternate key and value, giving a body shaped like {"channel": ..., "data":
		// {"alert": ..., "object": ...}}.
		Map<String, Object> datamap = MapUtils.asMap("channel", channel,
				"data",
				MapUtils.asMap("alert", msg, "object", extraData));

		PushAccountEntity pushAccount = sender.getCommAccount().getPushAccount();
		// A new client is built per call, and the finally block shuts down its connection manager
		// whatever the outcome.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setHeader(HEADER_PARSE_APP_ID, pushAccount.getApiKey());
			post.setHeader(HEADER_PARSE_REST_KEY, pushAccount.getRestKey());

			String json = JsonUtils.instance.encode(datamap);
			StringEntity s = new StringEntity(json, "UTF-8");
			s.setContentEncoding("UTF-8");
			s.setContentType("application/json");
			post.setEntity(s);

			HttpResponse response = httpClient.execute(post);
			String responseText = IOUtils.toString((response.getEntity()
					.getContent()));
			// Logging happens before the status check, so non-200 replies are recorded too. A
			// failure while saving the log is caught below and turns the result into false.
			logMessage(sender, channel, msg, json, responseText);
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only when an exception was caught.
		return false;
	}

	public void logMessage(MessagingSenderEntity sender, String channel,
			String msg, String data, String response) {

		BehaviorLogPushEntity entity = new BehaviorLogPushEntity();
		entity.setSender(sender);
		entity.setChannel(channel);
		entity.setData(data);
		entity.setAlert(msg);
		entity.setResponse(response);

		behaviorLogRepository.saveAndFlush(entity);
	}

}
