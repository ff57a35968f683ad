/*
 * Billing stand-in for gdx-pay's Google Play Billing manager (gdx-pay-android-googlebilling is not
 * served). It answers as a store that can't be reached, so nothing is ever paid: install reports
 * success, every item's information is UNAVAILABLE, every purchase fails and a restore hands back
 * no transactions.
 */
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    public static final String STORE_NAME = PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;

    private PurchaseObserver observer;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    @Override
    public String storeName() {
        return STORE_NAME;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (observer != null) observer.handlePurchaseError(new GdxPayException("Google Play is not available: " + identifier));
    }

    @Override
    public void purchaseRestore() {
        if (observer != null) observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
