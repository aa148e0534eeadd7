/*
 * Tests account flows of Gamebase against the gateway and IdPs set up by AuthTestBase: logout,
 * withdraw, adding and removing IdP mappings, transfer accounts and banned logins. Each call is
 * made through the helpers that wait for its callback, and the result is either OK, a value, or a
 * GamebaseException read with code. Several tests change static or gateway state, such as a Play
 * Services connection failure, a Google test account, gateway handlers or a forced failure. Each
 * of these is undone in a finally block, so the tests that follow see the usual setup. Dialogs and
 * started activities are driven through Robolectric shadows and the main looper.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Gateway;

/** Jobs 5-9: logout, withdraw, mappings, transfer account, ban. */
public class AccountTest extends AuthTestBase {

    @Test
    public void logoutClearsTheLoginEvenWhenTheGatewayRefusesIt() throws Exception {
        // The OnGame session gives the token id at index 0 and the access token at index 1, as the
        // login map takes them.
        String[] session = onGame.signIn("mai", "pw-mai");
        AuthToken token = login("ongame", map("ongame_access_token", session[1], "ongame_token_id", session[0],
                "ongame_auth_type", "ongame"));
        accounts().expire(token.getUserId());  // the gateway no longer knows the token: its logout fails
        // The logout callback still reports OK after the gateway's refusal, and exactly one logout
        // request was sent to it.
        assertEquals(OK, call(q -> Gamebase.logout(activity, done(q))));
        assertEquals(1, gateway.received("gateway/logout").size());
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        assertNull(Gamebase.getAuthProviderProfile("ongame"));
        // Polls up to 100 times at 50 ms, about 5 s, until the OnGame session is gone.
        for (int i = 0; i < 100 && onGame.hasSession(session[0]); i++) {
            Thread.sleep(50);  // the OnGame logout goes out in the background
        }
        assertFalse(onGame.hasSession(session[0]));
    }

    @Test
    public void logoutEndsWhilePlayServicesNeedsAResolution() throws Exception {
        login("guest", null);
        // Every Play Services connection now fails with code 4 and a resolution intent; the
        // finally block resets it so later tests connect normally.
        GoogleApiClient.connectionFailure = new ConnectionResult(4, "SIGN_IN_REQUIRED",
                new Intent("com.google.android.gms.standin.RESOLVE"));
        try {
            assertEquals(OK, call(q -> Gamebase.logout(activity, done(q))));  // logs out of google too
        } finally {
            GoogleApiClient.connectionFailure = null;
        }
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void withdrawRemovesTheUserOnTheGateway() throws Exception {
        AuthToken token = login("guest", null);
        assertEquals(OK, call(q -> Gamebase.withdraw(activity, done(q))));
        assertFalse(accounts().hasUser(token.getUserId()));
        assertNull(Gamebase.getAccessToken());
        // After a withdraw, a new guest login gives a new user id.
        assertNotEquals(token.getUserId(), login("guest", null).getUserId());
    }

    @Test
    public void mappingsAddForciblyWithTheTicketAndRemove() throws Exception {
        Map<String, Object> facebook = map("provider_name", "facebook", "access_token", "fb-token-500");
        // Logging in with facebook first makes another user own that facebook account, which makes
        // the later mapping to the guest collide.
        AuthToken other = token(call(q -> Gamebase.login(activity, facebook, into(q))));
        call(q -> Gamebase.logout(activity, done(q)));
        AuthToken guest = login("guest", null);

        // Static test account that the google sign-in gives back; its user id and last constructor
        // value are read back below.
        GoogleSignInAccount.testAccount = new GoogleSignInAccount("g-500", "g5@example.com", "Gus", "Gus", "Ng",
                null, "g-id-500", "g-code-500");
        BlockingQueue<Object> added = new LinkedBlockingQueue<>();
        Gamebase.addMapping(activity, "google", into(added));
        // Answers the google sign-in activity started by addMapping with RESULT_OK under request
        // code 1000.
        returnResult(1000, Activity.RESULT_OK, new Intent());
        // A mapping keeps the current user: the user id is still the guest's.
        assertEquals(guest.getUserId(), token(await(added)).getUserId());
        assertEquals(Arrays.asList("guest", "google"), Gamebase.getAuthMappingList());
        assertEquals("google", Gamebase.getLastLoggedInProvider());  // a guest account takes the new IdP's login
        assertEquals("g-500", Gamebase.getAuthProviderUserID("google"));
        // The provider access token is the value the account was built with as its last argument.
        assertEquals("g-code-500", Gamebase.getAuthProviderAccessToken("google"));

        Object refused = call(q -> Gamebase.addMapping(activity, facebook, into(q)));
        // Code 3302: facebook is already mapped to the other user; the exception carries a ticket
        // naming that user and a forcing key.
        assertEquals(3302, code(refused));
        ForcingMappingTicket ticket = ForcingMappingTicket.from((GamebaseException) refused);
        assertEquals(other.getUserId(), ticket.mappedUserId);
        // Adding it again with the ticket's forcingMappingKey succeeds, and facebook is appended
        // to the mapping list.
        token(call(q -> Gamebase.addMappingForcibly(activity, facebook, ticket.forcingMappingKey, into(q))));
        assertEquals(Arrays.asList("guest", "google", "facebook"), Gamebase.getAuthMappingList());

        assertEquals(OK, call(q -> Gamebase.removeMapping(activity, "google", done(q))));
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());
        // Once the mapping is removed, its provider user id is gone as well.
        assertNull(Gamebase.getAuthProviderUserID("google"));
    }

