/*
 * Declares the operations a store purchase adapter provides: setup through init and
 * initializePurchase, item queries against the IAP console, the market console, purchasable items
 * and unconsumed receipts, a purchase by numeric product id and a retry of pending transactions.
 * Each asynchronous call reports through VoidCallback or ResultCallback2, which carry either a
 * result or a GamebaseException.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public interface Purchasable {

    /**
     * Callback for operation
     */
    interface VoidCallback {
        void onSuccess();

        void onError(GamebaseException e);
    }

    /**
     * Callback with result
     */
    interface ResultCallback2<T> {
        void onSuccess(T result);

        void onError(GamebaseException e);
    }

    /**
     * Initialize the purchase system
     * 
     * @param activity
     *            : The instance of Activity
     * @param authToken
     */
    void init(@NonNull Activity activity, @NonNull String authToken);

    /**
     * @return The name of provider
     */
    String getProviderName();

    /**
     * Unlike the other requests, the callback here may be null, per its annotation.
     */
    void initializePurchase(@NonNull Activity activity, @NonNull PurchaseConfiguration configuration, @Nullable VoidCallback callback);

    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableItem>> callback);

    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableItem>> callback);

    void requestItemListPurchasable(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableItem>> callback);

    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull ResultCallback2<List<PurchasableReceipt>> callback);

    /**
     * Identifies the item by its long productId and reports the resulting receipt.
     */
    void requestPurchase(@NonNull Activity activity, long productId, @NonNull ResultCallback2<PurchasableReceipt> callback);

    void requestRetryTransaction(@NonNull Activity activity, @NonNull ResultCallback2<PurchasableRetryTransactionResult> callback);

}
