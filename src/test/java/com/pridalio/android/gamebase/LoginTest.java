/*
 * Tests the login flows after initialize has set up the providers listed in the launching IdP
 * entries. Each provider is driven by static fields on its SDK classes:
 * GoogleSignInAccount.testAccount, FacebookSdk.testUserId and the others, and
 * GoogleApiClient.connectionFailure. The activity results are passed back under the request code
 * the provider uses, and the test then awaits the login answer. The Gateway's recorded idPLogin
 * and tokenLogin payloads are parsed to check what the client sent. The OnGame id server, onGame,
 * is checked for sessions and for the headers it received. The tests cover guest, Google, Facebook
 * and OnGame logins, logins with a ready credential and with the last provider, unreadable
 * replies, and a restart.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.google.GoogleAuthProfile;
import com.pridalio.android.gamebase.auth.ongame.OnGameProfile;
import com.pridalio.android.gamebase.auth.ongame.R;
import com.pridalio.android.gamebase.auth.ongame.activity.OnGameWebLoginActivity;
import com.pridalio.android.gamebase.auth.ongame.api.OnGameApiClient;

import java.util.concurrent.BlockingQueue;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Gateway;

/** Jobs 1-4 and 10: provider set-up, logins with each IdP, credential and last-provider logins, activity results. */
public class LoginTest extends AuthTestBase {

    @Test
    public void initializeSetsUpTheProvidersOfTheLaunchingIdPEntries() throws Exception {
        // The Retrofit base URL of the OnGame API client is the id server's domain with a trailing
        // slash.
        assertEquals(onGame.domain() + "/", OnGameApiClient.getInstance().getRetrofit().baseUrl().toString());
        assertEquals(3202, code(await(startLogin("line", null))));  // no launching entry, no configuration
        JSONObject launching = launching(200);
        // Adding a "line" IdP entry changes only what the next initialize reads. So initialize
        // runs again before the second login attempt, which then answers 3002 instead of 3202.
        launching.getJSONObject("launching").getJSONObject("app").getJSONObject("idP")
                .put("line", new JSONObject().put("clientId", "line-client"));
        gateway.setLaunching(launching);
        initialize(configuration().build());
        assertEquals(3002, code(await(startLogin("line", null))));  // an entry, but no provider for it
    }

    @Test
    public void guestLoginThenASecondLoginIsRefused() throws Exception {
        AuthToken token = login("guest", null);
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        // The payload is a JSON string inside the recorded request. Its idPInfo carries the guest
        // clientId from the launching answer and the guest access token.
        JSONObject idPInfo = new JSONObject(gateway.received("gateway/idPLogin").get(0).getString("payload"))
                .getJSONObject("idPInfo");
        assertEquals("guest-client", idPInfo.getString("clientId"));
        assertEquals(AuthProviderManager.getGuestAccessToken(), idPInfo.getString("accessToken"));
        // While a login is active, a login with another provider answers 3201.
        assertEquals(3201, code(await(startLogin("facebook", null))));
    }

    @Test
    public void googleLoginCompletesWhenTheMainActivityGetsTheSignInResult() throws Exception {
        // Signing in as "Google" stores the provider as "google", with user id g-100 and with the
        // account's auth code as the provider access token.
        GoogleSignInAccount.testAccount = new GoogleSignInAccount("g-100", "gina@example.com", "Gina", "Gina", "Lee",
                null, "g-id-token", "g-auth-code");
        BlockingQueue<Object> answer = startLogin("Google", null);
        // Request code 1000 carries the sign-in result back to the main activity, which completes
        // the login.
        returnResult(1000, Activity.RESULT_OK, new Intent());
        token(await(answer));
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        assertEquals("g-100", Gamebase.getAuthProviderUserID("google"));
        assertEquals("g-auth-code", Gamebase.getAuthProviderAccessToken("google"));
        assertEquals("gina@example.com", ((GoogleAuthProfile) Gamebase.getAuthProviderProfile("google")).getEmail());
    }

    @Test
    public void facebookLoginCompletesWithTheProfileOfTheSignedInAccount() throws Exception {
        // This clears any Facebook token left current from an earlier test before the login.
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.testUserId = "fb-200";
        FacebookSdk.testToken = "fb-token-200";
        FacebookSdk.testName = "Fay";
        BlockingQueue<Object> answer = startLogin("facebook", null);
        returnResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        token(await(answer));
        assertEquals("fb-200", Gamebase.getAuthProviderUserID("facebook"));
        assertEquals("fb-token-200", Gamebase.getAuthProviderAccessToken("facebook"));
        assertEquals("Fay", Gamebase.getAuthProviderProfile("facebook").get("name"));
    }

    @Test
    public void onGameLoginWithItsTokens() throws Exception {
        // signIn returns the session as token id at index 0 and access token at index 1.
        String[] session = onGame.signIn("mai", "pw-mai");
        login("ongame", map("ongame_access_token", session[1], "ongame_token_id", session[0],
                "ongame_auth_type", "ongame"));
        OnGameProfile profile = (OnGameProfile) Gamebase.getAuthProviderProfile("ongame");
        assertEquals(session[0], profile.getTokenId());
        assertEquals(profile.getUserId(), Gamebase.getAuthProviderUserID("ongame"));
        // The id server's last request carried the session's access token as a Bearer
        // Authorization header.
        assertEquals("Bearer " + session[1], onGame.received.get(onGame.received.size() - 1).getHeader("Authorization"));
    }

