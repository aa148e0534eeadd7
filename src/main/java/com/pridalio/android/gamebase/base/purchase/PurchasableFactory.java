/*
 * Creates a Purchasable adapter by loading a class whose package segment is the given type, and
 * turns any failure into UnsupportedProviderException.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassLoaderUtil;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;

class PurchasableFactory {
    /**
     * The type becomes a package segment, for example "iap" gives
     * com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter.
     */
    private static final String COM_IAP_ADAPTER = "com.pridalio.android.gamebase.purchase.%s.PurchaseIAPAdapter";
    private static final String PROVIDER_ERROR_STRING = "Not supported provider(%s)";

    @NonNull
    public static Purchasable create(@NonNull String purchasableType) throws UnsupportedProviderException {
        Purchasable result;
        try {
            // The cast sits inside the try, so a class that is not a Purchasable also ends as
            // UnsupportedProviderException with the cause attached. For example, "redbeancc" loads
            // com.pridalio.android.gamebase.purchase.redbeancc.PurchaseIAPAdapter.
            result = (Purchasable) ClassLoaderUtil.newInstance(String.format(COM_IAP_ADAPTER, purchasableType));
        } catch (Exception e) {
            throw new UnsupportedProviderException(String.format(PROVIDER_ERROR_STRING, purchasableType), e);
        }
        // A null instance from ClassLoaderUtil also fails, but without a cause.
        if (null == result) {
            throw new UnsupportedProviderException(String.format(PROVIDER_ERROR_STRING, purchasableType));
        }
        return result;
    }
}
