// Stand-in for the Gamebase IAP billing module (store billing can't be had here): every purchase is unpaid unless a test calls payNextPurchase().
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseIAPAdapter implements Purchasable {
    private static final String DOMAIN = PurchaseIAPAdapter.class.getName();

    private static volatile boolean payNext = false;
    private static final AtomicInteger paymentCounter = new AtomicInteger();
    private static final List<PurchasableReceipt> notConsumed = new ArrayList<>();

    private String providerName;
    private PurchaseConfiguration configuration;

    /** Only a test calls this (it is not public: the start's calls can't reach it): the next purchase is paid. */
    static void payNextPurchase() {
        payNext = true;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull String authToken) {
        providerName = authToken;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public void initializePurchase(@NonNull Activity activity, @NonNull PurchaseConfiguration configuration, @Nullable VoidCallback callback) {
        this.configuration = configuration;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableItem>> callback) {
        callback.onSuccess(new ArrayList<PurchasableItem>());
    }

    @Override
    public void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableItem>> callback) {
        callback.onSuccess(new ArrayList<PurchasableItem>());
    }

    @Override
    public void requestItemListPurchasable(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableItem>> callback) {
        callback.onSuccess(new ArrayList<PurchasableItem>());
    }

    @Override
    public void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableReceipt>> callback) {
        synchronized (notConsumed) {
            callback.onSuccess(new ArrayList<>(notConsumed));
        }
    }

    @Override
    public void requestPurchase(@NonNull Activity activity, long productId, @NonNull ResultCallback2<PurchasableReceipt> callback) {
        if (configuration == null || configuration.userId == null) {
            callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }
        if (!payNext) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_NOT_ENOUGH_CASH, "unpaid"));
            return;
        }
        payNext = false;
        PurchasableReceipt receipt = new PurchasableReceipt();
        receipt.paymentSeq = configuration.appId + "-" + productId + "-" + paymentCounter.incrementAndGet();
        synchronized (notConsumed) {
            notConsumed.add(receipt);
        }
        callback.onSuccess(receipt);
    }

    @Override
    public void requestRetryTransaction(@NonNull Activity activity, @NonNull ResultCallback2<PurchasableRetryTransactionResult> callback) {
        callback.onSuccess(new PurchasableRetryTransactionResult());
    }
}
