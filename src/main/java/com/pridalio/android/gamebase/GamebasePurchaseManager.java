/*
 * Routes in-app purchase requests from the game to whichever purchase adapter serves the device's
 * store code. init() loads the optional "iap" and "redbeancc" adapters and decides whether
 * purchasing is enabled, and onLaunchingInfo() sets the debug flag passed to adapters. Each public
 * request checks three things in turn: an adapter list exists, the manager is initialized, and the
 * user is logged in. It then calls initializePurchase(), which builds a fresh
 * PurchaseConfiguration, picks the adapter for the store code and initializes it on the UI thread
 * before the request runs. Successful purchase receipts are also broadcast to registered
 * PurchaseListener instances.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.mode.SwitchMode;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.purchase.listener.BasePurchaseListener;
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebasePurchaseManager extends GamebaseModule {

    /**
     * Bridge between initializePurchase() and each request: onReady receives the adapter that
     * finished initializing with the current configuration, and onError receives a lookup or
     * initialization failure.
     */
    interface PurchasableCallback {
        void onReady(Purchasable purchasable);
        void onError(GamebaseException e);
    }

    /**
     * Stays null until init() runs, and request methods treat null as "adapter missing" (error
     * code 10). After init() it holds every adapter that loaded, and it may be empty.
     */
    private List<Purchasable> purchasables = null;
    // Store code -> purchase provider name
    private Map<String, String> storeProviderNames;

    /**
     * True only when at least one adapter loaded and the current store has a nonzero IAP app id,
     * or when init() found no adapters at all. Every request is rejected with code 4001 while this
     * is false.
     */
    private boolean initialized = false;
    /**
     * A copy-on-write set ignores duplicate registrations and lets listeners be added or removed
     * while notifyReceiptListeners() iterates, without a ConcurrentModificationException.
     */
    private Set<BasePurchaseListener> purchaseListeners = new CopyOnWriteArraySet<BasePurchaseListener>();

    /**
     * Copied into each PurchaseConfiguration, so a change made by onLaunchingInfo() applies from
     * the next request onward.
     */
    private boolean debugMode = false;

    /**
     * Holder idiom: the JVM creates the singleton on the first getInstance() call, and class
     * loading guarantees it is created exactly once.
     */
    private static class InstanceHolder {
        private static final GamebasePurchaseManager instance = new GamebasePurchaseManager();
    }

    static GamebasePurchaseManager getInstance() {
        return InstanceHolder.instance;
    }

    private GamebasePurchaseManager() {
    }

    /**
     * Error code 10 is returned when a request arrives before init() has created the adapter list.
     */
    private GamebaseException newAdapterMissingError() {
        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebasePurchase", 10, "Purchase adapter is not exist");
    }

    @Override
    public void onLaunchingInfo(@NonNull final LaunchingInfo launchingInfo) {
        // Enum.valueOf throws IllegalArgumentException if the remote log policy string is not the
        // exact name of a SwitchMode constant, and that exception propagates out of this method.
        SwitchMode switchMode = SwitchMode.valueOf(launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());

        // SDK follows the global Gamebase debug setting, OFF and ON force the value, and any other
        // SwitchMode constant keeps the current value.
        boolean newDebugMode = debugMode;
        if (switchMode == SwitchMode.SDK) {
            newDebugMode = Gamebase.isDebugMode();
        } else if (switchMode == SwitchMode.OFF) {
            newDebugMode = false;
        } else if (switchMode == SwitchMode.ON) {
            newDebugMode = true;
        } else {
            // Do nothing
        }
        debugMode = newDebugMode;
    }

    /**
     * Sets the flag early, then recomputes it. With no adapters it returns with initialized still
     * true, so later requests reach findPurchasable, find nothing and fail with 4999. With
     * adapters but an app id of 0, it clears the flag so requests fail with 4001.
     */
    void init(@NonNull Activity activity) {
        Logger.d("GamebasePurchase", "init()");
        initialized = true;
        purchasables = new ArrayList<Purchasable>();

        // Filled only on the first init() call. Four store codes share the "iap" adapter, and only
        // REDBEANCC uses "redbeancc". A store code missing from this map can never be matched to
        // an adapter.
        if (storeProviderNames == null) {
            storeProviderNames = new HashMap<String, String>();
            storeProviderNames.put("GG", "iap");
            storeProviderNames.put("ONESTORE", "iap");
            storeProviderNames.put("TS", "iap");
            storeProviderNames.put("ONGATE", "iap");
            storeProviderNames.put("REDBEANCC", "redbeancc");
        }

        // Each adapter is optional: UnsupportedProviderException means it is not in the build, so
        // it is skipped without logging.
        try {
            Purchasable providerIap = PurchaseProvider.newPurchasable("iap");
            providerIap.init(activity, "iap");
            purchasables.add(providerIap);
        } catch (UnsupportedProviderException e) {
        }

        try {
            Purchasable providerRedBeanCC = PurchaseProvider.newPurchasable("redbeancc");
            providerRedBeanCC.init(activity, "redbeancc");
            purchasables.add(providerRedBeanCC);
        } catch (UnsupportedProviderException e) {
        }


        // No adapter loaded, so the app-id check is skipped.
        if (purchasables.size() < 1) {
            Logger.d("GamebasePurchase", "There is not purchase module in this project");
            return;
        }

        // getIapAppId returns 0 for a missing or non-numeric id, so for example an id of "abc"
        // disables purchasing here.
        if (getIapAppId(GamebaseSystemInfo.getInstance().getStoreCode()) == 0L) {
            Logger.i("GamebasePurchase", "IAP store appId is empty. This application does not use the IAP.");
            this.initialized = false;
            return;
        }

        this.initialized = true;
    }

    /**
     * Returns the first adapter whose provider name matches the name mapped to the store code,
     * ignoring case. A store code not in the map gives a null providerName, which matches no
     * adapter.
     */
    private Purchasable findPurchasable(List<Purchasable> purchasables, String storeCode) {
        String providerName = storeProviderNames.get(storeCode);
        for(Purchasable p : purchasables) {
            if(providerName != null && providerName.equalsIgnoreCase(p.getProviderName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Precondition: callers have already confirmed initialized is true. If it is false, this
     * method returns without invoking the callback at all.
     */
    private void initializePurchase(@NonNull final Activity activity,
                                    @Nullable final PurchasableCallback callback) {
        Logger.v("GamebasePurchase", "initializePurchase()");
        if (!this.initialized) {
            return;
        }

        final String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();

        // Rebuilt on every request so that the adapter receives the current user id, app key and
        // debug flag.
        final PurchaseConfiguration purchaseConfiguration = new PurchaseConfiguration();
        purchaseConfiguration.zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        purchaseConfiguration.debugMode = debugMode;
        purchaseConfiguration.appId = getIapAppId(storeCode);
        purchaseConfiguration.appKey = getAppKey();
        purchaseConfiguration.storeCode = storeCode;
        purchaseConfiguration.userId = getUserId();

        // Uses the current store code. For example, "ONESTORE" maps to "iap", and the first
        // adapter whose provider name equals "iap" (ignoring case) is chosen.
        final Purchasable purchasable = findPurchasable(this.purchasables, storeCode);

        if(purchasable == null) {
            Logger.e("GamebasePurchase", "Can't find purchasable with the store code! : " + storeCode);
            if (callback != null) {
                callback.onError(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebasePurchase", 4999,
                        "Can't find purchasable with store code : " + storeCode));
            }
            return;
        }

        final Activity mainActivity = activity;

        // Adapter initialization is posted to the UI thread, so onReady and onError fire later and
        // asynchronously, on whatever thread the adapter reports from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasable.initializePurchase(mainActivity, purchaseConfiguration,
                        new Purchasable.VoidCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onReady(purchasable);
                            }

                            @Override
                            public void onError(GamebaseException e) {
                                if (callback != null) {
                                    // Adapter initialization failures are wrapped in code 4201
                                    // with the adapter's exception as the cause. Request-level
                                    // failures are passed through unwrapped.
                                    callback.onError(GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 4201, e));
                                }
                            }
                        });
            }
        });
    }

    public void addListener(BasePurchaseListener listener) {
        purchaseListeners.add(listener);
    }

    public void removeListener(BasePurchaseListener listener) {
        purchaseListeners.remove(listener);
    }

    public void clearListeners() {
        purchaseListeners.clear();
    }

    /**
     * Only listeners that are PurchaseListener instances receive receipts, and other
     * BasePurchaseListener types are skipped. The store code is read again for each matching
     * listener.
     */
    private void notifyReceiptListeners(@NonNull final PurchasableReceipt receipt) {
        for (BasePurchaseListener listener : purchaseListeners) {
            if (listener instanceof PurchaseListener) {
                final String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
                ((PurchaseListener) listener).onReceipt(storeCode, receipt);
            }
        }
    }

    /**
     * Reads the store's IAP id from the cached launching info and parses it as a long, for example
     * "10023" gives 10023. Any exception, such as missing launching info, a null id or non-numeric
     * text, is logged and returns 0, which init() treats as "IAP not used".
     */
    long getIapAppId(String storeCode) {
        try {
            LaunchingManager launchingManager = LaunchingManager.getInstance();
            String iapAppId = launchingManager.getLaunchingInfo().getIapId(storeCode);
            long intIapId;
            intIapId = Long.valueOf(Long.parseLong(iapAppId));
            return intIapId;
        } catch (Exception e) {
            Logger.i("GamebasePurchase", "[Exception] AppID is not valid : " + e.getMessage() + "(storeCode: " + storeCode + ")");
            return 0;
        }
    }

    /**
     * Always looks up the key under "iap", whatever the store code. Any exception while reading
     * launching info is logged and returns null.
     */
    String getAppKey() {
        try {
            LaunchingManager launchingManager = LaunchingManager.getInstance();
            String appKey = launchingManager.getLaunchingInfo().getAppKey("iap");
            return appKey;
        } catch (Exception e) {
            Logger.i("GamebasePurchase", "[Exception] AppKey is not valid : " + e.getMessage());
            return null;
        }
    }

    /**
     * If the last login was through "ongame", that provider's own user id is used. Otherwise the
     * Gamebase user id is used, which may be null when no one is logged in.
     */
    String getUserId() {
        String userId = null;
        String lastLoggedInProvider = GamebaseAuth.getInstance().getLastLoggedInProvider();

        if("ongame".equalsIgnoreCase(lastLoggedInProvider)) {
            userId = GamebaseAuth.getInstance().getProviderUserId("ongame");
        } else {
            userId = GamebaseAuth.getInstance().getUserId();
        }

        return userId;
    }

    /**
     * Fetches the item list registered in the IAP console for the current store. Errors are
     * reported in a fixed order (10 for no adapter list, 4001 for not initialized, 2 for not
     * logged in), and exactly one callback fires, with either the list or an exception.
     */
    void requestItemListAtIAPConsole(@NonNull final Activity activity,
                                      @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d("GamebasePurchase", "requestItemListAtIAPConsole()");

        if (purchasables == null) {
            callback.onCallback(null, newAdapterMissingError());
            return;
        }
        if (!initialized) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 4001));
            return;
        }
        if (!GamebaseAuth.getInstance().isLoggedIn()) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 2));
            return;
        }

        // Adapter-initialization errors arrive in this outer onError, while errors from the item
        // request itself arrive in the inner ResultCallback2.
        initializePurchase(activity, new PurchasableCallback() {
            @Override
            public void onReady(Purchasable purchasable) {
                purchasable.requestItemListAtIAPConsole(activity, new Purchasable.ResultCallback2<List<PurchasableItem>>() {
                    @Override
                    public void onError(GamebaseException exception) {
                        Logger.d("GamebasePurchase", "requestItemListAtIAPConsole.onError()");
                        Logger.w("GamebasePurchase", exception.toString());
                        callback.onCallback(null, exception);
                    }

                    @Override
                    public void onSuccess(List<PurchasableItem> purchasableItems) {
                        Logger.d("GamebasePurchase", "requestItemListAtIAPConsole.onSuccess()");
                        Logger.i("GamebasePurchase", "result : " + purchasableItems.toString());
                        callback.onCallback(purchasableItems, null);
                    }
                });
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w("GamebasePurchase", e.toString());
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard-then-initialize flow, but returns receipts of purchases the adapter reports as
     * not yet consumed.
     */
    void requestItemListOfNotConsumed(@NonNull final Activity activity,
                                       @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d("GamebasePurchase", "requestItemListOfNotConsumed()");

        if (purchasables == null) {
            callback.onCallback(null, newAdapterMissingError());
            return;
        }
        if (!initialized) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 4001));
            return;
        }
        if (!GamebaseAuth.getInstance().isLoggedIn()) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 2));
            return;
        }

        initializePurchase(activity, new PurchasableCallback() {
            @Override
            public void onReady(Purchasable purchasable) {
                purchasable.requestItemListOfNotConsumed(activity, new Purchasable.ResultCallback2<List<PurchasableReceipt>>() {
                    @Override
                    public void onError(GamebaseException exception) {
                        Logger.d("GamebasePurchase", "requestItemListOfNotConsumed.onError()");
                        Logger.w("GamebasePurchase", "Exception : [" + exception.getDomain() + ", " + exception.getCode() + ", " + exception.getMessage() + "]");
                        callback.onCallback(null, exception);
                    }

                    @Override
                    public void onSuccess(List<PurchasableReceipt> purchasableReceipts) {
                        Logger.d("GamebasePurchase", "requestItemListOfNotConsumed.onSuccess()");
                        Logger.i("GamebasePurchase", "result : " + purchasableReceipts.toString());
                        callback.onCallback(purchasableReceipts, null);
                    }
                });
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w("GamebasePurchase", e.toString());
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same flow as the IAP console request, but asks the adapter for the items currently
     * purchasable.
     */
    void requestItemListPurchasable(@NonNull final Activity activity,
                                     @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d("GamebasePurchase", "requestItemListPurchasable()");

        if (purchasables == null) {
            callback.onCallback(null, newAdapterMissingError());
            return;
        }
        if (!initialized) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 4001));
            return;
        }
        if (!GamebaseAuth.getInstance().isLoggedIn()) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 2));
            return;
        }

        initializePurchase(activity, new PurchasableCallback() {
            @Override
            public void onReady(Purchasable purchasable) {
                purchasable.requestItemListPurchasable(activity, new Purchasable.ResultCallback2<List<PurchasableItem>>() {
                    @Override
                    public void onError(GamebaseException exception) {
                        Logger.d("GamebasePurchase", "requestItemListPurchasable.onError()");
                        Logger.w("GamebasePurchase", exception.toString());
                        callback.onCallback(null, exception);
                    }

                    @Override
                    public void onSuccess(List<PurchasableItem> purchasableItems) {
                        Logger.d("GamebasePurchase", "requestItemListPurchasable.onSuccess()");
                        Logger.i("GamebasePurchase", "result : " + purchasableItems.toString());
                        callback.onCallback(purchasableItems, null);
                    }
                });
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w("GamebasePurchase", e.toString());
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Buys productId through the store's adapter. On success, receipt listeners are notified
     * before the caller's callback, so listeners see the receipt first.
     */
    void requestPurchase(@NonNull final Activity activity,
                          final long productId,
                          @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
        Logger.d("GamebasePurchase", "requestPurchase(" + productId + ")");

        if (purchasables == null) {
            callback.onCallback(null, newAdapterMissingError());
            return;
        }
        if (!initialized) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 4001));
            return;
        }
        if (!GamebaseAuth.getInstance().isLoggedIn()) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 2));
            return;
        }

        initializePurchase(activity, new PurchasableCallback() {
            @Override
            public void onReady(final Purchasable purchasable) {
                purchasable.requestPurchase(activity, productId, new Purchasable.ResultCallback2<PurchasableReceipt>() {
                    @Override
                    public void onError(GamebaseException exception) {
                        Logger.d("GamebasePurchase", "requestPurchase.onError()");
                        Logger.w("GamebasePurchase", exception.toString());
                        callback.onCallback(null, exception);
                    }

                    @Override
                    public void onSuccess(PurchasableReceipt purchasableReceipt) {
                        Logger.d("GamebasePurchase", "requestPurchase.onSuccess()");
                        Logger.i("GamebasePurchase", "result : " + purchasableReceipt.toString());
                        // Must run before callback.onCallback, so listeners have recorded the
                        // receipt by the time the caller's code runs.
                        notifyReceiptListeners(purchasableReceipt);
                        callback.onCallback(purchasableReceipt, null);
                    }
                });
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w("GamebasePurchase", e.toString());
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard-then-initialize flow, delegating to the adapter's retry of pending transactions
     * and returning its result object.
     */
    void requestRetryTransaction(@NonNull final Activity activity,
                                  @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d("GamebasePurchase", "requestRetryTransaction()");

        if (purchasables == null) {
            callback.onCallback(null, newAdapterMissingError());
            return;
        }
        if (!initialized) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 4001));
            return;
        }
        if (!GamebaseAuth.getInstance().isLoggedIn()) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebasePurchase", 2));
            return;
        }

        initializePurchase(activity, new PurchasableCallback() {
            @Override
            public void onReady(Purchasable purchasable) {
                purchasable.requestRetryTransaction(activity, new Purchasable.ResultCallback2<PurchasableRetryTransactionResult>() {
                    @Override
                    public void onError(GamebaseException exception) {
                        Logger.d("GamebasePurchase", "requestRetryTransaction.onError()");
                        Logger.w("GamebasePurchase", exception.toString());
                        callback.onCallback(null, exception);
                    }

                    @Override
                    public void onSuccess(PurchasableRetryTransactionResult purchasableRetryTransactionResult) {
                        Logger.d("GamebasePurchase", "requestRetryTransaction.onSuccess()");
                        Logger.i("GamebasePurchase", "result : " + purchasableRetryTransactionResult.toString());
                        callback.onCallback(purchasableRetryTransactionResult, null);
                    }
                });
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w("GamebasePurchase", e.toString());
                callback.onCallback(null, e);
            }
        });
    }
}