    @Test
    public void onGameLoginByExchangingAFacebookToken() throws Exception {
        // Exchanging a Facebook token with the app id gives an OnGame profile of auth type
        // "ongame-facebook", whose token id is a live session on the id server.
        login("ongame", map("facebook_access_token", "fb-token-300", "app_id", standin.OnGameIdServer.FACEBOOK_APP_ID));
        OnGameProfile profile = (OnGameProfile) Gamebase.getAuthProviderProfile("ongame");
        assertEquals("ongame-facebook", profile.getAuthType());
        assertTrue(onGame.hasSession(profile.getTokenId()));
    }

    @Test
    public void onGameLoginOnTheWebPageEndsWhenTheActivityCatchesTheRedirect() throws Exception {
        BlockingQueue<Object> answer = startLogin("ongame", null);
        // Request code 38500 starts the web login activity. Its intent is reused below to build
        // the page and to send its result back.
        Intent intent = started(38500);
        OnGameWebLoginActivity page = Robolectric.buildActivity(OnGameWebLoginActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        HttpUrl url = HttpUrl.get(shadowOf(web).getLastLoadedUrl());
        assertEquals("ongame-client", url.queryParameter("client_id"));
        // the player fills in the page's form; the id server answers with a redirect that the activity catches
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response form = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(form.body().string().contains("name=\"password\""));
        }
        String redirect;
        // The form posts to /server/account/login with the redirect_uri copied from the page's own
        // URL.
        try (Response sent = browser.newCall(new Request.Builder().url(url.resolve("/server/account/login"))
                .post(new FormBody.Builder().add("redirect_uri", url.queryParameter("redirect_uri"))
                        .add("username", "mai").add("password", "pw-mai").build()).build()).execute()) {
            redirect = sent.header("Location");
        }
        // The web view client takes over the redirect, returning true, and finishes the page with
        // a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertTrue(page.isFinishing());
        // The page's result code and intent go back to the main activity under the original
        // intent's request.
        shadowOf(activity).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        token(await(answer));
        assertEquals("ongame", ((OnGameProfile) Gamebase.getAuthProviderProfile("ongame")).getAuthType());
    }

    @Test
    public void googleLoginGoesOnOncePlayServicesResolvesTheConnection() throws Exception {
        // A failed connection with a resolution intent is set before login. The finally clears it,
        // so no later test inherits the failure.
        GoogleApiClient.connectionFailure = new ConnectionResult(4, "SIGN_IN_REQUIRED",
                new Intent("com.google.android.gms.standin.RESOLVE"));
        try {
            BlockingQueue<Object> cancelled = startLogin("google", null);
            returnResult(1001, Activity.RESULT_CANCELED, null);  // the player backs out of the resolution
            assertEquals(3001, code(await(cancelled)));
            BlockingQueue<Object> answer = startLogin("google", null);
            GoogleApiClient.connectionFailure = null;  // the player resolves it
            // The resolution result comes back first under 1001, then the sign-in result under
            // 1000.
            returnResult(1001, Activity.RESULT_OK, null);
            returnResult(1000, Activity.RESULT_OK, new Intent());
            token(await(answer));
        } finally {
            GoogleApiClient.connectionFailure = null;
        }
        assertEquals("google", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void closingTheSignInScreenCancels() throws Exception {
        BlockingQueue<Object> answer = startLogin("google", null);
        returnResult(1000, Activity.RESULT_CANCELED, null);
        assertEquals(3001, code(await(answer)));
    }

    @Test
    public void loginWithAReadyCredential() throws Exception {
        // provider_name "Facebook" is stored in lower case as the last provider.
        AuthToken token = token(call(q -> Gamebase.login(activity,
                map("provider_name", "Facebook", "access_token", "fb-token-400"), into(q))));
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        assertEquals(token.getUserId(), Gamebase.getUserID());
    }

    @Test
    public void loginsWhoseReplyCannotBeReadFail() throws Exception {
        // This handler answers JSON without the expected member data. Both idPLogin and tokenLogin
        // get it in turn, and each login answers code 4.
        Gateway.Api unreadable = request -> new JSONObject().put("member", "not a member");
        gateway.handle("gateway/idPLogin", unreadable);
        try {
            assertEquals(4, code(await(startLogin("guest", null))));
            accounts().install(gateway);
            login("guest", null);
            gateway.handle("gateway/tokenLogin", unreadable);
            assertEquals(4, code(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q)))));
        } finally {
            // This puts back the account handlers, whether or not the checks above pass.
            accounts().install(gateway);
        }
        // The failed token login left the stored token in place, so the last-provider login works
        // once the handlers are back.
        token(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q))));  // with the token it kept
    }

    @Test
    public void loginForTheLastProviderAfterARestartUsesTheStoredToken() throws Exception {
        AuthToken first = login("guest", null);
        // initializeWithIdPs starts the SDK again. The last-provider login then sends the stored
        // guest token to tokenLogin and gets the same user with a new access token.
        initializeWithIdPs();
        AuthToken again = token(call(q -> Gamebase.loginForLastLoggedInProvider(activity, into(q))));
        assertEquals(first.getUserId(), again.getUserId());
        assertNotEquals(first.getAccessToken(), Gamebase.getAccessToken());
        JSONObject tokenInfo = new JSONObject(gateway.received("gateway/tokenLogin").get(0).getString("payload"))
                .getJSONObject("tokenInfo");
        assertEquals(first.getAccessToken(), tokenInfo.getString("accessToken"));
        assertEquals("guest", tokenInfo.getString("idPCode"));
    }
}
