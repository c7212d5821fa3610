/*
 * Adds nothing to Hibernate's SequenceStyleGenerator; the entities name this class in
 * @GenericGenerator.
 */
package com.ro.lib.data;

import org.hibernate.id.enhanced.SequenceStyleGenerator;

public class IdGenerator extends SequenceStyleGenerator {
}