    @Test
    public void mappingRepliesThatCannotBeReadFail() throws Exception {
        login("guest", null);
        // A reply whose "member" is a string, not an object, can't be read as a member.
        Gateway.Api unreadable = request -> new JSONObject().put("member", "not a member");
        gateway.handle("gateway/addMapping", unreadable);
        gateway.handle("gateway/removeMapping", unreadable);
        try {
            assertEquals(4, code(call(q -> Gamebase.addMapping(activity,
                    map("provider_name", "facebook", "access_token", "fb-token-800"), into(q)))));
            // Both mapping calls fail with code 4; the finally block puts the gateway's usual
            // account handlers back.
            assertEquals(4, code(call(q -> Gamebase.removeMapping(activity, "guest", done(q)))));
        } finally {
            accounts().install(gateway);
        }
    }

    @Test
    public void transferAccountIssueQueryRenewAndTransfer() throws Exception {
        AuthToken owner = login("guest", null);
        TransferAccountInfo issued = (TransferAccountInfo) call(q -> Gamebase.issueTransferAccount(into(q)));
        assertEquals(1, gateway.received("gateway/issueTransferAccount").size());
        TransferAccountInfo queried = (TransferAccountInfo) call(q -> Gamebase.queryTransferAccount(into(q)));
        // A query returns the account that was issued, and each call makes one gateway request.
        assertEquals(issued.account.id, queried.account.id);
        assertEquals(1, gateway.received("gateway/getTransferAccount").size());
        TransferAccountInfo renewed = (TransferAccountInfo) call(q -> Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newManualRenewConfiguration("Renewed!23"), into(q)));
        // A manual renew sets the given password.
        assertEquals("Renewed!23", renewed.account.password);

        call(q -> Gamebase.logout(activity, done(q)));  // as on another device
        Object failed = call(q -> Gamebase.transferAccountWithIdPLogin(issued.account.id, issued.account.password, into(q)));
        // The old password fails with 3044 after the renew, and the fail info counts this first
        // failure.
        assertEquals(3044, code(failed));
        assertEquals(1, TransferAccountFailInfo.from((GamebaseException) failed).failCount);
        AuthToken moved = token(call(q -> Gamebase.transferAccountWithIdPLogin(issued.account.id, "Renewed!23", into(q))));
        // The transfer logs in as the owner's user, with guest as the last provider.
        assertEquals(owner.getUserId(), moved.getUserId());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void bannedLoginShowsThePopupAndItsDetailPage() throws Exception {
        Map<String, Object> credential = map("provider_name", "facebook", "access_token", "fb-token-600");
        AuthToken token = token(call(q -> Gamebase.login(activity, credential, into(q))));
        call(q -> Gamebase.logout(activity, done(q)));
        // A one-day temporary ban (86400000 ms); the message has a newline and quotes to check the
        // escaping on the detail page.
        accounts().ban(token.getUserId(), "TEMPORARY", System.currentTimeMillis() + 86400000L, "cheating\n\"again\"");

        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        Gamebase.login(activity, credential, into(answer));
        // The ban makes login show a popup instead of answering at once; the positive button opens
        // the detail page.
        AlertDialog popup = awaitDialog(null);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // show the detail
        // The detail page is started for result with request code 38293, then built as an activity
        // from that intent.
        Intent detail = started(38293);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, detail).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/www/ban/gamebase-banInfo.html", shadowOf(web).getLastLoadedUrl());
        // Acts as the page asking for the ban info; the answer is a call to the named callback,
        // with the message escaped as in JSON.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gamebase://getBanInfo?callback=showBanInfo");
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:showBanInfo(") && script.contains("\"cheating\\n\\\"again\\\"\"")
                && script.contains(token.getUserId()));
        page.findViewById(R.id.close_button).performClick();
        // The page's result code is handed back to the game's activity, which shows the popup
        // again.
        shadowOf(activity).receiveResult(detail, shadowOf(page).getResultCode(), null);

        // Passing the first popup means a different, newly shown dialog must come back.
        awaitDialog(popup).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();  // the popup is back: close
        // Closing the popup ends the login with code 7, and getBanInfo then holds the message
        // unescaped.
        assertEquals(7, code(await(answer)));
        BanInfo ban = Gamebase.getBanInfo();
        assertEquals("cheating\n\"again\"", ban.message);
        assertEquals("https://cs.example/help", ban.csUrl);
    }

    @Test
    public void aBanReplyWithoutItsDetailsStillOpensTheDetailPage() throws Exception {
        // The gateway refuses the IdP login with -4010205 and no ban details; the finally block
        // clears the forced failure.
        gateway.fail("gateway/idPLogin", -4010205, "banned member");  // no ban object, no trace
        try {
            BlockingQueue<Object> answer = startLogin("guest", null);
            AlertDialog popup = awaitDialog(null);
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // show the detail
            // The detail page is cancelled, yet the popup comes back and closing it still gives
            // code 7.
            shadowOf(activity).receiveResult(started(38293), Activity.RESULT_CANCELED, null);
            awaitDialog(popup).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(7, code(await(answer)));
        } finally {
            gateway.fail("gateway/idPLogin", 0, null);
        }
    }

    /**
     * Up to 200 rounds of idling the main looper and waiting 50 ms, about 10 s, for the latest
     * dialog to be showing and not the one passed in; otherwise it fails.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }
}
