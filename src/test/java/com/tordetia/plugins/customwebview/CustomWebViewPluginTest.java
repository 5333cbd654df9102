/*
 * Tests drive the plug-in from the page's side through PageBridge, which posts bridge messages as
 * the page's JavaScript does and pumps the main looper until the answer for a callbackId arrives.
 * Each test gets its own MockWebServer serving the two store scripts and its own host activity.
 * The server is shut down after each test. The tests cover the echo and getContacts answers, the
 * intent and stored language from openWebView, a menu event reaching both a listener and the
 * pending openWebView call, and the delayed closing of the store screen.
 */
package com.tordetia.plugins.customwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.teldavo.apicall.utils.SharedPrefrenceUtil;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's methods, called from the page through Capacitor's bridge. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewPluginTest {
    /**
     * Serves the script URLs that storeOptions puts into every set of options.
     */
    private MockWebServer server;
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        server = PageBridge.scriptServer();
        page = new PageBridge();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void echoAndGetContactsResolveTheValueAlsoAfterTheHostStartsAgain() throws Exception {
        // A second bridge builds a second BridgeActivity, so each method is checked on two host
        // instances in turn.
        PageBridge again = new PageBridge();
        for (PageBridge host : new PageBridge[]{page, again}) {
            for (String method : new String[]{"echo", "getContacts"}) {
                // await pumps the looper until a message with this callbackId reaches the page,
                // then removes it and returns it.
                JSONObject answer = host.await(host.call(method, new JSONObject().put("value", "hi")));
                assertTrue(answer.getBoolean("success"));
                assertEquals("hi", answer.getJSONObject("data").getString("value"));
            }
        }
    }

    @Test
    public void openWebViewStoresTheLanguageAndStartsTheStoreWithTheOptions() throws Exception {
        // A guest in browse mode, with "de" replacing the default "en" so the stored language can
        // be told apart.
        JSONObject options = PageBridge.storeOptions(server, false, false).put("_selectedLanguage", "de");
        // The page may leave out _shouldClose and _shouldClearLocalStorage.
        options.remove("_shouldClose");
        options.remove("_shouldClearLocalStorage");
        // The answer is not awaited; only the started intent and the stored language are checked.
        page.call("openWebView", options);
        Intent intent = page.startedIntent();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The plug-in passes its options on as one JSON string in the "data" extra.
        JSONObject data = new JSONObject(intent.getStringExtra("data"));
        assertEquals(options.getString("_sMessage"), data.getString("_sMessage"));
        assertEquals(options.getString("cpJsUrl"), data.getString("cpJsUrl"));
        // The language is stored after the screen is started, so the loop pumps up to 2000 times
        // until it appears.
        for (int i = 0; i < 2000 && SharedPrefrenceUtil.getPrefrence(page.activity, "lang", null) == null; i++) page.pump();
        assertEquals("de", SharedPrefrenceUtil.getPrefrence(page.activity, "lang", null));
    }

    @Test
    public void aMenuTapReachesThePageAsEventAndAsTheOpenWebViewAnswer() throws Exception {
        String listener = page.call("addListener", new JSONObject().put("eventName", "onplugincall"));
        HomeActivity store = page.openStore(PageBridge.storeOptions(server, false, false));
        ((ExpandableListView) store.findViewById(R.id.expandableListView)).performItemClick(null, 0, 0);
        String expected = "{\"event\":\"app-current-menu-item\",\"data\":{\"currMenuItem\":\"stores\"}}";
        // The event travels as a JSON string under data.eventName, once to the listener and once
        // under the openWebView callbackId.
        assertEquals(expected, page.await(listener).getJSONObject("data").getString("eventName"));
        assertEquals(expected, page.await(page.openCall).getJSONObject("data").getString("eventName"));
    }

    @Test
    public void closeWebViewFinishesTheScreenThatLastSentAnEventAfter300ms() throws Exception {
        HomeActivity store = page.openStore(PageBridge.storeOptions(server, false, false));
        // The logout tap sends an event, which makes this screen the last one to have sent one.
        store.findViewById(R.id.tvLogout).performClick();
        page.await(page.openCall);
        assertTrue(page.await(page.call("closeWebView", new JSONObject())).getBoolean("success"));
        assertFalse(store.isFinishing());
        // Moves the main looper's clock on by 300 ms and runs the tasks that fall due, including
        // the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(store.isFinishing());
    }

    @Test
    public void openWebViewWithShouldCloseAndClearStorageFinishesTheScreenAndResolves() throws Exception {
        HomeActivity store = page.openStore(PageBridge.storeOptions(server, false, false));
        store.findViewById(R.id.tvLogout).performClick();
        page.await(page.openCall);
        // Without _shouldClearLocalStorage the call is left pending, and the plug-in goes on.
        page.call("openWebView", new JSONObject().put("_shouldClose", "yes"));
        // With both flags set to "yes", the call is answered at once and the screen closes 300 ms
        // later.
        JSONObject close = new JSONObject().put("_shouldClose", "yes").put("_shouldClearLocalStorage", "yes");
        assertTrue(page.await(page.call("openWebView", close)).getBoolean("success"));
        // The answer comes before the screen starts finishing.
        assertFalse(store.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(store.isFinishing());
    }
}
