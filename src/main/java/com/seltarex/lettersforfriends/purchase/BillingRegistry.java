/*
 * Links store purchases to the app's server and says whether the current user already owns a
 * non-consumable product. register sends the purchase's original JSON and signature as a server
 * request. On success it replaces the application's own user with the returned one, then signals
 * the library callback; both failure paths report failure instead. Ownership checks read the user
 * held here, which updateUser keeps current.
 */
package com.seltarex.lettersforfriends.purchase;

import com.seltarex.billingv3.AbstractBillingComponent;
import com.seltarex.billingv3.IBillingRegistry;
import com.seltarex.billingv3.util.Purchase;
import com.seltarex.lettersforfriends.api.RequestExecutionContext;
import com.seltarex.lettersforfriends.api.RequestResultListener;
import com.seltarex.lettersforfriends.api.domain.account.PurchaseResult;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.remote.Indicator;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;

public class BillingRegistry implements IBillingRegistry<Product> {
    private LettersForFriends applicationContext;
    private OwnUser user;
    private RequestExecutionContext requestContext;

    public BillingRegistry(LettersForFriends applicationContext, RequestExecutionContext requestContext, OwnUser user) {
        this.applicationContext = applicationContext;
        this.user = user;
        this.requestContext = requestContext;
    }

    @Override
    public void register(Purchase purchase, Product product, boolean forceRegistration, final AbstractBillingComponent.RegistrationCallback callback) {
        Request<PurchaseResult> request = requestContext.getRequestFactory()
                .createPurchaseRequest(purchase.getOriginalJson(), purchase.getSignature());

        // The indicator is optional; without one the request still runs.
        Indicator indicator = requestContext.getIndicator();
        if (indicator != null) {
            request.setIndicator(indicator);
        }
        request.addRequestListener(new RequestResultListener<PurchaseResult>() {
            @Override
            public void onSuccess(PurchaseResult o) {
                // The application gets the server's updated user before the callback fires, so
                // code reacting to success sees the new state.
                applicationContext.setOwnUser(o.getUser());
                callback.onSuccess();
            }
            @Override
            public void onException(Request<PurchaseResult> request, Exception exception) {
                callback.onFailure();
            }
            @Override
            public void onRemoteException(RemoteException remoteException) {
                callback.onFailure();
            }
        });
        request.execute();
    }

    public void updateUser(OwnUser user) {
        this.user = user;
    }

    @Override
    public boolean isOwningProduct(Product product) {
        // True only for premium with the user's premium flag, or for the doubler with the doubler
        // flag; coin tiers always give false.
        return product.isPremium() && user.isHasPremium() ||
                product.isCoinsDoubler() && user.hasCoinsDoubler();
    }
}
