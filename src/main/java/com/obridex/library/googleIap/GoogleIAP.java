/*
 * Wraps the Google Play Billing client to buy one product at a time and to restore purchases the
 * user already owns. purchase() stores the product id, consumable flag and SKU type, builds a new
 * client, connects, looks up the SKU details and launches the billing flow. The outcome comes back
 * through onPurchasesUpdated, which acknowledges the purchase, consumes it if consumable, and
 * reports to the optional listeners. queryPurchaseInformation and querySubscription reuse or
 * lazily build the same client to process existing purchases. endConnection drops the client so
 * the next call builds a fresh one; listeners are null-checked and should be set before starting a
 * flow.
 */
package com.obridex.library.googleIap;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obridex.library.VipUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the PurchasesUpdatedListener of every client it builds, so billing-flow
 * results arrive at onPurchasesUpdated.
 */
public class GoogleIAP implements PurchasesUpdatedListener {

    /**
     * Used as the context for each client builder and as the host of the billing flow.
     */
    Activity activity;
    public static final String SKUTYPE_INAPP = "inapp";
    public static final String SKUTYPE_SUBS = "subs";
    /**
     * These three hold the settings of the latest purchase() call and are read later by
     * startQueryPurchase, onPurchasesUpdated and handlePurchase; until purchase() runs they keep
     * these defaults.
     */
    private String productId = "";
    private String skuType = SKUTYPE_INAPP;
    private boolean isConsumable = true;
    /**
     * Created lazily by the query methods or anew by purchase(), and set back to null by
     * endConnection.
     */
    private BillingClient billingClient;
    private OnSuccessListener onSuccessListener;
    private OnErrorListener onErrorListener;
    private OnPendingConsumeSuccessListener onPendingConsumeSuccessListener;
    private OnQueryInformationListener onQueryInformationListener;

    /**
     * The instance passed to setListener in each builder.
     */
    GoogleIAP googleIAP = this;

    public GoogleIAP(Activity activity) {
        this.activity = activity;
    }


