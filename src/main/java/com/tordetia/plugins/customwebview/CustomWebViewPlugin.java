/*
 * Capacitor plugin that lets the web layer open a native HomeActivity with the call's data and
 * later receive events from it. openWebView keeps the call and the plugin instance in static
 * fields. sendEvent and refreshApp resolve that stored call, so they only work after openWebView
 * has run. sendEvent also remembers the calling activity weakly. closeWebView, or openWebView with
 * both close flags set, posts a delayed message whose handler finishes that activity. echo and
 * getContacts just return their value argument.
 */
package com.tordetia.plugins.customwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.teldavo.apicall.utils.SharedPrefrenceUtil;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.ref.WeakReference;

@CapacitorPlugin(name = "CustomWebView")
public class CustomWebViewPlugin extends Plugin {
    /**
     * Set together with callBack in openWebView, so it is non-null whenever callBack is; sendEvent
     * relies on this when it checks only callBack.
     */
    public static CustomWebViewPlugin plugin_copy = null;
    public static PluginCall callBack;
    private CustomWebView implementation = new CustomWebView();

    @PluginMethod
    public void echo(PluginCall call) {
        Log.i("customwebview", "called echo");
        String value = call.getString("value");
        Log.i("customwebview", value);
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod public void openWebView(PluginCall call) {
        callBack = call;
        plugin_copy = this;
        // The whole argument object, serialized as JSON, is what HomeActivity receives as its data
        // extra.
        String value = call.getData().toString();
        Log.i("customwebview", value);
        if (value != null && value.length() > 0) {
            AppCompatActivity activity = this.getActivity();
            String shouldClose = call.getString("_shouldClose");
            // When _shouldClose is yes, in any case, nothing is started; the finish is scheduled
            // and the call resolved only if _shouldClearLocalStorage is also yes.
            if ("yes".equalsIgnoreCase(shouldClose)) {
                String shouldClearLocalStorage = call.getString("_shouldClearLocalStorage");
                if ("yes".equalsIgnoreCase(shouldClearLocalStorage)) {
                    handler.sendEmptyMessageDelayed(0, 300);
                    call.resolve();
                }
            } else {
                start(value, call);
                SharedPrefrenceUtil.setPrefrence(activity, "lang", call.getString("_selectedLanguage"));
            }
        }
    }

    public void refreshApp() {
        // Resolves the stored call again with the latest event from sendEvent, or with no data if
        // no event has been sent.
        if (lastSentEventData != null) {
            callBack.resolve(lastSentEventData);
        } else {
            callBack.resolve();
        }
    }

    /**
     * Static, so the last event and its activity are shared by every plugin instance and by the
     * handler below.
     */
    private static JSObject lastSentEventData = null;
    private static WeakReference<Activity> eventActivity = null;

    public void sendEvent(String eventName, Activity activity) {
        eventActivity = new WeakReference<>(activity);
        Log.i("customwebview", "send event " + eventName);
        if (callBack != null) {
            JSObject eventData = new JSObject();
            eventData.put("eventName", eventName);
            lastSentEventData = eventData;
            plugin_copy.notifyListeners("onplugincall", eventData);
            callBack.resolve(eventData);
        }
        Log.i("customwebview", "send event done");
    }

    // Finishes the activity that last sent an event, if it is still alive
    private Handler handler = new Handler(new Handler.Callback() {
        // The message contents are ignored, so any message finishes the activity; returning false
        // lets the Handler's own handleMessage run as well.
        @Override
        public boolean handleMessage(Message msg) {
            if (eventActivity != null && eventActivity.get() != null) {
                eventActivity.get().finish();
            }
            return false;
        }
    });

    private void start(String data, PluginCall call) {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.setType("HomeActivity/*");
        intent.putExtra("data", data);
        // The name routes the activity result to the @ActivityCallback method below, which only
        // logs it; the stored call is answered through sendEvent or refreshApp.
        startActivityForResult(call, intent, "HomeActivityResult");
    }

    @ActivityCallback
    private void HomeActivityResult(PluginCall call, ActivityResult activityResult) {
        Log.i("customwebview", "Home activity result");
    }

    @PluginMethod
    public void closeWebView(PluginCall call) {
        Log.i("customwebview", "close web view");
        handler.sendEmptyMessageDelayed(0, 300);
        call.resolve();
        Log.i("customwebview", "closed web view");
    }

    @PluginMethod public void getContacts(PluginCall call) {
        Log.i("customwebview", "called echo");
        String value = call.getString("value");
        Log.i("customwebview", value);
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

}
