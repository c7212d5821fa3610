/*
 * JPA entity for the commdb client table. Its only field is a key that the caller assigns, since
 * there is no generator, and equality compares that id alone.
 */
package com.ro.lib.common.entity.client;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "client", schema = "commdb")

@Data
@EqualsAndHashCode(callSuper = false)
public class ClientEntity extends BaseEntity {
	@Id
	@Column(name = "client_id")
	private long id;
}
