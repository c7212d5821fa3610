/*
 * Lists the three channels a message can be sent through.
 */
package com.ro.lib.messaging;

public enum MessageType {

    EMAIL,
    SMS,
    PARSE_PUSH
}
