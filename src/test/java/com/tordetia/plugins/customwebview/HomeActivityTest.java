/*
 * Tests the store screen as PageBridge.openStore starts it: through a real openWebView call, from
 * the intent the plug-in builds. Private helpers wait for the web view to load PAGE, read the next
 * event sent under the openWebView callbackId, and advance the main looper's clock so timed steps
 * run. The tests call the WebViewClient and WebChromeClient callbacks by hand, as WebView would.
 * They then check the visible state, the URLs and scripts loaded, and the events sent to the page.
 * Each test gets a fresh script server and host.
 */
package com.tordetia.plugins.customwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The store screen, opened by the plug-in's openWebView call as the page makes it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Equals the _sMessage URL in storeOptions, so it is the URL the store screen is expected to
     * load.
     */
    private static final String PAGE = "https://shop.example/home";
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

    /**
     * Browse mode; loggedIn switches _isLoggedUser between "yes" and "no", and the user name
     * between "Ann" and "".
     */
    private HomeActivity open(boolean loggedIn) throws Exception {
        return page.openStore(PageBridge.storeOptions(server, loggedIn, false));
    }

    private MyCustomWebView webView(HomeActivity store) throws Exception {
        MyCustomWebView webView = store.findViewById(R.id.webView);
        // In browse mode the page loads only after both scripts have been fetched, so this pumps
        // up to 2000 times, sleeping 5 ms each time, until PAGE is the last loaded URL. If it
        // never is, the caller's assertions fail.
        for (int i = 0; i < 2000 && !PAGE.equals(shadowOf(webView).getLastLoadedUrl()); i++) page.pump();
        return webView;
    }

    private WebViewClient client(HomeActivity store) throws Exception {
        // Read from the shadow, so tests can call the client's callbacks directly.
        return shadowOf(webView(store)).getWebViewClient();
    }

    private String nextEvent() throws Exception {
        // The openWebView call stays open and carries every screen event, so each call here takes
        // the oldest event not yet taken.
        return page.await(page.openCall).getJSONObject("data").getString("eventName");
    }

    private static String menuEvent(String item) {
        // Events are compared as strings, so the key order here must match what the screen builds.
        return "{\"event\":\"app-current-menu-item\",\"data\":{\"currMenuItem\":\"" + item + "\"}}";
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> menu(HomeActivity store) {
        ExpandableListView list = store.findViewById(R.id.expandableListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Every group the adapter returns is a MenuModel, and its menuName is the label the
            // user sees.
            names.add(((MenuModel) list.getExpandableListAdapter().getGroup(i)).menuName);
        }
        return names;
    }

    /** Lets the drawer's slide run to its end, as the frames that Robolectric draws none of would. */
    private static void settle(DrawerLayout drawer) {
        idle(1000);
        // Moves the drawer's scroller to the end of its slide once the clock has passed, and the
        // idle that follows runs what that posts.
        drawer.computeScroll();
        idle(0);
    }

    private static AlertDialog dialog(String message) {
        // The most recently shown dialog; its message is read from the platform's
        // android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void browseModeGreetsTheUserFetchesBothScriptsThenLoadsThePage() throws Exception {
        HomeActivity store = open(true);
        // The page is loaded only after both scripts; takeRequest returns requests in the order
        // they arrived, so cp_js comes first.
        assertEquals(PAGE, shadowOf(webView(store)).getLastLoadedUrl());
        assertEquals("/appJs/cp_js.js", server.takeRequest().getPath());
        assertEquals("/appJs/fetch_category.js", server.takeRequest().getPath());
        assertEquals("StoreApp", ((TextView) store.findViewById(R.id.txtStoreName)).getText().toString());
        // The left_in animation resource must be present in the build.
        assertEquals("left_in", store.getResources().getResourceEntryName(R.anim.left_in));
        assertEquals("Hi, Ann", ((TextView) store.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.tvLogout).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.imgMenu).getVisibility());
        // A logged-in user gets seven groups; a guest gets five.
        assertEquals(Arrays.asList("Stores", "Stores listing", "My account", "Manage orders", "Help center",
                "Change language", "Notifications"), menu(store));
    }

    @Test
    public void aGuestGetsTheLoginMenuAndNoGreeting() throws Exception {
        HomeActivity store = open(false);
        assertEquals(View.GONE, store.findViewById(R.id.txtUserName).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.tvLogout).getVisibility());
        assertEquals(Arrays.asList("Stores", "Stores listing", "Login / Register", "Help center", "Change language"),
                menu(store));
    }

    @Test
    public void aFailedScriptFetchIsTriedAgain() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Fails only the first cp_js request with 500. Because the condition short-circuits, calls
        // counts only cp_js requests, so 2 means one failure and one retry, after which the page
        // still loads.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("cp_js") && calls.getAndIncrement() == 0) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody(PageBridge.CLIENT_JS);
            }
        });
        HomeActivity store = open(false);
        assertEquals(PAGE, shadowOf(webView(store)).getLastLoadedUrl());
        assertEquals(2, calls.get());
    }

    @Test
    public void menuItemsSendTheirEventsAndGroupsExpandUntilTheDrawerCloses() throws Exception {
        HomeActivity store = open(true);
        ExpandableListView list = store.findViewById(R.id.expandableListView);
        // performItemClick takes a flat position. Position 0 is the Stores group, and position 2
        // expands the My account group.
        list.performItemClick(null, 0, 0);
        assertEquals(menuEvent("stores"), nextEvent());
        list.performItemClick(null, 2, 2);
        assertTrue(list.isGroupExpanded(2));
        assertTrue(((MenuModel) list.getExpandableListAdapter().getGroup(2)).isSelected);
        // Position 3 is the first child of the expanded My account group.
        list.performItemClick(null, 3, 0);
        assertEquals(menuEvent("MyProfilePage"), nextEvent());
        // While group 2 is expanded, its children sit before the later groups, so the tap at flat
        // position 10 expands group 4.
        list.performItemClick(null, 10, 4);
        assertTrue(list.isGroupExpanded(4));
        list.performItemClick(null, 11, 0);
        assertEquals(menuEvent("howitworksapp"), nextEvent());

        DrawerLayout drawer = store.findViewById(R.id.drawer_layout);
        // Opening and closing without animation runs the close handler at once; it collapses every
        // expanded group and clears the selection.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(4));
        assertFalse(((MenuModel) list.getExpandableListAdapter().getGroup(2)).isSelected);
    }

    @Test
    public void barButtonsOpenTheDrawerSendEventsAndAskBeforeLeaving() throws Exception {
        HomeActivity store = open(true);
        webView(store);
        DrawerLayout drawer = store.findViewById(R.id.drawer_layout);
        // The menu button opens the drawer; settle completes the slide that no drawn frame would.
        store.findViewById(R.id.imgMenu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        store.findViewById(R.id.img_nav_back).performClick();
        settle(drawer);
        // isDrawerVisible is false only once the drawer has slid fully out, not just started
        // closing.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        store.findViewById(R.id.imgHelp).performClick();
        assertEquals(menuEvent("howitworksapp"), nextEvent());
        store.findViewById(R.id.tvLogout).performClick();
        assertEquals(menuEvent("logout"), nextEvent());
        store.findViewById(R.id.imgHome).performClick();
        // Home asks for confirmation first; only the positive button sends the back event.
        dialog("Do you want to leave the store?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{\"event\":\"back\"}", nextEvent());
        // With no web history, the back key shows the same leave dialog.
        store.onBackPressed();
        dialog("Do you want to leave the store?");
    }

    @Test
    public void webBackAndForwardFollowTheHistoryAndCheckoutWaitsForTheLoader() throws Exception {
        HomeActivity store = open(false);
        MyCustomWebView webView = webView(store);
        View back = store.findViewById(R.id.imgNavToBack);
        View forward = store.findViewById(R.id.imgNavToForward);
        // At the start, the back button is not both enabled and fully opaque.
        assertFalse(back.isEnabled() && ((android.widget.ImageView) back).getImageAlpha() == 255);
        shadowOf(webView).setCanGoBack(true);
        // onPageFinished refreshes the history buttons: an enabled button gets alpha 255, a
        // disabled one 105.
        client(store).onPageFinished(webView, PAGE);
        assertTrue(back.isEnabled());
        assertEquals(255, ((android.widget.ImageView) back).getImageAlpha());
        assertFalse(forward.isEnabled());
        assertEquals(105, ((android.widget.ImageView) forward).getImageAlpha());
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // With history to go back to, the back key goes back in the web view instead of asking to
        // leave.
        store.onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        // Starting the cart URL shows the loader, and a checkout tap made while it shows evaluates
        // no checkoutButtonTapped.
        client(store).onPageStarted(webView, "https://shop.example/gp/aw/c?ref=cart", null);
        assertEquals(View.VISIBLE, store.findViewById(R.id.loading_layout).getVisibility());
        store.findViewById(R.id.imgBottom).performClick();
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("checkoutButtonTapped"));
        // A popup_cancel URL hides the loader, after which the tap evaluates the checkout call
        // with the stored language "en".
        client(store).shouldOverrideUrlLoading(webView, "https://shop.example/popup_cancel");
        assertEquals(View.GONE, store.findViewById(R.id.loading_layout).getVisibility());
        store.findViewById(R.id.llBottom).performClick();
        assertEquals("javascript:checkoutButtonTapped('en');", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void afterAPageLoadsTheUserTypeAndClientScriptAreInjectedAndTheCartLoaderHides() throws Exception {
        HomeActivity store = open(false);
        MyCustomWebView webView = webView(store);
        client(store).onPageFinished(webView, PAGE);
        String injected = shadowOf(webView).getLastLoadedUrl();
        // The script is injected as a javascript: URL that decodes base64 with atob('...'); adding
        // 6 skips the six characters of "atob('".
        int start = injected.indexOf("atob('") + 6;
        String base64 = injected.substring(start, injected.indexOf("')", start));
        String script = new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("localStorage.setItem('userType','member');"));

        String cart = "https://shop.example/gp/aw/c";
        // The load sets the shadow's last loaded URL to the cart page before its onPageStarted is
        // called.
        webView.loadUrl(cart);
        client(store).onPageStarted(webView, cart, null);
        View loader = store.findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // While the cart loader shows, the bottom bar is half transparent.
        assertEquals(0.5f, store.findViewById(R.id.llBottom).getAlpha(), 0f);
        Object htmlOut = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        // Calls the HTMLOUT interface by reflection, as the page's script would call it through
        // the bridge.
        htmlOut.getClass().getMethod("showHTML", String.class).invoke(htmlOut, "false");
        idle(0);
        // After showHTML("false"), the fetched client script is evaluated; its callback leads to
        // amazonInit 800 ms later.
        assertEquals(PageBridge.CLIENT_JS, shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        idle(800);
        assertEquals("javascript:amazonInit();", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        // Counted from amazonInit's callback, the loader still shows at 4000 ms and is gone by
        // 6000 ms, when the bar is opaque again.
        idle(4000);
        assertEquals(View.VISIBLE, loader.getVisibility());
        idle(2000);
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(1f, store.findViewById(R.id.llBottom).getAlpha(), 0f);
    }

    @Test
    public void linksSendTheirDataAndProductDetailsAreReadForEachProduct() throws Exception {
        HomeActivity store = open(false);
        MyCustomWebView webView = webView(store);
        // For a tordetia link, the screen consumes the URL and sends the text after "//" as the
        // event, base64-encoded.
        assertTrue(client(store).shouldOverrideUrlLoading(webView, "http://www.tordetia//{\"order\":\"7\"}"));
        String sent = nextEvent();
        assertEquals("{\"order\":\"7\"}", new String(Base64.decode(sent, Base64.DEFAULT), StandardCharsets.UTF_8));

        WebView asin = store.findViewById(R.id.webViewASIN);
        // The ASINs after "//" are split at commas and loaded one at a time into the second web
        // view, each after the amazonUrl prefix.
        assertTrue(client(store).shouldOverrideUrlLoading(webView, "http://www.tordetia_get_product_detail//A1,B2"));
        for (String[] product : new String[][]{{"A1", "[\"Books\",\"Novels\"]"}, {"B2", "[\"Toys\"]"}}) {
            assertEquals("https://products.example/dp/" + product[0], shadowOf(asin).getLastLoadedUrl());
            // For each product, the finished page gets the category script, then getElementFromJs
            // 500 ms after its callback. The returned array of names is joined with " > ", for
            // example ["Books","Novels"] becomes "Books > Novels".
            shadowOf(asin).getWebViewClient().onPageFinished(asin, shadowOf(asin).getLastLoadedUrl());
            assertEquals(PageBridge.CATEGORY_JS, shadowOf(asin).getLastEvaluatedJavascript());
            shadowOf(asin).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
            idle(500);
            assertEquals("javascript:getElementFromJs('android');", shadowOf(asin).getLastEvaluatedJavascript());
            shadowOf(asin).getLastEvaluatedJavascriptCallback().onReceiveValue(product[1]);
        }
        // Once every product has its categories, the list goes to the page in one call while the
        // loader shows.
        assertEquals("javascript:verifyProductFromNativeControl([{\"ASIN\":\"A1\",\"category\":[\"Books > Novels\"]}, "
                + "{\"ASIN\":\"B2\",\"category\":[\"Toys\"]}]);", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, store.findViewById(R.id.loading_layout).getVisibility());
        // The loader hides only when that call's callback returns.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals(View.GONE, store.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void paymentModeHasABackButtonLoadsThePageAndReportsTheOutcome() throws Exception {
        // Payment mode loads the page directly, with no script requests, hides the menu, shows a
        // back button and locks the drawer shut.
        HomeActivity store = page.openStore(PageBridge.storeOptions(server, true, true));
        MyCustomWebView webView = webView(store);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, server.getRequestCount());
        assertEquals(View.GONE, store.findViewById(R.id.imgMenu).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.rlDown).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.imgBack).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) store.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        // A URL that starts with _strUrlCheckSum sends payment_success, with each query parameter
        // as a field. One that starts with _strUrlCancel sends payment_cancel.
        assertTrue(client(store).shouldOverrideUrlLoading(webView, "https://pay.example/checksum?order=7&status=ok"));
        JSONObject success = new JSONObject(nextEvent());
        assertEquals("payment_success", success.getString("event"));
        assertEquals("7", success.getString("order"));
        assertEquals("ok", success.getString("status"));
        assertTrue(client(store).shouldOverrideUrlLoading(webView, "https://pay.example/cancel?order=7"));
        JSONObject cancel = new JSONObject(nextEvent());
        assertEquals("payment_cancel", cancel.getString("event"));
        assertEquals("7", cancel.getString("order"));

        // onCreateWindow builds a child MyCustomWebView inside the main web view and hands it back
        // through the message's transport.
        Message message = Message.obtain(new android.os.Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        message.obj = transport;
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        assertEquals(1, webView.getChildCount());
        assertEquals(webView.getChildAt(0), transport.getWebView());
        assertTrue(transport.getWebView() instanceof MyCustomWebView);
    }

    /** Records the POST that the platform's WebView would send. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void aStripePaymentPostsThePayloadFields() throws Exception {
        // The payload's fields are form-encoded in UTF-8. In the name, é becomes %C3%A9, a space
        // becomes +, & becomes %26, = becomes %3D and + becomes %2B, and an & follows every pair.
        JSONObject options = PageBridge.storeOptions(server, true, true).put("_isStripePayment", "yes")
                .put("_payload", "{\"amount\":\"12\",\"currency\":\"eur\",\"name\":\"Zoé & Co=1+1\"}");
        HomeActivity store = page.openStore(options);
        MyCustomWebView webView = store.findViewById(R.id.webView);
        PostRecordingWebView posted = Shadow.extract(webView);
        assertEquals(PAGE, posted.postedUrl);
        assertEquals("amount=12&currency=eur&name=Zo%C3%A9+%26+Co%3D1%2B1&", posted.postedData);
        // A Stripe payment posts the page instead of loading it by URL.
        assertNull(posted.getLastLoadedUrl());

        // Once the page has loaded, the scripts are fetched and the payment is not posted again.
        posted.postedUrl = null;
        WebViewClient client = posted.getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        // The bottom bar returns to alpha 1 once the loader hides, so this waits for the end of
        // the post-load steps.
        for (int i = 0; i < 2000 && store.findViewById(R.id.llBottom).getAlpha() < 1f; i++) page.pump();
        assertEquals(2, server.getRequestCount());
        assertNull(posted.postedUrl);
    }

    @Test
    public void thePagesAlertAndConfirmAreShownAsDialogs() throws Exception {
        HomeActivity store = open(false);
        WebChromeClient chrome = shadowOf(webView(store)).getWebChromeClient();
        List<Boolean> confirmed = new ArrayList<>();
        // Only confirmed results reach this receiver here, so the list holds the alert's OK and
        // the second confirm's OK. The refused confirm is checked through the shadow's
        // wasCancelled.
        JsResult.ResultReceiver receiver = result -> confirmed.add(result.getResult());
        chrome.onJsAlert(webView(store), PAGE, "Saved", new JsResult(receiver));
        dialog("Saved").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        JsResult refused = new JsResult(receiver);
        chrome.onJsConfirm(webView(store), PAGE, "Remove?", refused);
        dialog("Remove?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(shadowOf(refused).wasCancelled());
        chrome.onJsConfirm(webView(store), PAGE, "Remove?", new JsResult(receiver));
        dialog("Remove?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList(true, true), confirmed);
        assertEquals(View.VISIBLE, store.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aLoaderStillShownAfter20sClosesTheScreenAndAnswersWithTheLastEvent() throws Exception {
        HomeActivity store = open(false);
        MyCustomWebView webView = webView(store);
        store.findViewById(R.id.imgHelp).performClick();
        // The help tap gives a known last event, which the timeout sends again.
        String last = nextEvent();
        client(store).onPageStarted(webView, "https://shop.example/gp/aw/c", null);
        // Shown again, the loader counts its 20 s afresh.
        idle(10000);
        // Showing the loader again restarts its 20 s count. The screen therefore finishes 20 s
        // after this call, not 20 s after the first one.
        client(store).onPageStarted(webView, "https://shop.example/gp/aw/c", null);
        idle(19000);
        assertFalse(store.isFinishing());
        idle(1000);
        assertTrue(store.isFinishing());
        assertEquals(last, nextEvent());
    }

    @Test
    public void theScreenTakesTheChosenLanguageAndClearsCookiesWhenAsked() throws Exception {
        // Started directly, before any openWebView call has stored a language, the screen comes up
        // in "fr".
        Intent direct = new Intent(page.activity, HomeActivity.class)
                .putExtra("data", PageBridge.storeOptions(server, false, false).toString());
        HomeActivity unset = Robolectric.buildActivity(HomeActivity.class, direct).setup().get();
        assertEquals("fr", unset.getResources().getConfiguration().getLocales().get(0).getLanguage());
        CookieManager.getInstance().setCookie(PAGE, "session=1");
        // "_shouldClearLocalStorage" set to "yes" removes the cookie stored just before, and "de"
        // sets the screen's locale.
        HomeActivity store = page.openStore(PageBridge.storeOptions(server, false, false)
                .put("_selectedLanguage", "de").put("_shouldClearLocalStorage", "yes"));
        assertEquals("de", store.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
    }
}
