package com.ro.lib.data;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

public class IdGenerator implements IdentifierGenerator {

	private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

	@Override
	public Serializable generate(SharedSessionContractImplementor session, Object object) {
		return LAST_ID.incrementAndGet();
	}
}
