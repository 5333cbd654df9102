/*
 * Checks that a MyCustomWebView enables JavaScript. It also checks that invokeJSFunction loads a
 * javascript: URL calling the named function with each argument in double quotes, and that
 * setCallbacks registers the callbacks under the "app" interface.
 */
package com.tordetia.plugins.customwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCustomWebViewTest {

    @Test
    public void invokeJSFunctionQuotesEachArgumentAndCallbacksBecomeWindowApp() {
        MyCustomWebView webView = new MyCustomWebView(RuntimeEnvironment.getApplication());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Inner quotes are escaped with a backslash, and a null argument becomes the quoted text
        // "null".
        webView.invokeJSFunction("show", "a\"b", null);
        assertEquals("javascript:show(\"a\\\"b\",\"null\")", shadowOf(webView).getLastLoadedUrl());
        // With no arguments, the parentheses stay empty.
        webView.invokeJSFunction("reset");
        assertEquals("javascript:reset()", shadowOf(webView).getLastLoadedUrl());

        MyCustomWebView.Callbacks callbacks = new MyCustomWebView.Callbacks() {
            @Override
            public void onNextClicked(String currentWrittenAns) {
            }

            @Override
            public void onFinalSubmitClicked(String currentWrittenAns) {
            }

            @Override
            public void getWholeResult(String result) {
            }
        };
        // The same callbacks object is exposed to the page's scripts as window.app.
        webView.setCallbacks(callbacks);
        assertSame(callbacks, shadowOf(webView).getJavascriptInterface("app"));
    }
}
