/*
 * WebView that turns on JavaScript and DOM storage when constructed and exposes a Java callback
 * object to the page under the name app. Pages reach native code by calling the Callbacks methods
 * on that object. Native code answers through invokeJSFunction, which builds and loads a
 * javascript: URL. The private helpers turn org.json values into plain maps and lists recursively.
 */
package com.tordetia.plugins.customwebview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView subclass to make communication between webview and native easy.
 */
public class MyCustomWebView extends WebView {

    String TAG = "ExamWebView";
    /**
     * Interface for callbacks on java side
     */
    public interface Callbacks {

        /**
         * Callback for next button
         */
        @JavascriptInterface
        void onNextClicked(String currentWrittenAns);

        /**
         * callback for final submit button
         */
        @JavascriptInterface
        void onFinalSubmitClicked(String currentWrittenAns);

        @JavascriptInterface
        void getWholeResult(String result);


    }

    /**
     * Null until setCallbacks runs; until then the page has no app object.
     */
    Callbacks callbacks = null;

    public MyCustomWebView(final Context context) {
        super(context);
        init();
    }

    public MyCustomWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCustomWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
        // The page sees an injected object only after its next load, so the order of this call
        // relative to loadUrl matters.
        addJavascriptInterface(callbacks, "app");
    }

    /**
     * Inits the web view
     */
    private void init() {
        // enable java script
        getSettings().setJavaScriptEnabled(true);
        // set web view client and chrome client so that the content open in the webview itself and all
        // javascript alerts are displayed
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        // Enables localStorage and sessionStorage for loaded pages.
        getSettings().setDomStorageEnabled(true);
        // Pages loaded from file URLs cannot read other files or content from other origins.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
    }

    /**
     * Invokes JS function
     *
     * @param functionName name of the function to call
     * @param args         vararg arguments to the function
     */
    public void invokeJSFunction(String functionName, String... args) {
        List<String> quotedArgs = new ArrayList<>();
        // No arguments and a single empty-string argument both end as fn(). quote("") yields two
        // quote marks, which the regex below strips when they make up the whole list. A null
        // argument is passed as the string "null", not as JavaScript null.
        if (args.length == 0) {
            quotedArgs.add(JSONObject.quote(""));
        } else {
            for (String arg : args) {
                quotedArgs.add(JSONObject.quote(arg == null ? "null" : arg));
            }
        }
        // Example: invokeJSFunction("show", "a", null) joins to "a","null" and loads
        // javascript:show("a","null").
        String argsString = TextUtils.join(",", quotedArgs).replaceAll("^\"\"$", "");
        String url = "javascript:" + functionName + "(" + argsString + ")";
        loadUrl(url);
    }

    /**
     * Converts a JSON object into a HashMap, recursing into nested objects and arrays; other
     * values, including JSONObject.NULL, are stored as they are.
     */
    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Same conversion for arrays, keeping element order.
     */
    private List toList(JSONArray array) throws JSONException {
        List list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Dispatches on the runtime type, so a top-level object or array is converted and any scalar
     * is returned unchanged.
     */
    private Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

}
