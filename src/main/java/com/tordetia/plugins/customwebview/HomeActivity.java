/*
 * Hosts a shop page in a main WebView and reports what happens there as events handed to
 * nativeWebView.sendEvent, while a hidden helper WebView (webViewASIN) loads product pages one by
 * one to read their category paths. Its setup comes from the JSON in the launch intent's "data"
 * extra. In payment mode that page is opened at once; otherwise callClientJSApi fetches clientJs,
 * then callDownloadCategoryJSApi fetches categoryJs, and only then does loadUrlFirstTime open it.
 * When a main page finishes and clientJs is known, a probe script asks HTMLOUT.showHTML whether
 * amazonInit exists, and a "false" answer leads to injectClientJS and a chain of timed checks that
 * hide the loader and re-enable checkout. Fields such as count, jsonArray, list,
 * shouldLoadProductInfo and didPopupCancel carry state between these asynchronous callbacks.
 */
package com.tordetia.plugins.customwebview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teldavo.apicall.request.HttpUrlApiHelper;
import com.teldavo.apicall.request.HttpUrlApiRequest;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;
import com.teldavo.apicall.utils.WSResponse;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the navigation view's item listener and as the one click handler for its own
 * buttons; each route ends in a drawer change, a WebView history move, a page JavaScript call or
 * an event for nativeWebView.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Thin bar fed by onProgressChanged through showSmallLoading; it is hidden once progress
     * reaches 100.
     */
    private ProgressBar progressBar;
    /**
     * didPopupCancel is reset at every page start and set only when that URL contains
     * "popup_cancel". shouldLoadProductInfo is set by cart URLs that carry a PRODUCT_INFO_LOADING
     * marker and cleared by hideLoading. The timed checks after amazonInit read both.
     */
    private boolean didPopupCancel, shouldLoadProductInfo;

    /**
     * Full-screen loader; while it is visible the checkout tap is ignored, and the 20 s timer
     * closes the screen if it is still up.
     */
    private View loading_layout;
    /**
     * At most one timer is kept, because checkLoaderTime cancels the previous one before it starts
     * another.
     */
    private CountDownTimer loaderTimer;
    /**
     * Together with isForPayment set to "yes", a value of "yes" makes loadUrlFirstTime POST
     * paymentPayload as form fields instead of doing a plain load.
     */
    private String isStripePayment = "";
    /**
     * JSON object text taken from "_payload"; each of its keys becomes one form field in
     * loadUrlFirstTime.
     */
    private String paymentPayload;
    /**
     * Helper view for category reading. It blocks images, answers CSS requests with an empty body
     * and refuses page-started navigation, so only loadUrl calls from this class move it.
     */
    private WebView webViewASIN;
    /**
     * Product identifiers from the last product-detail link; count indexes into this array while
     * the scan runs.
     */
    private JSONArray jsonArray;
    /**
     * Most recent {ASIN, category} object; the same object is also appended to list.
     */
    private JSONObject categories;

    private TextView tvCheckoutLeft, tvCheckoutRight;

    /**
     * Script text from CP_JS_URL. It stays empty until callClientJSApi succeeds, and
     * onPageFinished fetches it again for as long as it stays empty.
     */
    private String clientJs = "";
    /**
     * Script text from FETCH_CATEGORY_URL, run in webViewASIN before every category read.
     */
    private String categoryJs = "";

    /**
     * noOfProducts is the size of the current scan. count is the index of the product being read,
     * and it goes back to 0 after the last product is sent.
     */
    private int noOfProducts = 0, count = 0;

    /**
     * Collects one category object per product, in scan order; it is sent to the page as one array
     * and then cleared.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Adapter over headerList and childList; any change to isSelected needs notifyDataSetChanged
     * before the rows redraw.
     */
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    /**
     * Group rows in display order. The click listeners look rows up by groupPosition, so this
     * order must match the adapter's groups.
     */
    List<MenuModel> headerList = new ArrayList<>();
    /**
     * Maps each group to its child rows, or to null for a group without children; the child-click
     * listener checks for that null.
     */
    HashMap<MenuModel, List<MenuModel>> childList = new HashMap<>();

    private String BASE_URL = "https://www.storeapp.example";

    /**
     * A cart URL that contains either marker sets shouldLoadProductInfo, which keeps the loader up
     * past the timed checks until hideLoading clears the flag.
     */
    public String PRODUCT_INFO_LOADING1 = "ref=mw_dp_buy_crt";
    public String PRODUCT_INFO_LOADING2 = "ref=aw_m_crc_";

    /**
     * Link prefix the page navigates to when it wants categories read. For a link made of this
     * prefix plus "A1,B2", split("//") gives the scheme part, the host part and "A1,B2".
     */
    private String PRODUCT_DETAIL = "http://www.tordetia_get_product_detail//";

    /**
     * Instance initializers run before onCreate, so these hold the defaults from the getter
     * methods until getData overrides them from the intent JSON.
     */
    private String AMAZON_SITE_URL = getAmazonUrl();
    private String SHOPPING_CART_REDIRECTION = getShoppingCartRedirection();
    /**
     * getCpJSUrl and getFetchCategoryUrl read BASE_URL, so BASE_URL must stay declared above these
     * lines; if it came later it would still be null when they run.
     */
    private String CP_JS_URL = getCpJSUrl();
    private String FETCH_CATEGORY_URL = getFetchCategoryUrl();

    /**
     * Raw JSON from the intent's "data" extra. If the extra is missing it stays "", new
     * JSONObject("") throws, and getData's catch skips all of the setup.
     */
    private String data = "";
    /**
     * Receives every outgoing event. sendEvent replaces it with a fresh instance before each menu
     * event.
     */
    private CustomWebViewPlugin nativeWebView;
    /**
     * Value of "_sMessage"; loadUrlFirstTime either loads this URL or posts the payment form to
     * it.
     */
    private String initialPageUrl;
    /**
     * "yes" clears cookies in onCreate and once more after the first script injection, after which
     * it is set to "no".
     */
    private String shouldClearLocalStorage = "";
    private MyCustomWebView webView;
    private ImageView imgMenu, imageView, imgBack, imgNavBack;
    private ImageView imgBackward, imgForward, imgNavToBack, imgNavToForward;
    private TextView txtStoreName;
    private Button btnHome, btnHelp, imgBottom;
    private AppCompatTextView tvLogout;

    private LinearLayout llBottom;

    private DrawerLayout drawer;
    private RelativeLayout rlDown;

    /**
     * These flags come from the intent JSON and are each compared to "yes" without regard to case.
     */
    private String isLoggedUser = "";
    private String userName = "";
    private String userType = "";
    private String isLoggedInWithFacebook = "";
    private String isForPayment = "";
    /**
     * checksumUrl and paymentCancelUrl are substrings. In payment mode, a navigation whose URL
     * contains one of them is turned into a payment_success or payment_cancel event.
     */
    private String checksumUrl = "";
    private String paymentCancelUrl = "";
    /**
     * Set in attachBaseContext, which runs before onCreate, and passed to the page's
     * checkoutButtonTapped.
     */
    private String currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the entry animation; onPause sets the opposite pair.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        setContentView(R.layout.activity_home);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        nativeWebView = new CustomWebViewPlugin();

        imgMenu = findViewById(R.id.imgMenu);
        imgNavToBack = findViewById(R.id.imgNavToBack);
        imgNavToForward = findViewById(R.id.imgNavToForward);
        imgBack = findViewById(R.id.imgBack);
        webView = findViewById(R.id.webView);
        // HTMLOUT is registered before any page loads, so the probe script that onPageFinished
        // injects can call HTMLOUT.showHTML.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        webViewASIN = findViewById(R.id.webViewASIN);
        llBottom = findViewById(R.id.llBottom);
        imgBottom = findViewById(R.id.imgBottom);
        btnHome = findViewById(R.id.imgHome);
        btnHelp = findViewById(R.id.imgHelp);
        tvCheckoutLeft = findViewById(R.id.tvCheckoutLeft);
        tvCheckoutRight = findViewById(R.id.tvCheckoutRight);
        TextView tvUserName = findViewById(R.id.txtUserName);
        imgNavBack = findViewById(R.id.img_nav_back);
        imageView = new ImageView(this);
        drawer = findViewById(R.id.drawer_layout);
        rlDown = findViewById(R.id.rlDown);
        progressBar = findViewById(R.id.progressBar);
        tvLogout = findViewById(R.id.tvLogout);
        txtStoreName = findViewById(R.id.txtStoreName);
        loading_layout = findViewById(R.id.loading_layout);

        expandableListView = findViewById(R.id.expandableListView);
        // getData must run here: it needs the views found above, and it fills isLoggedUser and
        // userName, which prepareMenuData and the greeting below read.
        getData(getIntent());
        prepareMenuData();
        populateExpandableList();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The greeting and the logout entry appear only when a user name came in the intent.
        if (!TextUtils.isEmpty(userName)) {
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText("Hi, " + userName);
            tvLogout.setVisibility(View.VISIBLE);
        } else {
            tvUserName.setVisibility(View.GONE);
            tvLogout.setVisibility(View.GONE);
        }

        clickListener();

        // Both arrows start greyed out, at alpha 105 of 255, until enableForwardBackword runs
        // after the first finished page.
        imgNavToForward.setColorFilter(getDisableColor());
        imgNavToBack.setColorFilter(getDisableColor());

        imgNavToForward.setImageAlpha(105);
        imgNavToBack.setImageAlpha(105);

        // The helper view sends a desktop browser user agent and loads no images; its pages are
        // only read by script, never shown to the user.
        webViewASIN.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36");
        webViewASIN.getSettings().setJavaScriptEnabled(true);
        webViewASIN.getSettings().setBlockNetworkImage(true);
        webViewASIN.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webViewASIN.getSettings().setUseWideViewPort(true);

        webViewASIN.setWebChromeClient(new WebChromeClient());

        webViewASIN.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Each finished product page starts a category read. readProductCategories then
                // loads the next product page, and that load comes back here, which forms the scan
                // loop.
                readProductCategories();
            }

            // Stylesheets are not needed to read product categories, so they are skipped
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.contains(".css")) {
                    Log.e("Exclude CSS", url);
                    // A response whose data stream is null hands the page an empty stylesheet
                    // instead of fetching the real one.
                    return new WebResourceResponse("text/css", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains(".css")) {
                    Log.e("Exclude CSS", url);

                    return new WebResourceResponse("text/css", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true cancels every navigation the product page starts by itself.
                return true;
            }
        });

        // Payment mode loads the page right away; otherwise the script chain runs first and ends
        // in loadUrlFirstTime.
        if (!TextUtils.isEmpty(isForPayment) && isForPayment.equalsIgnoreCase("yes")) {
            loadUrlFirstTime();
        } else {
            callClientJSApi();

        }

        if (shouldClearLocalStorage.equalsIgnoreCase("yes")) {
            // clearHistory removes only the WebView cookies.
            clearHistory(this);
        }

    }

    /**
     * Builds the drawer rows: Stores, Stores listing, then Login/Register for guests or My account
     * with six children plus Manage order for users, then Help center with five children and
     * Change language, with Notifications added for users. A guest gets 5 groups and a logged-in
     * user gets 7.
     */
    private void prepareMenuData() {
        MenuModel menuModel = new MenuModel(getString(R.string.stores), R.drawable.ic_store, true, false);
        headerList.add(menuModel);

        // A null child list marks a group that opens a page directly instead of expanding.
        childList.put(menuModel, null);

        MenuModel menuModel2 = new MenuModel(getString(R.string.stores_listing), R.drawable.ic_stores_listing, true, false);
        headerList.add(menuModel2);

        childList.put(menuModel2, null);

        if (!isLoggedUser.equalsIgnoreCase("yes")) {
            MenuModel menuModel4 = new MenuModel(getString(R.string.login_register), R.drawable.ic_login, true, false);

            headerList.add(menuModel4);

            childList.put(menuModel4, null);
        } else {

            MenuModel menuModel3 = new MenuModel(getString(R.string.my_account), R.drawable.ic_user, true, true);
            headerList.add(menuModel3);

            List<MenuModel> childModelsList = new ArrayList<>();
            MenuModel childModel = new MenuModel(getString(R.string.my_details), R.drawable.ic_user, false, false);
            childModelsList.add(childModel);

            childModel = new MenuModel(getString(R.string.delivery_address), R.drawable.ic_manage_address, false, false);
            childModelsList.add(childModel);

            childModel = new MenuModel(getString(R.string.change_password), R.drawable.ic_change_password, false, false);
            childModelsList.add(childModel);

            childModel = new MenuModel(getString(R.string.change_number), R.drawable.ic_phone, false, false);
            childModelsList.add(childModel);

            childModel = new MenuModel(getString(R.string.account_balance), R.drawable.ic_wallet, false, false);
            childModelsList.add(childModel);

            childModel = new MenuModel(getString(R.string.manage_invite), R.drawable.ic_manage_order, false, false);
            childModelsList.add(childModel);

            childList.put(menuModel3, childModelsList);

            MenuModel menuModel4 = new MenuModel(getString(R.string.manage_order), R.drawable.ic_manage_order, true, false);
            headerList.add(menuModel4);

            childList.put(menuModel4, null);
        }

        MenuModel menuModel5 = new MenuModel(getString(R.string.help_center), R.drawable.ic_contact, true, true);
        headerList.add(menuModel5);

        List<MenuModel> childModelsList1 = new ArrayList<>();
        MenuModel childModel1 = new MenuModel(getString(R.string.how_it_works), R.drawable.ic_settings, false, false);
        childModelsList1.add(childModel1);

        childModel1 = new MenuModel(getString(R.string.faq), R.drawable.ic_faq, false, false);
        childModelsList1.add(childModel1);

        childModel1 = new MenuModel(getString(R.string.terms_and_conditions), R.drawable.ic_terms, false, false);
        childModelsList1.add(childModel1);

        childModel1 = new MenuModel(getString(R.string.privacy_policy), R.drawable.ic_privacy, false, false);
        childModelsList1.add(childModel1);

        childModel1 = new MenuModel(getString(R.string.contact_us), R.drawable.ic_contact, false, false);
        childModelsList1.add(childModel1);

        childList.put(menuModel5, childModelsList1);

        MenuModel menuModel6 = new MenuModel(getString(R.string.change_language), R.drawable.ic_web, true, false);
        headerList.add(menuModel6);

        childList.put(menuModel6, null);

        if (isLoggedUser.equalsIgnoreCase("yes")) {

            MenuModel menuModel7 = new MenuModel(getString(R.string.notification_list), R.drawable.black_bubble_speech, true, false);
            headerList.add(menuModel7);

            childList.put(menuModel7, null);
        }

    }

    /**
     * Group clicks are turned into event names by comparing the row text with string resources.
     * Returning false from both listeners keeps the list's own expand and collapse behaviour.
     */
    private void populateExpandableList() {

        expandableListAdapter = new ExpandableListAdapter(this, headerList, childList);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {

            // Rows are matched by their shown text against the same resources prepareMenuData
            // used, so those labels must stay distinct.
            if (headerList.get(groupPosition).isGroup) {
                if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.stores))) {
                    sendEvent("stores");

                } else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.stores_listing))) {
                    sendEvent("StoresListingPage");

                } else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.login_register))) {

                    sendEvent("login");

                } else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.manage_order))) {

                    sendEvent("ManageOrderPage");

                } else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.change_language))) {

                    sendEvent("ChangeLanguagePage");

                } else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.notification_list))) {

                    sendEvent("NotificationsPage");

                }else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.my_account))) {
                    // The listener runs before the list expands or collapses the group. A
                    // collapsed group therefore reads false here and is marked selected as it
                    // opens.
                    headerList.get(groupPosition).isSelected = !expandableListView.isGroupExpanded(groupPosition); // toggle the state
                    expandableListAdapter.notifyDataSetChanged();

                }else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.help_center))) {
                    headerList.get(groupPosition).isSelected = !expandableListView.isGroupExpanded(groupPosition); // toggle the state
                    expandableListAdapter.notifyDataSetChanged();

                }else if (headerList.get(groupPosition).menuName.equalsIgnoreCase(getString(R.string.contact_us))) {

                    sendEvent("ContactUsPage");

                }
            }
            return false;
        });

        // Only My account and Help center have children; the null check skips groups without
        // children.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (childList.get(headerList.get(groupPosition)) != null) {
                MenuModel model = childList.get(headerList.get(groupPosition)).get(childPosition);

                if (model.menuName.equalsIgnoreCase(getString(R.string.my_details))) {

                    sendEvent("MyProfilePage");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.delivery_address))) {

                    sendEvent("ManageAddressPage");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.change_password))) {

                    sendEvent("ChangePasswordPage");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.change_number))) {

                    sendEvent("ChangePhoneNumberPage");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.account_balance))) {

                    sendEvent("AccountBalancePage");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.manage_invite))) {

                    sendEvent("ManageInvitePage");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.how_it_works))) {

                    sendEvent("howitworksapp");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.faq))) {

                    sendEvent("faqapp");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.terms_and_conditions))) {

                    sendEvent("termsandpolicyapp");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.privacy_policy))) {

                    sendEvent("privacypolicyapp");

                } else if (model.menuName.equalsIgnoreCase(getString(R.string.contact_us))) {

                    sendEvent("ContactUsPage");

                }
            }
            return false;
        });

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // Closing the drawer collapses every group and clears isSelected, so the drawer always
            // reopens fully folded.
            @Override
            public void onDrawerClosed(View drawerView) {
                for (int i = 0; i < expandableListView.getCount(); i++) {
                    headerList.get(i).isSelected = false;
                    expandableListView.collapseGroup(i);
                }

                expandableListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * progress is 0 to 100 from onProgressChanged. At 45 the bar is shown at 45; at 100 or more it
     * is hidden.
     */
    private void showSmallLoading(int progress) {
        progressBar.setProgress(progress);

        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader is never shown in payment mode. Each call restarts the 20 s timer, so the limit
     * counts from the latest call.
     */
    private void showLoading() {
        if (!isForPayment.equalsIgnoreCase("yes")) {
            loading_layout.setVisibility(View.VISIBLE);
            checkLoaderTime();
        }

    }

    // Closes the screen and refreshes the app if the loader is still shown 20 seconds after it
    // was last shown; an earlier timer is cancelled
    private void checkLoaderTime() {
        if (loaderTimer != null) {
            loaderTimer.cancel();
        }
        // 20000 ms in total; the 1000 ms ticks do nothing. onFinish acts only if the loader is
        // still visible; it then hides it, closes the activity and calls nativeWebView.refreshApp.
        loaderTimer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (loading_layout.getVisibility() == View.VISIBLE) {
                    hideLoading();
                    finish();
                    nativeWebView.refreshApp();
                }

            }
        }.start();
    }

    /**
     * Clearing shouldLoadProductInfo lets the last timed check after amazonInit finish normally.
     * The timer is not cancelled here, but its onFinish sees the hidden loader and does nothing.
     */
    private void hideLoading() {
        shouldLoadProductInfo = false;
        loading_layout.setVisibility(View.GONE);
        enableCheckout(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the "lang" preference, "fr" if unset, and wraps the base context with it through
        // MyContextWrapper before any view is created.
        currentLanguage = SharedPrefrenceUtil.getPrefrence(newBase, "lang", "fr");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, currentLanguage));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * One onClick handles every listed view and tells them apart by view id.
     */
    private void clickListener() {

        imgMenu.setOnClickListener(this);
        imgNavToBack.setOnClickListener(this);
        imgNavToForward.setOnClickListener(this);
        llBottom.setOnClickListener(this);
        imgBottom.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imageView.setOnClickListener(this);
        imgNavBack.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        hideLoading();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {

                backAlert();

            }

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A fresh CustomWebViewPlugin is created for each menu event. For "faqapp" the payload is
     * {"event":"app-current-menu-item","data":{"currMenuItem":"faqapp"}}.
     */
    private void sendEvent(String menuItem) {
        nativeWebView = new CustomWebViewPlugin();
        nativeWebView.sendEvent(prepareDataJson(menuItem), this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgMenu) {
            drawer.openDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.img_nav_back) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.imgNavToBack) {
            // Arrow taps hide the loader before moving, so it does not stay up over the page being
            // returned to.
            if (webView.canGoBack()) {

                hideLoading();
                webView.goBack();
            }
        } else if (v.getId() == R.id.imgNavToForward) {
            if (webView.canGoForward()) {

                hideLoading();
                webView.goForward();
            }

        } else if (v.getId() == R.id.llBottom || v.getId() == R.id.imgBottom) {

            // Checkout is ignored while the loader shows. Otherwise it calls the page function
            // with the language, for example checkoutButtonTapped('fr').
            if (loading_layout.getVisibility() != View.VISIBLE) {
                webView.evaluateJavascript("javascript:checkoutButtonTapped('" + currentLanguage + "');", null);
            }
        } else if (v.getId() == R.id.imgBack) {

            backAlert();
        } else if (v.getId() == R.id.tvLogout) {
            sendEvent("logout");
        } else if (v.getId() == R.id.imgHome) {

            // The home and back icons both ask for confirmation before sending the back event.
            backAlert();
        } else if (v.getId() == R.id.imgHelp) {

            sendEvent("howitworksapp");
        }

    }

    /**
     * Optional keys use optString with defaults. Required keys use getString, which throws when a
     * key is missing. The WebView clients are installed before the required keys are read, so a
     * missing key still leaves them in place but skips the remaining fields and forPayment.
     */
    private void getData(Intent intent) {
        if (intent != null && intent.hasExtra("data")) {
            data = getIntent().getStringExtra("data");
        }

        try {
            JSONObject json = new JSONObject(data);
            initialPageUrl = json.optString("_sMessage", "");
            shouldClearLocalStorage = json.optString("_shouldClearLocalStorage", "");
            // Each of these four keys may override the default from its getter; an absent key
            // keeps the default.
            AMAZON_SITE_URL = json.optString("amazonUrl", getAmazonUrl());
            txtStoreName.setText("StoreApp");

            SHOPPING_CART_REDIRECTION = json.optString("shoppingCartRedirection", getShoppingCartRedirection());
            CP_JS_URL = json.optString("cpJsUrl", getCpJSUrl());
            FETCH_CATEGORY_URL = json.optString("fetchCategoryUrl", getFetchCategoryUrl());

            // Chrome client for the main view: pop-up windows, load progress, and native dialogs
            // for the page's alert and confirm.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                    WebView newWebView = new MyCustomWebView(HomeActivity.this);
                    newWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    newWebView.getSettings().setJavaScriptEnabled(true);
                    newWebView.getSettings().setSupportZoom(true);
                    newWebView.getSettings().setBuiltInZoomControls(true);
                    newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                    // view is the main WebView here, so the pop-up is added as its child and
                    // covers it at full size.
                    view.addView(newWebView);
                    newWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Links inside the pop-up load in the pop-up itself rather than in the
                            // system browser.
                            view.loadUrl(url);
                            return true;
                        }


                    });
                    newWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView window) {
                            super.onCloseWindow(window);
                            // When the pop-up closes it is removed from the main view it was added
                            // to.
                            webView.removeView(window);
                        }
                    });
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    webView.removeView(window);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    showSmallLoading(newProgress);
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    hideLoading();
                    jsAlert(message, result);
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    hideLoading();
                    jsConfirm(message, result);
                    return true;
                }

                private void jsAlert(String alertText, final JsResult result) {
                    hideLoading();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(alertText)
                            .setPositiveButton("OK", (dialog, which) -> result.confirm())
                            .setCancelable(false).create().show();

                }

                private void jsConfirm(String confirmText, final JsResult result) {
                    hideLoading();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(confirmText)
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                showLoading();
                                result.confirm();
                            })
                            .setCancelable(false)
                            .create()
                            .show();

                }

            });

            // Navigation rules for the main view, checked in this order: checkout is disabled,
            // cart URLs show the loader, popup_cancel is swallowed, the payment URLs, the app's
            // link prefix, product-detail links; anything else loads normally.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    enableCheckout(false);
                    Log.d("Data-url", "shouldOverrideUrlLoading URL THAT IS CALLED >>> " + url);

                    if (url.contains(SHOPPING_CART_REDIRECTION)) {
                        showLoading();
                        if (url.contains(PRODUCT_INFO_LOADING1) || url.contains(PRODUCT_INFO_LOADING2)) {
                            shouldLoadProductInfo = true;
                        }
                    }

                    // A popup_cancel URL is never loaded. It only clears the loader and restores
                    // the checkout button.
                    if (url.contains("popup_cancel")) {
                        hideLoading();
                        enableCheckout(true);
                        imgBottom.setClickable(true);
                        return true;
                    }

                    // The success URL is checked before the cancel URL, so a URL containing both
                    // is reported as success. Query parameters are copied: "?order=12&st=ok" gives
                    // {"event":"payment_success","order":"12","st":"ok"}.
                    if (url.contains(checksumUrl) && isForPayment.equalsIgnoreCase("yes")) {
                        JSONObject sendJson = new JSONObject();

                        try {
                            sendJson.put("event", "payment_success");

                            Uri uri = Uri.parse(url);
                            Set<String> names = uri.getQueryParameterNames();
                            for (String name : names) {
                                sendJson.put(name, uri.getQueryParameter(name));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The event is sent from finally, so it still goes out when a put
                            // fails, carrying the fields added so far.
                            nativeWebView.sendEvent(sendJson.toString(), HomeActivity.this);
                        }

                        return true;
                    }

                    if (url.contains(paymentCancelUrl) && isForPayment.equalsIgnoreCase("yes")) {
                        JSONObject sendJson = new JSONObject();

                        try {
                            sendJson.put("event", "payment_cancel");

                            Uri uri = Uri.parse(url);
                            Set<String> names = uri.getQueryParameterNames();
                            for (String name : names) {
                                sendJson.put(name, uri.getQueryParameter(name));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            nativeWebView.sendEvent(sendJson.toString(), HomeActivity.this);
                        }

                        return true;
                    }

                    // App link: the payload after the prefix is decoded, its first character is
                    // dropped, and the rest is sent Base64-encoded; the navigation itself is
                    // cancelled.
                    if (url.contains("http://www.tordetia/")) {

                        try {
                            // A lone % that is not followed by two hex digits is turned into %25,
                            // so URLDecoder does not throw on it: "50% off" becomes "50%25 off"
                            // and decodes back to "50% off". URLDecoder also turns each + into a
                            // space.
                            String escapedQuery = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                            String decodeValue = URLDecoder.decode(escapedQuery, "UTF-8");
                            String linkPrefix = "http://www.tordetia/";
                            String[] decodeValueArray = decodeValue.split(linkPrefix);
                            String data = decodeValueArray[1].substring(1);

                            // Base64.DEFAULT adds line breaks to long output, so the receiver has
                            // to accept a wrapped string.
                            String encodeValue = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                            nativeWebView.sendEvent(encodeValue, HomeActivity.this);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        return true;
                    } else if (url.contains(PRODUCT_DETAIL)) {

                        // Starts a category scan. The loader stays up until readProductCategories
                        // sends the results or the 20 s timer runs out.
                        showLoading();

                        try {

                            String[] urlParts = url.split("//");
                            String asinList = urlParts[2];
                            String[] asinArray = asinList.split(",");

                            // Each identifier becomes one array element; noOfProducts is the count
                            // the scan stops at.
                            jsonArray = new JSONArray(asinArray);
                            noOfProducts = jsonArray.length();

                            // Loads the product page for the current index; the helper view's
                            // onPageFinished takes over from here.
                            webViewASIN.loadUrl(AMAZON_SITE_URL + jsonArray.get(count).toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return true;

                    }

                    // false lets the main view load the URL itself.
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.d("Data-url", "onPageStarted URL THAT IS CALLED >>> " + url);

                    // Reset on every page, so only the latest page decides whether the timed
                    // checks treat it as a cancelled pop-up.
                    didPopupCancel = false;

                    super.onPageStarted(view, url, favicon);

                    if (url.contains("popup_cancel")) {
                        didPopupCancel = true;
                        hideLoading();
                        enableCheckout(true);
                        imgBottom.setClickable(true);
                    }

                    Log.d("Url", "ON Page started : " + url);
                    // This runs after the popup_cancel branch, so even that page ends with
                    // checkout disabled until a later hideLoading or enableCheckout(true).
                    enableCheckout(false);

                    if (!TextUtils.isEmpty(SHOPPING_CART_REDIRECTION) && url.contains(SHOPPING_CART_REDIRECTION)) {
                        showLoading();
                        if (url.contains(PRODUCT_INFO_LOADING1) || url.contains(PRODUCT_INFO_LOADING2)) {
                            shouldLoadProductInfo = true;
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("Data-url", "onReceivedError URL THAT IS CALLED >>> " + description + " " + failingUrl);
                    // On a load error the checkout button is restored; the loader is left as it
                    // is.
                    enableCheckout(true);
                    super.onReceivedError(view, errorCode, description, failingUrl);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("Data-url", "onPageFinished URL THAT IS CALLED >>> " + url);
                    // The arrows are refreshed after every finished page so they follow the
                    // history.
                    enableForwardBackword(view);

                    // Nothing is injected when CP_JS_URL is empty. While clientJs is still empty,
                    // the chain is started again; outside payment mode that chain ends by
                    // reloading initialPageUrl.
                    if (!TextUtils.isEmpty(CP_JS_URL)) {

                        if (TextUtils.isEmpty(clientJs)) {
                            callClientJSApi();
                        } else {
                            // Stores the user type and reports through HTMLOUT whether amazonInit is already defined
                            StringBuilder builder = new StringBuilder();
                            builder.append("function test(){\n");

                            builder.append(" localStorage.setItem(");
                            builder.append("'userType',");

                            // With userType "pro" the script stores 'pro' under 'userType'; a null
                            // or empty value stores ''.
                            if (userType != null && userType.length() != 0) {
                                builder.append("'" + userType + "'");
                            } else {
                                builder.append("''");
                            }

                            builder.append(");\n");
                            builder.append("  if (typeof amazonInit == 'function') { \n");
                            builder.append("HTMLOUT.showHTML(\"true\");\n");
                            builder.append("    } else {\nHTMLOUT.showHTML(\"false\");\n    }\n }\ntest();");

                            // NO_WRAP keeps the encoded script on one line so it fits inside the
                            // single-quoted atob argument. Base64 also keeps the script's quotes
                            // and newlines from breaking the wrapper below.
                            String base64 = Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);

                            String callback = "javascript:"
                                    + "(function() {"
                                    + "var parent = document.getElementsByTagName('head').item(0);"
                                    + "var script = document.createElement('script');"
                                    + "script.type = 'text/javascript';"
                                    + "script.innerHTML = window.atob('" + base64 + "');"
                                    + "parent.appendChild(script)" + "})()";

                            // Loading a javascript: URL runs the wrapper in the current page, and
                            // the wrapper appends the decoded script to the head.
                            webView.loadUrl(callback);
                        }
                    }

                    super.onPageFinished(view, url);
                }

            });

            webView.getSettings().setJavaScriptEnabled(true);

            // Required keys: the first missing one throws, so later keys and forPayment are
            // skipped.
            isLoggedUser = json.getString("_isLoggedUser");
            userName = json.getString("_userName");
            userType = json.getString("_userType");
            isLoggedInWithFacebook = json.getString("_isLoggedInWithFacebook");
            isForPayment = json.getString("_isForPayment");
            isStripePayment = json.getString("_isStripePayment");
            paymentPayload = json.getString("_payload");
            checksumUrl = json.getString("_strUrlCheckSum");
            paymentCancelUrl = json.getString("_strUrlCancel");

            // Multiple windows are enabled only in payment mode, so onCreateWindow can fire only
            // there.
            if (isForPayment.equalsIgnoreCase("yes")) {
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            } else {
                webView.getSettings().setSupportMultipleWindows(false);
            }

            // Applies the payment or shop layout once the flags are known.
            forPayment();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole stream as UTF-8 in 4096-char chunks until read returns -1; the stream is not
     * closed here.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    /**
     * Reads the asset with a single read into a buffer sized by available() and runs the text in
     * the main page.
     */
    private void injectCpDateSnippet() {
        try {
            InputStream stream = getAssets().open("CpDateSnippet.js");

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();

            String JSFunction = new String(buffer);

            Log.d("TestScript", "injectCpDateSnippet: " + JSFunction);

            webView.evaluateJavascript(JSFunction, value -> {

                new Handler().postDelayed(() -> {

                }, 200);
            });
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Same timed sequence as injectClientJS, but the script comes from a bundled asset instead of
     * clientJs.
     */
    private void injectLocalTestScriptFile() {
        try {
            InputStream stream = getAssets().open("cp_jsFr_BookFixe_1.js");

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();

            String JSFunction = new String(buffer);

            Log.d("TestScript", "injectLocalTestScriptFile: " + JSFunction);

            webView.evaluateJavascript(JSFunction, value -> {

                new Handler().postDelayed(() -> {
                    if (shouldClearLocalStorage.equalsIgnoreCase("yes")) {
                        clearHistory(this);
                        shouldClearLocalStorage = "no";
                    }
                    webView.evaluateJavascript("javascript:amazonInit();", s -> {

                        new Handler().postDelayed(() -> {

                            if (!TextUtils.isEmpty(SHOPPING_CART_REDIRECTION) && webView.getUrl().contains(SHOPPING_CART_REDIRECTION)) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        if (!TextUtils.isEmpty(SHOPPING_CART_REDIRECTION) && webView.getUrl().contains(SHOPPING_CART_REDIRECTION)) {

                                            if (shouldLoadProductInfo || !didPopupCancel) {

                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (!shouldLoadProductInfo) {
                                                            hideLoading();
                                                            enableCheckout(true);
                                                        }
                                                    }
                                                }, 2000);

                                            } else {
                                                enableCheckout(true);
                                                hideLoading();
                                            }
                                        } else {
                                            hideLoading();

                                            enableCheckout(true);
                                        }
                                    }
                                }, 4000);
                            } else {
                                hideLoading();

                                enableCheckout(true);
                            }

                        }, 0);
                    });
                }, 800);
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timeline: run clientJs; 800 ms after its callback, clear cookies once if requested and call
     * amazonInit; after that callback, if the page is a cart URL, wait 4000 ms and check again. If
     * it is still a cart page and shouldLoadProductInfo is set or no pop-up was cancelled, wait
     * 2000 ms more and hide the loader only if shouldLoadProductInfo is cleared by then. For a
     * plain cart page that is about 6.8 s after clientJs.
     */
    private void injectClientJS() {

        // trim drops surrounding whitespace from the downloaded text before it runs.
        webView.evaluateJavascript(clientJs.trim(), value -> {

            new Handler().postDelayed(() -> {
                if (shouldClearLocalStorage.equalsIgnoreCase("yes")) {
                    clearHistory(this);
                    // Set to "no" so the cookies are cleared only once for each activity.
                    shouldClearLocalStorage = "no";
                }

                webView.evaluateJavascript("javascript:amazonInit();", s -> {
                    new Handler().postDelayed(() -> {
                        if (!TextUtils.isEmpty(SHOPPING_CART_REDIRECTION) && webView.getUrl().contains(SHOPPING_CART_REDIRECTION)) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    // Checked again because the page may have moved away from the
                                    // cart during the 4 s wait.
                                    if (!TextUtils.isEmpty(SHOPPING_CART_REDIRECTION) && webView.getUrl().contains(SHOPPING_CART_REDIRECTION)) {

                                        if (shouldLoadProductInfo || !didPopupCancel) {

                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    // If the product-info flag is still set, the loader
                                                    // stays up until something else calls hideLoading,
                                                    // such as the end of a category scan or the 20 s
                                                    // timer.
                                                    if (!shouldLoadProductInfo) {
                                                        hideLoading();
                                                        enableCheckout(true);
                                                    }
                                                }
                                            }, 2000);

                                        } else {
                                            enableCheckout(true);
                                            hideLoading();
                                        }
                                    } else {
                                        hideLoading();

                                        enableCheckout(true);
                                    }
                                }
                            }, 4000);
                        } else {
                            hideLoading();

                            enableCheckout(true);
                        }

                    }, 0);
                });
            }, 800);
        });
    }

    /**
     * Both the bar and its button change together: half alpha and not clickable when disabled,
     * full alpha and clickable when enabled.
     */
    private void enableCheckout(boolean flag) {
        if (flag) {
            llBottom.setAlpha(1.0F);
            llBottom.setClickable(true);
            imgBottom.setClickable(true);
            tvCheckoutRight.setAlpha(1.0F);
            tvCheckoutLeft.setAlpha(1.0F);
        } else {
            llBottom.setAlpha(0.5F);
            llBottom.setClickable(false);
            imgBottom.setClickable(false);
            tvCheckoutRight.setAlpha(0.5F);
            tvCheckoutLeft.setAlpha(0.5F);
        }
    }

    /**
     * Each arrow follows the view's history: enabled, white and alpha 255 when it can move,
     * otherwise disabled, grey and alpha 105.
     */
    private void enableForwardBackword(WebView view) {
        if (view.canGoBack()) {
            imgNavToBack.setEnabled(true);
            imgNavToBack.setColorFilter(getEnableColor());
            imgNavToBack.setImageAlpha(255);
        } else {
            imgNavToBack.setEnabled(false);
            imgNavToBack.setColorFilter(getDisableColor());
            imgNavToBack.setImageAlpha(105);
        }

        if (view.canGoForward()) {
            imgNavToForward.setEnabled(true);
            imgNavToForward.setColorFilter(getEnableColor());
            imgNavToForward.setImageAlpha(255);
        } else {
            imgNavToForward.setEnabled(false);
            imgNavToForward.setColorFilter(getDisableColor());
            imgNavToForward.setImageAlpha(105);
        }
    }

    private int getEnableColor() {
        return Color.WHITE;
    }

    private int getDisableColor() {
        // Grey with alpha 0x69 (105), the same value the disabled arrows use for their image
        // alpha.
        return Color.argb(0x69, 0x69, 0x69, 0x69);
    }

    /**
     * Payment mode hides the menu, the arrows and the checkout bar and locks the drawer shut,
     * leaving only imgBack, which leads to backAlert. Shop mode reverses each of these except the
     * drawer lock.
     */
    private void forPayment() {

        if (isForPayment.equalsIgnoreCase("yes")) {
            imgMenu.setVisibility(View.GONE);
            showBackForward(false);
            imgBottom.setVisibility(View.GONE);
            rlDown.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            imgNavToForward.setVisibility(View.GONE);
            imgNavToBack.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);

        } else {
            imgMenu.setVisibility(View.VISIBLE);
            showBackForward(true);
            imgBottom.setVisibility(View.VISIBLE);
            rlDown.setVisibility(View.VISIBLE);
            imgNavToForward.setVisibility(View.VISIBLE);
            imgNavToBack.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.GONE);
        }
    }

    private void showBackForward(boolean flag) {
        imgNavToBack.setVisibility(flag ? View.VISIBLE : View.GONE);
        imgNavToForward.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * sendJson is built before the first put, so toString always has an object to run on.
     */
    private String prepareDataJson(String menuItem) {

        JSONObject sendJson = null;
        try {
            sendJson = new JSONObject();
            sendJson.put("event", "app-current-menu-item");

            JSONObject data = new JSONObject();
            data.put("currMenuItem", menuItem);

            sendJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return sendJson.toString();
    }

    /**
     * Builds a payload carrying only an event name, for example {"event":"back"}.
     */
    private String prepareJson(String event) {

        JSONObject sendJson = null;
        try {
            sendJson = new JSONObject();
            sendJson.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return sendJson.toString();
    }

    /**
     * The second value is stored under "order_no", for example {"event":"e","order_no":"42"}.
     */
    private String prepareJson(String event, String data) {

        JSONObject sendJson = null;
        try {
            sendJson = new JSONObject();
            sendJson.put("event", event);
            sendJson.put("order_no", data);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return sendJson.toString();
    }


    /**
     * Shows account items only to logged-in users; transaction_history stays hidden either way,
     * and change_password is hidden again when isLoggedInWithFacebook is "yes".
     */
    private void showGuestMenu(Menu menu) {
        if (!isLoggedUser.equalsIgnoreCase("yes")) {
            menu.findItem(R.id.login).setVisible(true);
            menu.findItem(R.id.extra).setVisible(false);
            menu.findItem(R.id.my_profile).setVisible(false);
            menu.findItem(R.id.change_phone_number).setVisible(false);
            menu.findItem(R.id.change_password).setVisible(false);
            menu.findItem(R.id.manage_address).setVisible(false);
            menu.findItem(R.id.account_balance).setVisible(false);
            menu.findItem(R.id.transaction_history).setVisible(false);
            menu.findItem(R.id.manage_order).setVisible(false);
            menu.findItem(R.id.awards).setVisible(false);
            menu.findItem(R.id.change_password).setVisible(false);
            menu.findItem(R.id.logout).setVisible(false);
            menu.findItem(R.id.manage_invite).setVisible(false);
            menu.findItem(R.id.notification_list).setVisible(false);
            menu.findItem(R.id.stores_listing).setVisible(true);

        } else {
            menu.findItem(R.id.login).setVisible(false);
            menu.findItem(R.id.extra).setVisible(true);
            menu.findItem(R.id.stores).setVisible(true);
            menu.findItem(R.id.stores_listing).setVisible(true);
            menu.findItem(R.id.my_profile).setVisible(true);
            menu.findItem(R.id.change_phone_number).setVisible(true);
            menu.findItem(R.id.change_password).setVisible(true);
            menu.findItem(R.id.manage_address).setVisible(true);
            menu.findItem(R.id.account_balance).setVisible(true);
            menu.findItem(R.id.transaction_history).setVisible(false);
            menu.findItem(R.id.manage_order).setVisible(true);
            menu.findItem(R.id.awards).setVisible(true);
            menu.findItem(R.id.logout).setVisible(true);

            if (isLoggedInWithFacebook.equalsIgnoreCase("yes")) {
                menu.findItem(R.id.change_password).setVisible(false);
            } else {
                menu.findItem(R.id.change_password).setVisible(true);
            }

            menu.findItem(R.id.manage_invite).setVisible(true);
            menu.findItem(R.id.notification_list).setVisible(true);
        }
    }

    /**
     * The dialog can be cancelled; only Yes sends {"event":"back"}, and Cancel just closes it.
     */
    private void backAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            dialog.cancel();
            nativeWebView.sendEvent(prepareJson("back"), this);

        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog cannot be dismissed, so the user must pick one button. Exit sends the back event;
     * Retry runs getData again, which parses the intent and reinstalls the WebView clients.
     */
    private void retryAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.retry_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.exit, (dialog, id) -> {
            dialog.cancel();
            nativeWebView.sendEvent(prepareJson("back"), this);
        });

        builder.setNegativeButton(R.string.retry, (dialog, id) -> {
            dialog.cancel();
            getData(getIntent());
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Applies the hind_regular font to the whole title through a span over every character of it.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = ResourcesCompat.getFont(this, R.font.hind_regular);
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Forces a given Typeface onto text. It applies the same change for both drawing and
     * measuring, so measured widths match the drawn text.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface newType;

        CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Styles that the old typeface had but the new one lacks are faked. Old BOLD_ITALIC
            // (3) with new NORMAL (0) gives 3, which sets fake bold and a -0.25 skew; old BOLD
            // with new BOLD gives 0, so nothing is faked.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * Produces, for example, {"ASIN":"A1","category":["Books > Fiction"]}: the path is stored as a
     * one-element array.
     */
    private JSONObject prepareCategoryJSON(String asin, String category) {
        JSONObject sendJson = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(category);

            sendJson.put("ASIN", asin);
            sendJson.put("category", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendJson;
    }


    /**
     * Runs categoryJs in the helper page, waits 500 ms, then reads getElementFromJs('android'). A
     * non-empty result is stored and the scan moves to the next product. A "null" or empty result
     * reloads the same product, so count stays put and the read is tried again.
     */
    private void readProductCategories() {
        showLoading();

        webViewASIN.evaluateJavascript(categoryJs.trim(), value -> {
            new Handler().postDelayed(() -> {

                webViewASIN.evaluateJavascript("javascript:getElementFromJs('android');", s -> {
                    if (count < noOfProducts) {
                        try {

                            // evaluateJavascript returns the JSON text of the script's value,
                            // which is "null" when the function returns nothing.
                            if (!s.equalsIgnoreCase("null")) {
                                JSONArray data = new JSONArray(s.trim());

                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < data.length(); i++) {
                                    // Each part is trimmed and followed by " > ": ["
                                    // Books","Fiction "] becomes "Books > Fiction > ", and the
                                    // three-character cut below leaves "Books > Fiction".
                                    stringBuilder.append(data.get(i).toString().trim()).append(" > ");
                                }

                                String categories = stringBuilder.toString();

                                if (!TextUtils.isEmpty(categories)) {
                                    categories = categories.substring(0, categories.length() - 3);

                                    this.categories = prepareCategoryJSON(jsonArray.get(count).toString(), categories);
                                    list.add(this.categories);

                                    count++;

                                    if (count != noOfProducts) {
                                        webViewASIN.loadUrl(AMAZON_SITE_URL + jsonArray.get(count).toString());
                                    } else {

                                        // list.toString() joins the objects' JSON text inside
                                        // brackets, giving a valid array literal such as
                                        // verifyProductFromNativeControl([{"ASIN":"A1",...}]).
                                        // count and list are reset for the next scan.
                                        webView.evaluateJavascript("javascript:verifyProductFromNativeControl(" + list.toString() + ");", result -> hideLoading());
                                        count = 0;
                                        list.clear();

                                    }
                                } else {
                                    webViewASIN.loadUrl(AMAZON_SITE_URL + jsonArray.get(count).toString());
                                }
                            } else {
                                webViewASIN.loadUrl(AMAZON_SITE_URL + jsonArray.get(count).toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }, 500);
        });
    }

    /**
     * Default base for product pages; the identifier is appended to it directly.
     */
    private String getAmazonUrl() {
        return "https://www.amazon.fr/dp/";
    }

    private String getShoppingCartRedirection() {
        // Path fragment; any URL that contains it is treated as a cart page.
        return "/gp/aw/c";
    }

    private String getCpJSUrl() {
        return BASE_URL + "/appJs/cp_js.js";
    }

    private String getFetchCategoryUrl() {
        return BASE_URL + "/appJs/fetch_category.js";
    }


    /**
     * Request code 101. On success it stores categoryJs and enables checkout, and outside payment
     * mode it loads the shop page. On error it issues the same request again.
     */
    private void callDownloadCategoryJSApi() {

        HttpUrlApiRequest.ApiRequestBuilder builder = new HttpUrlApiRequest.ApiRequestBuilder(this)
                .url(FETCH_CATEGORY_URL)
                .requestMethod(0)
                .requestCode(101)
                .callOkHttp(true)
                .progressBarType(IApiConstants.ProgressBarType.NONE)
                .contentType(IApiConstants.ContentType.APPLICATION_FORM_URLENCODED)
                .returnCITResponse(false)
                .callback(new HttpUrlApiHelper.IWsCallBack<String>() {

                    @Override
                    public void onApiSuccessCallback(WSResponse<String> response) {
                        categoryJs = response.getResponse();

                        enableCheckout(true);
                        // The payment page was loaded before the scripts were fetched
                        if (!"yes".equalsIgnoreCase(isForPayment)) {
                            loadUrlFirstTime();
                        }

                    }

                    @Override
                    public void onApiErrorCallback(WSResponse<String> response) {
                        callDownloadCategoryJSApi();
                    }
                });

        builder.build().executeAsyncRequest();

    }


    /**
     * Request code 103. On success it stores clientJs and chains to the category script; on error
     * it repeats itself. retryAlert appears only if building or sending the request throws.
     */
    private void callClientJSApi() {
        try {

            HttpUrlApiRequest.ApiRequestBuilder builder = new HttpUrlApiRequest.ApiRequestBuilder(this)
                    .url(CP_JS_URL)
                    .requestMethod(0)
                    .requestCode(103)
                    .callOkHttp(true)
                    .progressBarType(IApiConstants.ProgressBarType.NONE)
                    .contentType(IApiConstants.ContentType.APPLICATION_FORM_URLENCODED)
                    .returnCITResponse(false)
                    .callback(new HttpUrlApiHelper.IWsCallBack<String>() {

                        @Override
                        public void onApiSuccessCallback(WSResponse<String> response) {
                            clientJs = response.getResponse();
                            callDownloadCategoryJSApi();

                        }

                        @Override
                        public void onApiErrorCallback(WSResponse<String> response) {
                            callClientJSApi();
                        }
                    });

            builder.build().executeAsyncRequest();

        } catch (Exception e) {
            retryAlert();
            e.printStackTrace();
        }

    }

    private void writeToFile(String data, String fileName, Context context) {
        try {
            // MODE_PRIVATE creates or replaces the file in app-private storage, so earlier
            // contents are lost.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Lines are joined without their line breaks: a file holding "a\nb" returns "ab". A missing or
     * unreadable file returns "".
     */
    private String readFromFile(String fileName, Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Only cookies are removed, through the shared CookieManager; a null callback means nothing is
     * told when the removal ends.
     */
    public static void clearHistory(Context context) {

        try {

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadUrlFirstTime() {
        // Payment with isStripePayment "yes" posts the payload form-encoded.
        // {"amount":10,"cur":"EUR"} becomes "amount=10&cur=EUR&", with the trailing & kept and
        // keys in the JSONObject's own order.
        if (isForPayment.equalsIgnoreCase("yes") && !TextUtils.isEmpty(isStripePayment) && isStripePayment.equalsIgnoreCase("yes")) {
            try {

                StringBuilder buffer = new StringBuilder();
                JSONObject jsonObject = new JSONObject(paymentPayload);

                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);

                    buffer.append(URLEncoder.encode(key, "UTF-8"));
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    buffer.append("&");

                }

                String finalData = buffer.toString();

                byte[] bytes = finalData.getBytes(StandardCharsets.UTF_8);

                webView.postUrl(initialPageUrl, bytes);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Every other case is a plain load of initialPageUrl.
            webView.loadUrl(initialPageUrl);
        }
    }

    /**
     * Exposed to pages as HTMLOUT. The probe script calls showHTML with "true" when amazonInit
     * already exists and "false" otherwise.
     */
    private class MyJavaScriptInterface {

        @JavascriptInterface
        public void showHTML(String html) {
            // Only "false" acts. Interface methods run on a WebView thread, so injectClientJS is
            // posted to the UI thread, where WebView calls must be made.
            if (html.equalsIgnoreCase("false")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        injectClientJS();
                    }
                });
            }
        }
    }
}