    /**
     * Queries in-app purchases, acknowledging and consuming the completed ones
     */
    public void queryPurchaseInformation() {
        // If building throws, the stack trace is printed and the method continues with
        // billingClient unchanged.
        if (billingClient == null) {
            try {
                billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases().setListener(googleIAP)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This method is for INAPP queryPurchaseInformation
         * for subscriptions we need to check in querySubscription();
         */
        billingClient.queryPurchasesAsync(SKUTYPE_INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A null list is skipped, and the query listener below is still notified.
                if (list != null) {
                    for (Purchase purchase : list) {
                        // Completed one-time purchases are acknowledged and then consumed through
                        // consumePendingItem, which records or forwards each one only after Play
                        // confirms the consume; PENDING ones are reported as errors with their
                        // order id.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            acknowledgePurchase(purchase);
                            consumePendingItem(purchase);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            if (onErrorListener != null) {
                                onErrorListener.onError("Order ID still on pending : " + purchase.getOrderId());
                            }
                        }
                    }
                }
                // Runs once the list has been walked, whatever the response code, and usually
                // before the asynchronous consume callbacks have returned.
                if (onQueryInformationListener != null) {
                    onQueryInformationListener.onQueryInformation();
                }
            }
        });
    }

    /**
     * This method is to check if user already have an active subscriptions
     */
    public void querySubscription() {
        // Same lazy construction as queryPurchaseInformation.
        if (billingClient == null) {
            try {
                billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases().setListener(googleIAP)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        // Any exception thrown while issuing the queries is printed rather than propagated.
        try {
            billingClient.queryPurchasesAsync(SKUTYPE_SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {


                    if (list != null) {
                        for (Purchase purchase : list) {

                            // Active subscriptions are acknowledged and recorded through
                            // VipUtils.insertPayment with null extra arguments; subscriptions are
                            // never consumed here.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                acknowledgePurchase(purchase);
                                VipUtils.getInstance().insertPayment(purchase, null, null);
                            } else {
                               purchase.getPurchaseState();
                            }

                            try {
                                purchase.getSkus().size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Notified after the subscription list has been walked, whether or not it was
                    // null.
                    if (onQueryInformationListener != null) {
                        onQueryInformationListener.onQueryInformation();
                    }
                }
            });
            billingClient.queryPurchases(SKUTYPE_SUBS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the connection and clears the field, so the next query or purchase builds a new client.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }


    /**
     * Stores the settings for the callbacks, then always builds a new client, replacing any
     * existing reference, before connecting.
     */
    public void purchase(String productId, boolean isConsumable, String skuType) {
        this.productId = productId;
        this.isConsumable = isConsumable;
        this.skuType = skuType;

        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases().setListener(googleIAP)
                .build();
        // The SKU lookup and billing flow continue asynchronously from the connection callback.
        startConnection();
    }

    /**
     * Setup Billing Client for Google Play Billing
     */
    private void startConnection() {
        // The product lookup starts only after setup reports OK; any other setup result, or a
        // later disconnect, is reported to the error listener without a retry.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        startQueryPurchase(productId);
                    } else {
                        if (onErrorListener != null) {
                            onErrorListener.onError("Setup connection failed, please try again.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (onErrorListener != null) {
                    onErrorListener.onError("Connection failed, please try again.");
                }
            }
        });
    }

    /**
     * Looks up details for exactly one product id, using the SKU type stored by purchase().
     */
    private void startQueryPurchase(final String productId) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                try {

                    // An OK response with a null list, or any non-OK code, reports "VIP not
                    // found"; an OK response with an empty list, or with no matching SKU, ends
                    // silently with no listener call.
                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            skuDetails.getPrice();
                            // Only the entry whose id equals the requested product starts the
                            // billing flow.
                            if (productId.equals(sku)) {
                                startPurchaseProduct(skuDetails);
                            }
                        }
                    } else {
                        if (onErrorListener != null) {
                            onErrorListener.onError("VIP not found");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result of launchBillingFlow is not checked; the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    private void startPurchaseProduct(SkuDetails productDetails) {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(productDetails)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * This method will be called when the purchase complete
     *
     * @param billingResult {@link com.android.billingclient.api.BillingResult} whether if succeed or failed
     * @param purchases     {@link com.android.billingclient.api.Purchase} the information of the purchase
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a non-null list processes each purchase; a user cancel and any other code go to
        // the error listener, the latter with Play's debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            if (onErrorListener != null) {
                onErrorListener.onError("Cancel purchase!");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For an already owned item, consumable products are consumed so success fires after
            // the consume, while non-consumables go through handlePurchase; a null list leaves no
            // listener notified.
            if (isConsumable) {
                if (purchases != null) {
                    for (Purchase p : purchases) {
                        consumeItem(p);
                    }
                }
            } else {
                if (purchases != null) {
                    for (Purchase purchase : purchases)
                        handlePurchase(purchase);
                }
            }

        } else {
            if (onErrorListener != null) {
                onErrorListener.onError("Purchase Error. " + billingResult.getDebugMessage());
            }
        }
    }

    /**
     * This method is to check the status of the purchase
     * also the method to acknowledge the purchase once complete.
     *
     * @param purchase {@link com.android.billingclient.api.Purchase} the information of the purchase
     */
    void handlePurchase(Purchase purchase) {
        // Success for a consumable is reported only after consumeItem gets OK, but for a
        // non-consumable it is reported at once, without waiting for the acknowledgment. Purchase
        // states other than PURCHASED and PENDING are ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            acknowledgePurchase(purchase);
            if (isConsumable) {
                consumeItem(purchase);
            } else {
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(purchase);
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (onErrorListener != null) {
                onErrorListener.onError("Pending purchase...");
            }
        }
    }

    /**
     * This method will acknowledge the purchase to Play
     *
     * @param purchase The information of the purchase
     */
    private void acknowledgePurchase(Purchase purchase) {
        try {
            // Already acknowledged purchases are skipped. The acknowledgment result is ignored,
            // and exceptions are printed.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will consume the item, good for consumable purchases
     *
     * @param purchase the purchase to consume
     */
    private void consumeItem(final Purchase purchase) {
        // Consumes by purchase token, so consumption is tied to that specific purchase.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // OK hands the purchase to the success listener; any other code is reported with
                // its numeric response code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(purchase);
                    }
                } else {
                    if (onErrorListener != null) {
                        onErrorListener.onError("Item consume failed. Response Code is " + billingResult.getResponseCode());
                    }
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Used when restoring purchases; unlike consumeItem, success goes to the pending-consume
     * listener or, if none is set, is recorded through VipUtils.insertPayment.
     */
    private void consumePendingItem(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // Exceptions from the listener or from recording the payment are printed so they
                // do not escape the billing callback.
                try {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (onPendingConsumeSuccessListener != null) {
                            onPendingConsumeSuccessListener.onConsumeSuccess(purchase);
                        } else {
                            VipUtils.getInstance().insertPayment(purchase, null, null);
                        }
                    } else {
                        if (onErrorListener != null) {
                            onErrorListener.onError("Item consume failed. Response Code is " + billingResult.getResponseCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Each setter replaces any earlier listener; passing null silences that event.
     */
    public void setOnQueryInformationListener(OnQueryInformationListener onQueryInformationListener) {
        this.onQueryInformationListener = onQueryInformationListener;
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        this.onSuccessListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnPendingConsumeSuccessListener(OnPendingConsumeSuccessListener listener) {
        this.onPendingConsumeSuccessListener = listener;
    }

    /**
     * Receives a completed purchase after consumption for consumables, or directly for
     * non-consumables.
     */
    public interface OnSuccessListener {
        void onSuccess(Purchase purchase);
    }


    /**
     * Receives a readable message for setup, lookup, cancel, pending and consume failures.
     */
    public interface OnErrorListener {
        void onError(String message);
    }

    /**
     * When set, replaces the VipUtils recording of restored purchases that were consumed.
     */
    public interface OnPendingConsumeSuccessListener {
        void onConsumeSuccess(Purchase purchase);
    }

    /**
     * Fired after a purchase or subscription query has been processed.
     */
    public interface OnQueryInformationListener {
        void onQueryInformation();
    }
}
