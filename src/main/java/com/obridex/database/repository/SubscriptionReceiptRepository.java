/*
 * Offers a single eagerly built instance through getInstance; the class declares no other fields
 * or methods.
 */
package com.obridex.database.repository;

public class SubscriptionReceiptRepository {
    private static final SubscriptionReceiptRepository ourInstance = new SubscriptionReceiptRepository();

    public static SubscriptionReceiptRepository getInstance() {
        return ourInstance;
    }

    private SubscriptionReceiptRepository() {

    }

}
