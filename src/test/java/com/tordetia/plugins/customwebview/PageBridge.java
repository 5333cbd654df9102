package com.tordetia.plugins.customwebview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page's side of Capacitor's bridge: starts the host's BridgeActivity with the plug-in
 * registered, posts calls to its androidBridge interface as the page's JavaScript does, and
 * collects every message that reaches the page.
 */
class PageBridge {
    static final String CLIENT_JS = "function amazonInit() {}";
    static final String CATEGORY_JS = "function getElementFromJs(p) { return []; }";

    final BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
    final WebView webView = activity.getBridge().getWebView();
    private final MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    private final List<JSONObject> received = new ArrayList<>();
    private String last;
    private int nextId;
    /** The callbackId of the last openWebView call that openStore made. */
    String openCall;

    /** Posts a call of the plug-in; returns its callbackId. */
    String call(String methodName, JSONObject options) throws Exception {
        String id = String.valueOf(++nextId);
        handler.postMessage(new JSONObject().put("callbackId", id).put("pluginId", "CustomWebView")
                .put("methodName", methodName).put("options", options).put("type", "message").toString());
        return id;
    }

    /** Runs the main looper until a message for the callbackId reaches the page, and takes it. */
    JSONObject await(String callbackId) throws Exception {
        for (int i = 0; i < 2000; i++) {
            for (JSONObject message : received) {
                if (callbackId.equals(message.optString("callbackId"))) {
                    received.remove(message);
                    return message;
                }
            }
            pump();
        }
        throw new AssertionError("no answer to call " + callbackId + " in " + received);
    }

    /** Takes every message that has reached the page so far. */
    List<JSONObject> take() throws Exception {
        pump();
        List<JSONObject> taken = new ArrayList<>(received);
        received.clear();
        return taken;
    }

    /** Runs the due tasks of the main looper one by one, keeping each script sent to the page. */
    void pump() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            if (!looper.isIdle()) looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js != last && js.startsWith("window.Capacitor.fromNative(")) {
                received.add(new JSONObject(js.substring(28, js.length() - 1)));
            }
            last = js;
        } while (!looper.isIdle());
        Thread.sleep(5);
    }

    /** Waits for the activity that the plug-in starts, and returns its intent. */
    Intent startedIntent() throws Exception {
        for (int i = 0; i < 2000; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            pump();
        }
        throw new AssertionError("no activity started");
    }

    /** Calls openWebView with the options and starts the store screen that it asks for. */
    HomeActivity openStore(JSONObject options) throws Exception {
        openCall = call("openWebView", options);
        return launch(startedIntent(), options.getString("_selectedLanguage"));
    }

    /** Starts the store screen from the plug-in's intent, once the plug-in has stored the language. */
    HomeActivity launch(Intent intent, String language) throws Exception {
        // The plug-in stores the language just after it starts the screen, well before Android
        // would have created it.
        for (int i = 0; i < 2000 && !language.equals(SharedPrefrenceUtil.getPrefrence(activity, "lang", null)); i++) {
            pump();
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The options that the page sends for a store, its scripts served by the server. */
    static JSONObject storeOptions(MockWebServer server, boolean loggedIn, boolean payment) throws Exception {
        return new JSONObject().put("_sMessage", "https://shop.example/home").put("_shouldClose", "no")
                .put("_shouldClearLocalStorage", "no").put("_selectedLanguage", "en")
                .put("_isLoggedUser", loggedIn ? "yes" : "no").put("_userName", loggedIn ? "Ann" : "")
                .put("_userType", "member").put("_isLoggedInWithFacebook", "no")
                .put("_isForPayment", payment ? "yes" : "no").put("_isStripePayment", "no").put("_payload", "{}")
                .put("_strUrlCheckSum", "https://pay.example/checksum").put("_strUrlCancel", "https://pay.example/cancel")
                .put("amazonUrl", "https://products.example/dp/")
                .put("cpJsUrl", server.url("/appJs/cp_js.js").toString())
                .put("fetchCategoryUrl", server.url("/appJs/fetch_category.js").toString());
    }

    /** A server that answers the two script URLs. */
    static MockWebServer scriptServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().contains("cp_js") ? CLIENT_JS : CATEGORY_JS);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }
}
