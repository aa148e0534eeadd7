// Stand-in for the gateway's account APIs (gateway/idPLogin, tokenLogin, logout, withdraw, add/removeMapping, transfer accounts), installed on the Gateway stand-in.
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps users (with the appId of the request that made them), the IdP accounts mapped to them (an IdP account is known
 * by the IdP's own user id, which the gateway gets from the IdP for the credential: access token or authorization
 * code), their Gamebase access tokens and transfer accounts, and answers from them. Failures carry a header with
 * traceError, as the gateway's do.
 */
public final class GatewayAccounts {

    private static final Map<Gateway, GatewayAccounts> INSTALLED = new WeakHashMap<>();

    private static final class User {
        final String userId;
        final String appId;
        final long regDate = System.currentTimeMillis();
        long lastLoginDate;
        final List<String[]> idPs = new ArrayList<>(); // {idPCode, IdP user id}
        JSONObject ban;
        JSONObject transfer;
        int transferFails;

        User(String userId, String appId) {
            this.userId = userId;
            this.appId = appId;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // access token -> userId
    private final Map<String, JSONObject> tickets = new HashMap<>();   // forcingMappingKey -> ticket
    private int nextUser = 1;

    /** The accounts installed on that gateway. */
    public static synchronized GatewayAccounts of(Gateway gateway) {
        return INSTALLED.get(gateway);
    }

    public void install(Gateway gateway) {
        synchronized (GatewayAccounts.class) {
            INSTALLED.put(gateway, this);
        }
        gateway.handle("gateway/idPLogin", this::idPLogin);
        gateway.handle("gateway/tokenLogin", this::tokenLogin);
        gateway.handle("gateway/logout", this::logout);
        gateway.handle("gateway/withdraw", this::withdraw);
        gateway.handle("gateway/addMapping", this::addMapping);
        gateway.handle("gateway/removeMapping", this::removeMapping);
        gateway.handle("gateway/issueTransferAccount", this::issueTransfer);
        gateway.handle("gateway/getTransferAccount", this::getTransfer);
        gateway.handle("gateway/renewTransferAccount", this::renewTransfer);
        gateway.handle("gateway/transferAccountWithIdPLogin", this::transferWithIdPLogin);
    }

    /** Bans the user: its logins fail with the ban until the end date. */
    public synchronized void ban(String userId, String banType, long endDate, String message) throws JSONException {
        users.get(userId).ban = new JSONObject().put("userId", userId).put("banType", banType)
                .put("beginDate", System.currentTimeMillis()).put("endDate", endDate).put("message", message);
    }

    /** Ends every access token of the user (as when they expire). */
    public synchronized void expire(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    public synchronized boolean hasUser(String userId) {
        return users.containsKey(userId);
    }

    private synchronized JSONObject idPLogin(JSONObject request) throws JSONException {
        JSONObject idPInfo = payload(request).getJSONObject("idPInfo");
        String code = idPInfo.getString("idPCode");
        String credential = credential(idPInfo);
        if (credential == null) {
            return failure(-4000002, "no IdP credential", null);
        }
        String idPUserId = idPUserId(code, credential);
        User user = owner(code, idPUserId);
        if (user == null) {
            user = new User("U" + (nextUser++) + "-" + UUID.randomUUID().toString().substring(0, 8),
                    request.optString("appId"));
            user.idPs.add(new String[] {code, idPUserId});
            users.put(user.userId, user);
        }
        return login(user, null);
    }

    private synchronized JSONObject tokenLogin(JSONObject request) throws JSONException {
        String token = payload(request).getJSONObject("tokenInfo").getString("accessToken");
        User user = users.get(tokens.get(token));
        if (user == null) {
            return new JSONObject().put("header",
                    header(-4010203, "invalid access token").put("authPolicy", policy(true, false)));
        }
        tokens.remove(token);
        return login(user, policy(false, false));
    }

    private JSONObject login(User user, JSONObject banPolicy) throws JSONException {
        if (user.ban != null && user.ban.getLong("endDate") > System.currentTimeMillis()) {
            JSONObject reply = member(user, null).put("ban", user.ban);
            JSONObject header = header(-4010205, "banned member");
            if (banPolicy != null) {
                header.put("authPolicy", banPolicy);
            }
            return reply.put("header", header);
        }
        user.lastLoginDate = System.currentTimeMillis();
        String token = "GB-" + UUID.randomUUID();
        tokens.put(token, user.userId);
        return member(user, token);
    }

    private synchronized JSONObject logout(JSONObject request) throws JSONException {
        JSONObject parameters = request.getJSONObject("parameters");
        String token = parameters.getString("accessToken");
        if (!parameters.getString("userId").equals(tokens.get(token))) {
            return failure(-4010203, "invalid access token", null);
        }
        tokens.remove(token);
        return new JSONObject();
    }

    private synchronized JSONObject withdraw(JSONObject request) throws JSONException {
        User user = caller(request);
        if (user == null) {
            return failure(-4010203, "invalid access token", null);
        }
        users.remove(user.userId);
        tokens.values().removeIf(user.userId::equals);
        return new JSONObject();
    }

    private synchronized JSONObject addMapping(JSONObject request) throws JSONException {
        User user = caller(request);
        if (user == null) {
            return failure(-4010203, "invalid access token", null);
        }
        JSONObject parameters = request.getJSONObject("parameters");
        JSONObject idPInfo = payload(request).getJSONObject("idPInfo");
        String code = idPInfo.getString("idPCode");
        String credential = credential(idPInfo);
        if (credential == null) {
            return failure(-4000002, "no IdP credential", null);
        }
        for (String[] idP : user.idPs) {
            if (idP[0].equals(code)) {
                return failure(-4120402, "the user already has this IdP", null);
            }
        }
        String idPUserId = idPUserId(code, credential);
        User mapped = owner(code, idPUserId);
        if (mapped != null) {
            if (!parameters.optBoolean("forcing")) {
                String key = UUID.randomUUID().toString();
                JSONObject ticket = new JSONObject().put("userId", user.userId).put("mappedUserId", mapped.userId)
                        .put("idPCode", code).put("forcingMappingKey", key)
                        .put("expirationDate", System.currentTimeMillis() + 600000);
                tickets.put(key, new JSONObject(ticket.toString()).put("idPUserId", idPUserId));
                return failure(-4120401, "the IdP account is mapped to another user", null)
                        .put("member", new JSONObject().put("userId", user.userId).put("forcingMappingTicket", ticket));
            }
            JSONObject ticket = tickets.remove(parameters.optString("forcingMappingKey"));
            if (ticket == null) {
                return failure(-4040404, "no such forcing mapping key", null);
            }
            if (!ticket.getString("userId").equals(user.userId) || !ticket.getString("idPCode").equals(code)
                    || !ticket.getString("idPUserId").equals(idPUserId)) {
                return failure(-4000411, "the forcing mapping key is for another mapping", null);
            }
            mapped.idPs.removeIf(idP -> idP[0].equals(code) && idP[1].equals(idPUserId));
        }
        user.idPs.add(new String[] {code, idPUserId});
        return member(user, tokenOf(request));
    }

    private synchronized JSONObject removeMapping(JSONObject request) throws JSONException {
        User user = caller(request);
        if (user == null) {
            return failure(-4010203, "invalid access token", null);
        }
        String code = request.getJSONObject("parameters").getString("idPCode");
        if (user.idPs.size() == 1 && user.idPs.get(0)[0].equals(code)) {
            return failure(-4060401, "the last mapped IdP cannot be removed", null);
        }
        if (!user.idPs.removeIf(idP -> idP[0].equals(code))) {
            return failure(-4000404, "the IdP is not mapped", null);
        }
        return member(user, tokenOf(request));
    }

    private synchronized JSONObject issueTransfer(JSONObject request) throws JSONException {
        User user = caller(request);
        if (user == null) {
            return failure(-4010203, "invalid access token", null);
        }
        if (user.transfer == null) {
            user.transfer = new JSONObject().put("issuedType", "ISSUED").put("condition", new JSONObject()
                    .put("transferAccountType", "ID_PASSWORD").put("expirationType", "PERIOD")
                    .put("expirationDate", System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
                    .put("account", new JSONObject().put("id", random(8)).put("password", random(10)));
        }
        return new JSONObject().put("transfer", user.transfer);
    }

    private synchronized JSONObject getTransfer(JSONObject request) throws JSONException {
        User user = caller(request);
        if (user == null) {
            return failure(-4010203, "invalid access token", null);
        }
        if (user.transfer == null) {
            return failure(-4040403, "no transfer account", null);
        }
        return new JSONObject().put("transfer", user.transfer);
    }

    private synchronized JSONObject renewTransfer(JSONObject request) throws JSONException {
        User user = caller(request);
        if (user == null) {
            return failure(-4010203, "invalid access token", null);
        }
        if (user.transfer == null) {
            return failure(-4040403, "no transfer account", null);
        }
        JSONObject payload = payload(request);
        JSONObject given = payload.getJSONObject("account");
        boolean manual = "MANUAL".equals(payload.getString("renewalModeType"));
        boolean withId = "ID_PASSWORD".equals(payload.getString("renewalTargetType"));
        String id = withId ? (manual ? given.optString("id", null) : random(8)) : null;
        if (id != null && transferOwner(id) != null && transferOwner(id) != user) {
            return failure(-4000925, "the id is taken", null);
        }
        JSONObject account = user.transfer.getJSONObject("account");
        if (id != null) {
            account.put("id", id);
        }
        account.put("password", manual ? given.optString("password", null) : random(10));
        user.transfer.put("issuedType", "RENEWED");
        user.transferFails = 0;
        return new JSONObject().put("transfer", user.transfer);
    }

    private synchronized JSONObject transferWithIdPLogin(JSONObject request) throws JSONException {
        JSONObject payload = payload(request);
        JSONObject account = payload.getJSONObject("account");
        User user = transferOwner(account.optString("id"));
        if (user == null) {
            return failure(-4040920, "no such transfer account id", null);
        }
        JSONObject kept = user.transfer.getJSONObject("account");
        if (user.transferFails >= 5 || !kept.getString("password").equals(account.optString("password"))) {
            user.transferFails++;
            int code = user.transferFails > 5 ? -4000901 : -4000927;
            return failure(code, "wrong transfer password", new JSONObject().put("appId", request.optString("appId"))
                    .put("id", kept.getString("id")).put("failCount", user.transferFails)
                    .put("status", user.transferFails > 5 ? "BLOCKED" : "NORMAL").put("regDate", user.regDate)
                    .put("blockEndDate", user.transferFails > 5 ? System.currentTimeMillis() + 3600000 : 0));
        }
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        String code = idPInfo.getString("idPCode");
        String idPUserId = idPUserId(code, credential(idPInfo));
        User previous = owner(code, idPUserId);
        if (previous != null) {
            previous.idPs.removeIf(idP -> idP[0].equals(code) && idP[1].equals(idPUserId));
        }
        user.idPs.removeIf(idP -> idP[0].equals(code));
        user.idPs.add(new String[] {code, idPUserId});
        user.transfer = null;
        user.transferFails = 0;
        return login(user, null);
    }

    private User owner(String code, String idPUserId) {
        for (User user : users.values()) {
            for (String[] idP : user.idPs) {
                if (idP[0].equals(code) && idP[1].equals(idPUserId)) {
                    return user;
                }
            }
        }
        return null;
    }

    private User transferOwner(String id) throws JSONException {
        for (User user : users.values()) {
            if (user.transfer != null && user.transfer.getJSONObject("account").getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The user named by the request's userId parameter, if the request's access token is that user's. */
    private User caller(JSONObject request) throws JSONException {
        String userId = request.getJSONObject("parameters").optString("userId");
        return userId.equals(tokens.get(tokenOf(request))) ? users.get(userId) : null;
    }

    private static String tokenOf(JSONObject request) {
        JSONObject headers = request.optJSONObject("headers");
        return headers == null ? null : headers.optString("X-TCGB-Access-Token", null);
    }

    private static String credential(JSONObject idPInfo) {
        String token = idPInfo.optString("accessToken", null);
        return token != null ? token : idPInfo.optString("authorizationCode", null);
    }

    /**
     * The IdP's own user id for the credential, as the IdP's stand-in knows it: the Google account whose server auth code
     * it is, the Facebook test account whose token it is, the OnGame user signed in with that access token. A guest, or
     * a credential that no stand-in knows, is known by the credential itself.
     */
    private static String idPUserId(String code, String credential) {
        GoogleSignInAccount google = GoogleSignInAccount.testAccount;
        if ("google".equals(code) && google != null && credential.equals(google.getServerAuthCode())) {
            return google.getId();
        }
        if ("facebook".equals(code) && FacebookSdk.testUserId != null && credential.equals(FacebookSdk.testToken)) {
            return FacebookSdk.testUserId;
        }
        String onGameUserId = "ongame".equals(code) ? OnGameIdServer.userIdOf(credential) : null;
        return onGameUserId != null ? onGameUserId : credential;
    }

    private static JSONObject payload(JSONObject request) throws JSONException {
        String payload = request.optString("payload", "");
        return payload.startsWith("{") ? new JSONObject(payload) : new JSONObject();
    }

    private static JSONObject member(User user, String token) throws JSONException {
        JSONArray authList = new JSONArray();
        for (String[] idP : user.idPs) {
            authList.put(new JSONObject().put("idPCode", idP[0]).put("userId", idP[1]));
        }
        JSONObject reply = new JSONObject().put("member", new JSONObject().put("userId", user.userId)
                .put("appId", user.appId).put("regDate", user.regDate).put("lastLoginDate", user.lastLoginDate)
                .put("valid", "Y").put("authList", authList));
        if (token != null) {
            reply.put("token", new JSONObject().put("accessToken", token));
        }
        return reply;
    }

    private static JSONObject policy(boolean resetAuthToken, boolean resetLastLoggedInProvider) throws JSONException {
        return new JSONObject().put("resetAuthToken", resetAuthToken)
                .put("resetLastLoggedInProvider", resetLastLoggedInProvider);
    }

    private static JSONObject header(int code, String message) throws JSONException {
        return new JSONObject().put("isSuccessful", false).put("resultCode", code).put("resultMessage", message)
                .put("traceError", new JSONObject().put("productId", "gateway").put("throwPoint", "gateway")
                        .put("resultCode", code).put("resultMessage", message));
    }

    private static JSONObject failure(int code, String message, JSONObject failTransferAccount) throws JSONException {
        return new JSONObject().put("header", header(code, message)).putOpt("failTransferAccount", failTransferAccount);
    }

    private static String random(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }
}
