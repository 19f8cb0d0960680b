/*
 * Groups two things for the billing library: a registry that reports purchases to the server and
 * answers ownership for the given user, and a configuration holding the key and product catalogue.
 * Both are built once in the constructor, and every call returns the same instances.
 */
package com.seltarex.lettersforfriends.purchase;

import com.seltarex.billingv3.IBillingContext;
import com.seltarex.lettersforfriends.api.RequestExecutionContext;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.application.LettersForFriends;

public class BillingContext implements IBillingContext<Product> {
    private BillingRegistry billingRegistry;
    private BillingConfiguration billingConfiguration;


    public BillingContext(LettersForFriends applicationContext, RequestExecutionContext requestContext, OwnUser user) {
        billingRegistry = new BillingRegistry(applicationContext, requestContext, user);
        billingConfiguration = new BillingConfiguration(applicationContext);
    }

    @Override
    public BillingConfiguration getConfiguration() {
        return billingConfiguration;
    }

    @Override
    public BillingRegistry getRegistry() {
        return billingRegistry;
    }
}
