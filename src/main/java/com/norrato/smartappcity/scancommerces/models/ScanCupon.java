/*
 * Holds one coupon scan record as five public String fields copied from the constructor.
 */
package com.norrato.smartappcity.scancommerces.models;

public class ScanCupon {

    public String id, deal_id, user_id, loyalty_user_id, created;

    public ScanCupon(String id, String deal_id, String user_id, String loyalty_user_id, String created) {
        this.id = id;
        this.deal_id = deal_id;
        this.user_id = user_id;
        this.loyalty_user_id = loyalty_user_id;
        this.created = created;
    }
}
