package com.tordetia.plugins.customwebview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-in in its host: Capacitor's BridgeActivity, with the plug-in registered by
 * capacitor.plugins.json, on Robolectric's Android. Each call of the "calls" property (a JSON list
 * of {methodName, options}) is posted to the bridge as the page's JavaScript posts it, and every
 * answer and "onplugincall" event that reaches the page is printed. When a call starts the store
 * screen, it is launched from the started intent, fetches its scripts, and what it shows is printed.
 * The test command leaves it out; the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
        PageBridge page = new PageBridge();
        String listener = page.call("addListener", new JSONObject().put("eventName", "onplugincall"));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            JSONObject options = call.optJSONObject("options");
            page.call(call.getString("methodName"), options == null ? new JSONObject() : options);
            System.out.println("page -> " + call);
            for (int step = 0; step < 300; step++) {
                for (JSONObject message : page.take()) {
                    boolean event = listener.equals(message.getString("callbackId"));
                    System.out.println((event ? "page <- event onplugincall " : "page <- answer to "
                            + message.getString("methodName") + " ") + message.opt(message.has("error") ? "error" : "data"));
                }
                Intent intent = shadowOf(page.activity).getNextStartedActivity();
                if (intent != null) show(page, page.launch(intent, options.getString("_selectedLanguage")));
            }
        }
    }

    /** Lets the store screen fetch its scripts and load its page, then prints what it shows. */
    private static void show(PageBridge page, HomeActivity store) throws Exception {
        MyCustomWebView webView = store.findViewById(R.id.webView);
        for (int i = 0; i < 1000 && shadowOf(webView).getLastLoadedUrl() == null; i++) page.pump();
        System.out.println("store screen: " + ((TextView) store.findViewById(R.id.txtStoreName)).getText());
        TextView greeting = store.findViewById(R.id.txtUserName);
        if (greeting.getVisibility() == View.VISIBLE) System.out.println("  greeting: " + greeting.getText());
        ExpandableListAdapter menu = ((ExpandableListView) store.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            entries.append(i == 0 ? "" : ", ").append(((MenuModel) menu.getGroup(i)).menuName);
        }
        System.out.println("  menu: " + entries);
        System.out.println("  page loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
