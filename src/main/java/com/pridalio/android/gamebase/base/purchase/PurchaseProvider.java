package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.CommonUtil;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;

/**
 * Store codes, purchase system types and construction of a Purchasable.
 */
public class PurchaseProvider {

    /**
     * Store Code
     */
    public static class StoreCode {
        /** Play Store */
        public static final String GOOGLE = "GG";

        /** One Store */
        public static final String ONESTORE = "ONESTORE";

        public static final String ONGATE = "ONGATE";

        public static final String REDBEANCC = "REDBEANCC";

        /**
         * Support is decided by whether type equals one of the String constants declared in this
         * class, so a newly added constant is supported automatically.
         */
        public static boolean isSupported(String type) {
            return CommonUtil.containsStringConstant(StoreCode.class.getName(), type);
        }
    }

    /**
     * Type of purchase system
     */
    public static class Type {
        /** In App Purchase */
        public static final String IAP = "iap";

        public static final String REDBEANCC = "redbeancc";
    }

    /**
     * Throws UnsupportedProviderException when no adapter exists for the type.
     */
    public static Purchasable newPurchasable(String purchasableType) throws UnsupportedProviderException {
        return PurchasableFactory.create(purchasableType);
    }

}
