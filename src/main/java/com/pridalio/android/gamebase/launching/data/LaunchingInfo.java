/*
 * The nested static classes mirror the reply's JSON shape, and the public getters walk down them.
 * A getter returns null, or false for isSandbox, whenever any level on its path is absent, so
 * callers need not check each level. getAppKey looks a product up by its exact name in tcProduct,
 * while getIapId scans tcIap for a store code.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;
import java.util.Map;

/**
 * The launching reply (launching/getLaunching), read by Gson from the whole response text:
 * <pre>
 * { "launching": { "status": {code, message},
 *                  "app": { "install": {"url"}, "language": {"deviceLanguage"}, "idP": {name: {clientId, clientSecret, additional}},
 *                           "customerService": {"url", "info"}, "sandbox": bool },
 *                  "maintenance": {...}, "notice": {title, message, url},
 *                  "tcgbClient": { "forceRemoteSettings": { "log": {"policy"} } } },
 *   "tcProduct": { productName: {"appKey"} },
 *   "tcIap": [ {"storeCode", "id"} ] }
 * </pre>
 */
public class LaunchingInfo extends ValueObject {
    /**
     * The field names match the JSON keys shown above, so renaming a field stops that key from
     * being read.
     */
    private Launching launching;
    private Map<String, Product> tcProduct;
    private List<Iap> tcIap;

    public LaunchingStatus getStatus() {
        return launching != null ? launching.status : null;
    }

    public String getMarketUrl() {
        App app = getApp();
        return app != null && app.install != null ? app.install.url : null;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching != null ? launching.maintenance : null;
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching != null ? launching.notice : null;
    }

    public String getAppKey(String productName) {
        // A missing map and an unknown product name both give null.
        if (tcProduct == null || tcProduct.get(productName) == null) {
            return null;
        }
        return tcProduct.get(productName).appKey;
    }

    public String getIapId(String storeCode) {
        if (tcIap != null) {
            for (Iap iap : tcIap) {
                // Matching ignores case, and the first matching entry in list order wins; for
                // example, storeCode "gg" matches an entry "GG". A null argument never matches
                // because equalsIgnoreCase(null) is false.
                if (iap.storeCode != null && iap.storeCode.equalsIgnoreCase(storeCode)) {
                    return iap.id;
                }
            }
        }
        return null;
    }

    public Map<String, Object> getIdpInfo() {
        App app = getApp();
        // The values are typed as Object, so each provider entry is whatever generic structure the
        // JSON parser built for it.
        return app != null ? app.idP : null;
    }

    public TcgbClient getTcgbClient() {
        return launching != null ? launching.tcgbClient : null;
    }

    public String getCsUrl() {
        App app = getApp();
        return app != null && app.customerService != null ? app.customerService.url : null;
    }

    public String getCsInfo() {
        App app = getApp();
        return app != null && app.customerService != null ? app.customerService.info : null;
    }

    public boolean isSandbox() {
        App app = getApp();
        // A missing app, or a missing "sandbox" key, leaves the primitive false.
        return app != null && app.sandbox;
    }

    private App getApp() {
        return launching != null ? launching.app : null;
    }

    /**
     * Public so callers can reach forceRemoteSettings through getTcgbClient; the other holder
     * classes stay package-private.
     */
    public static class TcgbClient extends ValueObject {
        private LaunchingForceRemoteSettings forceRemoteSettings;

        public LaunchingForceRemoteSettings getForceRemoteSettings() {
            return forceRemoteSettings;
        }
    }

    static class Launching {
        LaunchingStatus status;
        App app;
        LaunchingMaintenanceInfo maintenance;
        LaunchingNoticeInfo notice;
        TcgbClient tcgbClient;
    }

    static class App {
        Install install;
        Map<String, Object> idP;
        CustomerService customerService;
        boolean sandbox;
    }

    static class Install {
        String url;
    }

    static class CustomerService {
        String url;
        String info;
    }

    static class Product {
        String appKey;
    }

    static class Iap {
        String storeCode;
        String id;
    }
}
