/*
 * Settings of one SMS gateway: send and delivery-check URLs of up to 1000 characters each, an
 * optional phone suffix, and a delivery-check flag. Example fills the URLs with ${...}
 * placeholders.
 */
package com.ro.lib.messaging.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "sms_gateway", schema = "commdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Data
public class SmsGatewayEntity extends BaseEntity {

    @Id
    @GeneratedValue(generator = "IdGenerator")
    @Column(name = "sms_gateway_id")
    private long id;

    @Column(name = "url", length = 1000)
    private String url;

    @Column(name = "delivery_url", length = 1000)
    private String deliveryUrl;

    @Column(name = "phone_suffix")
    private String phoneSuffix;

    /**
     * A primitive boolean, so a gateway saved without setting this flag reads false.
     */
    @Column(name = "check_delivery")
    private boolean checkDelivery;
}
