/*
 * Tests purchases and analytics through the helpers in FeatureTestBase. A purchase goes through
 * PurchaseIAPAdapter. It fails while the adapter has no paid purchase queued; once one is paid,
 * the receipt reaches the purchase listeners and is reported to the Gateway's
 * presence/completePurchase. Purchase calls check initialize, login, the tcIap store list and the
 * store adapter in turn, each giving its own error code. Game user data and level-ups go to
 * presence/setUserMeta only for a logged-in user; before login the analytics side logs an error
 * each time.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter;
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PurchaseAnalyticsTest extends FeatureTestBase {

    /** The payload of the last presence request of that API, once it came (up to 15 s). */
    private static JSONObject lastSent(String api) throws Exception {
        // This waits up to 15 s for a first request, then takes the last one recorded. If none
        // came, get(-1) throws IndexOutOfBoundsException. Each request must carry user U1 and
        // access token AT1.
        for (int i = 0; i < 300 && gateway.received(api).isEmpty(); i++) Thread.sleep(50);
        List<JSONObject> requests = gateway.received(api);
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals("U1", request.getJSONObject("parameters").getString("userId"));
        assertEquals("AT1", request.getJSONObject("headers").getString("X-TCGB-Access-Token"));
        return new JSONObject(request.getString("payload"));
    }

    @Test
    public void unpaidPurchaseGivesTheAdaptersErrorAndPaidOneReachesListenersAndGateway() throws Exception {
        loggedIn();
        Gamebase.Purchase.requestPurchase(activity, 7, this.<PurchasableReceipt>data());
        Object unpaid = answer();
        // Without a paid purchase, the answer is a GamebaseException whose domain is the adapter
        // class, and nothing is reported to the Gateway.
        assertEquals(PurchaseIAPAdapter.class.getName(), ((GamebaseException) unpaid).getDomain());
        assertTrue(gateway.received("presence/completePurchase").isEmpty());

        LinkedBlockingQueue<PurchasableReceipt> heard = new LinkedBlockingQueue<>();
        GamebasePurchaseManager.getInstance().addListener((PurchaseListener) (storeCode, receipt) -> heard.add(receipt));
        // the test's own call: payNextPurchase is not public, so nothing else (the start included) reaches it
        Method pay = PurchaseIAPAdapter.class.getDeclaredMethod("payNextPurchase");
        pay.setAccessible(true);
        // payNextPurchase is static, so it is invoked on a null target.
        pay.invoke(null);
        Gamebase.Purchase.requestPurchase(activity, 7, this.<PurchasableReceipt>data());
        PurchasableReceipt receipt = (PurchasableReceipt) answer();
        // The sequence starts with the tcIap id 1001 and item 7 from the request, which gives
        // "1001-7-".
        assertTrue(receipt.paymentSeq.startsWith("1001-7-"));
        assertEquals(receipt, heard.poll());
        JSONObject completed = lastSent("presence/completePurchase");
        assertEquals(receipt.paymentSeq, completed.getString("paySeq"));
        assertEquals("guest", completed.getString("idPCode"));
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, data());
        // The receipt also shows up among the items not yet consumed.
        assertTrue(((List<?>) answer()).contains(receipt));
    }

    @Test
    public void purchaseChecksInitializeThenLogin() throws Exception {
        loggedOut();
        Gamebase.Purchase.requestItemListPurchasable(activity, data());
        // While logged out, both calls answer code 2 before any store is looked up.
        assertEquals(2, errorCode());
        Gamebase.Purchase.requestPurchase(activity, 7, this.<PurchasableReceipt>data());
        assertEquals(2, errorCode());
        JSONObject noIap = launching(200);
        // Without tcIap in the launching answer, the IAP console call answers 4001, even after the
        // login step.
        noIap.remove("tcIap");
        gateway.setLaunching(noIap);
        loggedOut();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, data());
        assertEquals(4001, errorCode());
    }

    @Test
    public void aStoreWithNoAdapterIsAnError() throws Exception {
        loggedIn();
        // The store code is switched to one with no adapter, and the purchase answers 4999.
        Gamebase.Purchase.setStoreCode("AMAZON");
        Gamebase.Purchase.requestPurchase(activity, 7, this.<PurchasableReceipt>data());
        assertEquals(4999, errorCode());
    }

    @Test
    public void userDataAndLevelUpGoToTheGatewayForTheLoggedInUser() throws Exception {
        loggedIn();
        Gamebase.Analytics.setGameUserData(new GameUserData(5));
        JSONObject meta = lastSent("presence/setUserMeta");
        assertEquals("bixa-app", meta.getString("appId"));
        // The level 5 from GameUserData goes out as userMetaData.userLevel, with the app id
        // alongside.
        assertEquals(5, meta.getJSONObject("userMetaData").getInt("userLevel"));
        Gamebase.Analytics.traceLevelUp(new LevelUpData(6, 1234L));
        // lastSent returns as soon as one request exists, so this waits for the second request
        // that the level-up causes.
        for (int i = 0; i < 300 && gateway.received("presence/setUserMeta").size() < 2; i++) Thread.sleep(50);
        meta = lastSent("presence/setUserMeta").getJSONObject("userMetaData");
        assertEquals(6, meta.getInt("userLevel"));
        // LevelUpData(6, 1234L) sends level 6 and levelUpTime 1234.
        assertEquals(1234L, meta.getLong("levelUpTime"));
    }

    @Test
    public void beforeLoginAnalyticsSendsNothing() throws Exception {
        loggedOut();
        Gamebase.Analytics.setGameUserData(new GameUserData(5));
        Gamebase.Analytics.traceLevelUp(new LevelUpData(6, 1234L));
        assertTrue(gateway.received("presence/setUserMeta").isEmpty());
        int notLoggedIn = 0;
        // Each of the two calls logs an error with "code":2 under the GamebaseAnalytics tag, which
        // gives a count of 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamebaseAnalytics")) {
            if (item.msg.contains("\"code\":2")) notLoggedIn++;
        }
        assertEquals(2, notLoggedIn);
    }
}
