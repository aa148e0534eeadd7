/*
 * Builds the presence API request with apiId completePurchase. PresenceRequest fills the common
 * app and device fields, then this constructor adds the receipt's paymentSeq as paySeq, and adds
 * the user data map as userMetaData only when user data is given.
 */
package com.pridalio.android.gamebase.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.event.EventParams;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

public class CompletePurchaseRequest extends PresenceRequest
{
    public CompletePurchaseRequest(@NonNull PurchasableReceipt receipt, @Nullable GameUserData gameUserData, @NonNull EventParams eventParams)
    {
        super("completePurchase", eventParams);
        if (gameUserData != null) {
            addPayload("userMetaData", gameUserData.toMap());
        }

        addPayload("paySeq", receipt.paymentSeq);
    }
}
