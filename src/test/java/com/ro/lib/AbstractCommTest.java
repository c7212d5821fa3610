/*
 * Base for the Spring-backed tests. It starts one HTTP stub and one GreenMail SMTP server in
 * static initialisers, and every subclass in the JVM shares them. Each stored account gets a fresh
 * client id so tests can find their own rows in the shared database. Subclasses store an account,
 * make sends happen, then read back the behavior logs filtered to that account.
 */
package com.ro.lib;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ro.lib.example.Example;
import com.ro.lib.example.ExampleConfig;
import com.ro.lib.marketing.entity.log.BehaviorLogEntity;
import com.ro.lib.marketing.repo.BehaviorLogRepository;
import com.ro.lib.messaging.entity.CommAccountEntity;
import com.ro.lib.stubs.HttpServicesStub;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public abstract class AbstractCommTest {

	/**
	 * Static fields initialise in order, so the stub exists before the mail server starts. The
	 * checked IOException is rethrown unchecked because a field initialiser cannot throw it, and a
	 * failure stops the test class from loading.
	 */
	protected static final HttpServicesStub services = startServices();
	protected static final GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
	/**
	 * Incremented before use, so the first account a test stores gets client id 1001, the next
	 * 1002, and so on.
	 */
	private static long lastClientId = 1000;

	@Autowired
	protected ApplicationContext context;

	@Autowired
	protected BehaviorLogRepository logs;

	private static HttpServicesStub startServices() {
		try {
			HttpServicesStub stub = new HttpServicesStub(0);
			Example.enableSenders(stub);
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static {
		mail.start();
	}

	protected CommAccountEntity storeAccount() {
		return Example.storeAccount(context, ++lastClientId, services.getUrl(), mail.getSmtp().getPort());
	}

	/**
	 * Loads every log row and keeps those whose sender belongs to the given account, comparing
	 * account ids rather than entity instances.
	 */
	protected List<BehaviorLogEntity> logsOf(CommAccountEntity account) {
		return logs.findAll().stream().filter(log -> log.getSender().getCommAccount().getId() == account.getId())
				.collect(Collectors.toList());
	}
}
