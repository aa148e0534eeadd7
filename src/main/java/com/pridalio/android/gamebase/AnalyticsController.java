/*
 * Sends game-user, level-up and purchase-completion events through a GamebaseWebSocket dispatcher.
 * initialize builds the EventParams client from the configuration, and onResult later fills in the
 * user id, access token and IdP code from an auth token, so sends only go out after both have run.
 * Each public send checks those two conditions first; on failure it hands an error to that event's
 * callback, which only logs warnings. Game-user and level-up data are merged into one cached
 * GameUserData, which is cleared when a different user logs in. Purchase receipts arriving through
 * PurchaseListener are routed into completePurchase.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.analytics.event.EventParams;
import com.pridalio.android.gamebase.analytics.event.LevelUpEvent;
import com.pridalio.android.gamebase.analytics.event.UserDataEvent;
import com.pridalio.android.gamebase.auth.callback.TokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener;
import com.pridalio.android.gamebase.request.CompletePurchaseRequest;
import com.pridalio.android.gamebase.websocket.ApiRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AnalyticsController extends GamebaseModule implements TokenCallback, PurchaseListener {

    /**
     * Set by the first initialize call and never reset; each send checks it together with
     * analyticsClient being non-null.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Null until initialize; initialize replaces it with a new instance on every call, and
     * onResult writes the auth fields into it.
     */
    @Nullable
    private EventParams analyticsClient;
    /**
     * Accumulated user data sent with every event; null until the first game-user or level-up
     * call, and set back to null on a user switch.
     */
    @Nullable
    private GameUserData gameUserData;
    
    @NonNull
    private final GamebaseWebSocket dispatcher;

    /**
     * Wraps the caller's callback so a null callback is tolerated; the response is then simply
     * dropped.
     */
    private void dispatch(@NonNull ApiRequest request, @Nullable final ResponseCallback callback) {
        dispatcher.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException exception) {
                if (callback != null) {
                    callback.onResponse(session, response, exception);
                }
            }
        });
    }

    /**
     * Adapts ResponseCallback by discarding the Session, so subclasses see only the response and
     * the exception.
     */
    abstract static class ResultCallback implements ResponseCallback {
        @Override
        public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException exception) {
            onComplete(response, exception);
        }
        
        abstract void onComplete(@Nullable ApiResponse response, @Nullable GamebaseException exception);
    }

    @NonNull
    private final ResultCallback gameUserDataCallback = new ResultCallback() {
        @Override
        void onComplete(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
            // Both checks can fire for one response, and each logs separately; an exception with a
            // null response logs only once.
            if (exception != null) {
                Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.");
                Logger.w("GamebaseAnalytics", exception.toString());
            }
            if (response != null && !response.isSuccessful()) {
                Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.");
                Logger.w("GamebaseAnalytics", response.getResultMessage());
            }
        }
    };
    
    /**
     * Stores the given user data, or merges it into the user data already held.
     *
     * @param gameUserData provided user data.
     */
    private void mergeGameUserData(@NonNull GameUserData gameUserData) {
        // The first call keeps the caller's own object, so later merges change that same instance.
        if (this.gameUserData == null) {
            this.gameUserData = gameUserData;
        } else {
            this.gameUserData.mergeWith(gameUserData);
        }
    }

    @NonNull
    private final ResultCallback levelUpDataCallback = new ResultCallback() {
        @Override
        public void onComplete(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
            if (exception != null) {
                Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.");
                Logger.w("GamebaseAnalytics", exception.toString());
            }
            if (response != null && !response.isSuccessful()) {
                Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.");
                Logger.w("GamebaseAnalytics", response.getResultMessage());
            }
        }
    };
    
    /**
     * <p>
     * When the user has leveled up,<br>
     * Update the 'userLevel' property with the new level of the user.
     * </p>
     *
     * @param levelUpData provided level data.
     */
    private void mergeLevelUpData(@NonNull LevelUpData levelUpData) {
        // With no cached data, a new GameUserData holds only the level; otherwise only userLevel
        // is overwritten and the other fields stay.
        if (gameUserData == null) {
            gameUserData = new GameUserData(levelUpData.userLevel);
        } else {
            gameUserData.userLevel = levelUpData.userLevel;
        }
    }

    @NonNull
    private final ResultCallback purchaseCallback = new ResultCallback() {
        @Override
        public void onComplete(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
            if (exception != null) {
                Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.");
                Logger.w("GamebaseAnalytics", exception.toString());
            }
            if (response != null && !response.isSuccessful()) {
                Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.");
                Logger.w("GamebaseAnalytics", response.getResultMessage());
            }
        }
    };

    public void initialize(GamebaseConfiguration configuration) {
        /**
         * If analytics is already initialized, re-calling initialize method
         * re-set every value to newly passed ones.
         * However, previous user data is not cleared.
         */
        String appId = configuration.getAppId();
        String appVersion = configuration.getAppVersion();
        String serverApiVersion = configuration.getServerApiVersion();


        // compareAndSet succeeds only on the first call; later calls just log, and the client is
        // still rebuilt below.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d("GamebaseAnalytics", "GamebaseAnalytics was already initialized. Initialize again.");
        }
        
        analyticsClient = new EventParams(appId, appVersion, serverApiVersion);
    }

    public AnalyticsController(@NonNull GamebaseWebSocket dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * <p>
     * Merges the given game user data and sends it to the server.
     * </p>
     *
     * @param gameUserData Game user data
     */
    public void setGameUserData(GameUserData gameUserData) {
        Logger.d("GamebaseAnalytics", "setGameUserData called.");
        
        // Not initialized: the error goes to the logging callback, and the data is neither merged
        // nor sent.
        if (!initialized.get() || analyticsClient == null) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics",
                    GamebaseError.NOT_INITIALIZED);
            gameUserDataCallback.onComplete(null, exception);
            return;
        }
        
        // A null user id means onResult has not yet delivered a token.
        if (analyticsClient.getUserId() == null) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics",
                    GamebaseError.NOT_LOGGED_IN);
            gameUserDataCallback.onComplete(null, exception);
            return;
        }

        // The merge happens before the event is built, so the event carries earlier fields plus
        // the new ones rather than only this call's data.
        mergeGameUserData(gameUserData);
        dispatch(new UserDataEvent(this.gameUserData, analyticsClient), gameUserDataCallback);
    }

    /**
     * <p>
     * Updates the 'userLevel' property from the given level data and sends the level up to the server.
     * </p>
     *
     * @param levelUpData Level data
     */
    public void setLevelUpData(LevelUpData levelUpData) {
        Logger.d("GamebaseAnalytics", "setLevelUpData called.");
        
        if (!initialized.get() || analyticsClient == null) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics",
                    GamebaseError.NOT_INITIALIZED);
            levelUpDataCallback.onComplete(null, exception);
            return;
        }
        
        if (analyticsClient.getUserId() == null) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics",
                    GamebaseError.NOT_LOGGED_IN);
            levelUpDataCallback.onComplete(null, exception);
            return;
        }

        mergeLevelUpData(levelUpData);
        // The event receives the raw level data and the cached user data, which already holds the
        // new level.
        dispatch(new LevelUpEvent(levelUpData, gameUserData, analyticsClient), levelUpDataCallback);
    }

    @Override
    public void onResult(@NonNull AuthToken authToken, @Nullable String tokenType) {
        // A token that arrives before initialize is dropped, because there is no client to store
        // it in.
        if (analyticsClient == null) {
            return;
        }

        /**
         * Removes in-memory game-user when a new different userId is set.
         */
        if (analyticsClient.getUserId() != null && !analyticsClient.getUserId().equalsIgnoreCase(authToken.getUserId())) {
            gameUserData = null;
        }

        // The token type is stored as the IdP code.
        analyticsClient.setUserId(authToken.getUserId());
        analyticsClient.setAccessToken(authToken.getAccessToken());
        analyticsClient.setIdPCode(tokenType);
    }

    @Override
    public void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
    }

    public void completePurchase(@NonNull String productId, PurchasableReceipt receipt) {
        Logger.d("GamebaseAnalytics", "completePurchase called.(" + productId + ")");

        // Uses the same guards as the other sends, but nothing is merged here.
        if (!initialized.get() || analyticsClient == null) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics",
                    GamebaseError.NOT_INITIALIZED);
            purchaseCallback.onComplete(null, exception);
            return;
        }
        
        if (analyticsClient.getUserId() == null) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics",
                    GamebaseError.NOT_LOGGED_IN);
            purchaseCallback.onComplete(null, exception);
            return;
        }

        // gameUserData may still be null here if no game-user or level-up call was made since
        // login.
        dispatch(new CompletePurchaseRequest(receipt, gameUserData, analyticsClient), purchaseCallback);
    }

    @Override
    public void onReceipt(@NonNull String productId, @NonNull PurchasableReceipt receipt) {
        // Each receipt from the purchase flow is reported as a completed purchase.
        completePurchase(productId, receipt);
    }
}
