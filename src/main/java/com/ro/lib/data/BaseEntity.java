/*
 * Serializable JPA mapped superclass shared by entities; prePersist is an empty public hook that
 * subclasses can override.
 */
package com.ro.lib.data;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public void prePersist() {
	}
}
