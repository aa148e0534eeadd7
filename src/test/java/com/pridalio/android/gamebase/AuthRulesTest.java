package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;

import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the auth jobs rest on: server error mapping, the login-in-progress guard, the auth policy, the renew password check. */
public class AuthRulesTest extends AuthTestBase {

    @Test
    public void serverErrorsBecomeTheirClientCodes() throws Exception {
        // The handler answers idPLogin with a failure header whose server result code is -4000404.
        // The client must turn that into 3201.
        gateway.handle("gateway/idPLogin", request -> new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", false).put("resultCode", -4000404).put("resultMessage", "login failed")
                .put("traceError", new JSONObject().put("productId", "gateway").put("resultCode", -4000404))));
        try {
            assertEquals(3201, code(await(startLogin("guest", null))));
        } finally {
            accounts().install(gateway);
        }
        login("guest", null);
        assertEquals(3303, code(call(q -> Gamebase.addMapping(activity,
                map("provider_name", "guest", "access_token", "another-guest"), into(q)))));
        assertEquals(3402, code(call(q -> Gamebase.removeMapping(activity, "guest", done(q)))));
        assertEquals(3043, code(call(q -> Gamebase.transferAccountWithIdPLogin("NOSUCHID", "pw", into(q)))));
    }

    @Test
    public void oneAuthProcessAtATime() throws Exception {
        // Not awaited: this login stays open while the other calls below are tried.
        BlockingQueue<Object> google = startLogin("google", null);  // waits for the sign-in screen
        // A second login while Google's is pending is refused with 3010.
        assertEquals(3010, code(await(startLogin("guest", null))));
        assertEquals(2, code(call(q -> Gamebase.logout(activity, done(q)))));  // another call ends meanwhile
        assertEquals(3010, code(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q)))));
        // Request code 1000 must match the sign-in activity the Google login started. A cancelled
        // result makes that login end with 3001.
        returnResult(1000, Activity.RESULT_CANCELED, null);
        assertEquals(3001, code(await(google)));
        login("guest", null);  // the cancel ended the process
    }

    @Test
    public void tokenLoginFailuresClearWhatTheAuthPolicySays() throws Exception {
        // With nothing stored yet, a token login has no token to use and ends with 3103.
        assertEquals(3103, code(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q)))));
        AuthToken expired = login("guest", null);
        accounts().expire(expired.getUserId());
        assertEquals(3102, code(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q)))));
        assertNull(Gamebase.getAccessToken());  // resetAuthToken
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        initialize(configuration().build());  // no ban popup
        AuthToken banned = token(call(q -> Gamebase.login(activity,
                map("provider_name", "facebook", "access_token", "fb-token-700"), into(q))));
        // A ban on the logged-in Facebook user makes the token login end with 7. Unlike expiry,
        // that leaves the access token and provider as they were, and the ban message is readable
        // afterwards.
        accounts().ban(banned.getUserId(), "PERMANENT", Long.MAX_VALUE, "botting");
        assertEquals(7, code(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q)))));
        assertEquals(banned.getAccessToken(), Gamebase.getAccessToken());  // kept, as the policy says
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        assertEquals("botting", Gamebase.getBanInfo().message);
    }

    @Test
    public void renewRefusesPasswordsWithOtherCharactersBeforeAsking() throws Exception {
        login("guest", null);
        TransferAccountInfo issued = (TransferAccountInfo) call(q -> Gamebase.issueTransferAccount(into(q)));
        // A password holding a space and an ID and password holding dots are both refused with 3.
        assertEquals(3, code(call(q -> Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newManualRenewConfiguration("two words"), into(q)))));
        assertEquals(3, code(call(q -> Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newManualRenewConfiguration("my.id", "pass.word"), into(q)))));
        // No renew request reached the gateway, which shows both refusals happened on the client.
        assertEquals(0, gateway.received("gateway/renewTransferAccount").size());
        // Automatic renewal of the password alone keeps the issued account ID but yields a new
        // password.
        TransferAccountInfo renewed = (TransferAccountInfo) call(q -> Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD), into(q)));
        assertEquals(issued.account.id, renewed.account.id);
        assertNotEquals(issued.account.password, renewed.account.password);
    }
}
