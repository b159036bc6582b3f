// Stand-in for Facebook's sign-in service, which cannot be had on this machine: the login page that
// the SDK's FacebookActivity opens, and the Graph API's /me that FacebookManager then asks. It sits in
// the SDK's login package only to read the SDK's login request and build the result FacebookActivity
// hands back. It keeps one signed-in user; signIn() issues a new access token for the permissions the
// request asks, and start() lets the SDK's https Graph requests reach it (graph.facebook.com only;
// every other https host is unreachable, as it is here anyway).
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FacebookSignInStandIn {

    /** The signed-in user, and its ids for the apps of the business (app id to user id). */
    public static String userId = "100004711", firstName = "Dana", lastName = "Demo", email = "dana@example.com";
    public static final Map<String, String> idsForBusiness = new HashMap<>();

    /** Issued access tokens and the permissions granted with each. */
    private static final Map<String, Set<String>> tokens = new HashMap<>();

    /** Answers the intent the SDK started (FacebookActivity) as it answers once the user signed in. */
    public static synchronized Intent signIn(Intent started) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        String token = "standin-" + UUID.randomUUID();
        // On Facebook's login the user may decline some asked permissions, such as email; here
        // every one is granted.
        tokens.put(token, new HashSet<>(request.getPermissions()));
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Bundle extras = new Bundle();
        extras.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        return new Intent().putExtras(extras);
    }

    /** Revokes every issued token (the user removed the app); the Graph then refuses them. */
    public static synchronized void revokeAll() {
        tokens.clear();
    }

    /** Graph GET /me: the asked fields of the token's user; email only when granted. */
    static synchronized String me(String token, String fields) throws JSONException {
        Set<String> granted = tokens.get(token);
        if (granted == null) {
            return "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
        }
        JSONObject me = new JSONObject();
        // Without fields only id comes back, where the Graph API's /me gives both id and name.
        for (String field : (fields == null ? "id" : fields).split(",")) {
            if (field.equals("id")) me.put("id", userId);
            if (field.equals("first_name")) me.put("first_name", firstName);
            if (field.equals("last_name")) me.put("last_name", lastName);
            if (field.equals("name")) me.put("name", firstName + " " + lastName);
            if (field.equals("email") && granted.contains("email")) me.put("email", email);
            if (field.equals("ids_for_business")) {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> e : idsForBusiness.entrySet()) {
                    data.put(new JSONObject().put("id", e.getValue()).put("app", new JSONObject().put("id", e.getKey())));
                }
                me.put("ids_for_business", new JSONObject().put("data", data));
            }
        }
        return me.toString();
    }

    private static boolean started;

    /** Makes the https Graph host reachable in this process (once). */
    public static synchronized void start() {
        if (started) return;
        try {
            URL.setURLStreamHandlerFactory(p -> p.equals("https") ? new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!u.getHost().equals("graph.facebook.com")) throw new IOException("no network: " + u.getHost());
                    return new Graph(u);
                }
            } : null);
        } catch (Error alreadySet) {
            // a factory of an earlier start in this process is in place
        }
        started = true;
    }

    private static final class Graph extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private byte[] reply;

        Graph(URL u) { super(u); }

        public void connect() {}
        public void disconnect() {}
        public boolean usingProxy() { return false; }
        public OutputStream getOutputStream() { return body; }

        private synchronized byte[] reply() throws IOException {
            if (reply != null) return reply;
            Map<String, String> q = new HashMap<>();
            String query = url.getQuery() == null ? "" : url.getQuery();
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            String json;
            try {
                // Only a GET on a path ending in /me is served here; any other Graph request gets
                // error 100.
                json = "GET".equals(method) && url.getPath().endsWith("/me")
                        ? me(q.get("access_token"), q.get("fields"))
                        : "{\"error\":{\"message\":\"Unsupported request.\",\"type\":\"GraphMethodException\",\"code\":100}}";
            } catch (JSONException e) {
                throw new IOException(e);
            }
            responseCode = json.startsWith("{\"error\"") ? 400 : 200;
            reply = json.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        public int getResponseCode() throws IOException { reply(); return responseCode; }
        public String getContentType() { return "application/json"; }
        public InputStream getInputStream() throws IOException { return new ByteArrayInputStream(reply()); }
        public InputStream getErrorStream() {
            try { return new ByteArrayInputStream(reply()); } catch (IOException e) { return null; }
        }
    }
}
