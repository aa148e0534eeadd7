package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;

import java.util.List;

/**
 * Reusable PurchasableCallback that, once an adapter is ready, asks it for the market console item
 * list and reports either the list or an exception through callback. Both fields must be set
 * before the object is passed to initializePurchase.
 */
class MarketConsoleItemListCallback implements GamebasePurchaseManager.PurchasableCallback {
    /**
     * Raw type, so any data callback is accepted. It receives a List of PurchasableItem on
     * success, or null together with an exception.
     */
    GamebaseDataCallback callback;
    Activity activity;

    @Override
    public void onReady(Purchasable purchasable) {
        purchasable.requestItemListAtMarketConsole(activity, new Purchasable.ResultCallback2<List<PurchasableItem>>() {
            @Override
            public void onError(GamebaseException exception) {
                Logger.d("GamebasePurchase", "requestItemListAtMarketConsole.onError()");
                Logger.w("GamebasePurchase", exception.toString());
                callback.onCallback(null, exception);
            }

            @Override
            public void onSuccess(List<PurchasableItem> purchasableItems) {
                Logger.d("GamebasePurchase", "requestItemListAtMarketConsole.onSuccess()");
                Logger.i("GamebasePurchase", "result : " + purchasableItems.toString());
                callback.onCallback(purchasableItems, null);
            }
        });
    }

    /**
     * Adapter-initialization failures are passed straight through, with no further wrapping here.
     */
    @Override
    public void onError(GamebaseException e) {
        Logger.w("GamebasePurchase", e.toString());
        callback.onCallback(null, e);
    }
}
