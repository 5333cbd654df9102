/*
 * Holds the settings for one API request as protected fields: URL, method code, parameters,
 * headers, encryption settings, callbacks and content. It also shows and hides a progress
 * indicator around that request. showProgress builds one of three kinds of indicator from
 * progressBarType and keeps it in a field, and dismissProgress later closes that same instance, so
 * the two must run in that order on the same object. Both do nothing once the Context is gone or
 * when no type is set. Results reach callers through IWsCallBack, and CITResponse carries the raw
 * text, code, error message and network state.
 */
package com.teldavo.apicall.request;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.teldavo.apicall.R;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.WSResponse;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class HttpUrlApiHelper implements IApiConstants {

    protected String requestCode;
    protected int tokenRetryCount;
    protected int requestMethod = 0;
    protected String url;
    protected String progressTitle;
    protected String progressMessage;
    /**
     * Chooses which indicator showProgress builds; starts at DEFAULT_PB_TYPE, and null turns both
     * progress methods into no-ops.
     */
    protected ProgressBarType progressBarType = DEFAULT_PB_TYPE;
    protected Class<?> modelClass;
    protected boolean attachedHeader;
    /**
     * Held weakly, so this helper does not keep the Context alive by itself; every read must allow
     * for get() returning null.
     */
    protected WeakReference<Context> weakReference;
    protected LinkedHashMap<String, Object> mapInputParams;
    protected LinkedHashMap<String, Object> mapHeader;
    protected IWsCallBack listener;
    protected Dialog customDialog;
    protected EncryptionVO encryptionVO;
    protected RequestCallback requestCallback;
    /**
     * Starts true; a request built without changing it keeps empty-parameter requests allowed.
     */
    protected boolean allowEmptyParams = true;
    protected boolean returnCITResponse;
    protected Object content;
    protected ContentType contentType;
    protected boolean isCancelable;
    protected KProgressHUD progressHUD;
    protected ProgressDialog progressDialog;
    protected boolean isOkHttp;
    /**
     * Shared by every instance because it is static, so changing it affects all requests at once.
     */
    public static boolean log = true;

    public interface IWsCallBack<T> {
        void onApiSuccessCallback(WSResponse<T> response);

        void onApiErrorCallback(WSResponse<T> response);
    }

    /**
     * Each call creates a new dialog or HUD and overwrites the stored one, so a second call before
     * dismissProgress leaves the first one showing.
     */
    protected void showProgress() {
        if (progressBarType == null || weakReference.get() == null) return;
        switch (progressBarType) {
            default:
                break;
            case DEFAULT:
                progressDialog = new ProgressDialog(weakReference.get());
                // Falls back to the library's own wait string when no message was set; the title
                // is only applied when non-empty.
                progressDialog.setMessage(CommonUtils.isEmpty(progressMessage) ? weakReference.get().getString(R.string.api_progress_wait) : progressMessage);
                if (!CommonUtils.isEmpty(progressTitle))
                    progressDialog.setTitle(progressTitle);
                // One flag controls both the back key and taps outside the dialog.
                progressDialog.setCancelable(isCancelable);
                progressDialog.setCanceledOnTouchOutside(isCancelable);
                progressDialog.show();
                break;
            case PROGRESS_HUD:
                // The HUD has no title slot, so a set title is shown as its details line under the
                // message label.
                progressHUD = KProgressHUD.create(weakReference.get())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(CommonUtils.isEmpty(progressMessage) ? weakReference.get().getString(R.string.api_progress_wait) : progressMessage)
                        .setAnimationSpeed(2)
                        .setCancellable(isCancelable)
                        .setDimAmount(0.5f);

                if (!CommonUtils.isEmpty(progressTitle))
                    progressHUD.setDetailsLabel(progressTitle);

                progressHUD.show();
                break;
            case CUSTOM:
                // A custom dialog must be supplied beforehand; without one, nothing is shown.
                if (customDialog != null) customDialog.show();
                break;
        }
    }

    /**
     * If the Context has been collected since showProgress, this returns early and the indicator
     * is not dismissed.
     */
    protected void dismissProgress() {
        if (progressBarType == null || weakReference.get() == null) return;
        switch (progressBarType) {
            default:
                break;
            case DEFAULT:
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            case CUSTOM:
                if (customDialog != null)
                    customDialog.dismiss();
                break;
            case PROGRESS_HUD:
                // The isShowing check keeps a HUD that was never shown or is already closed from
                // being dismissed again.
                if (progressHUD != null && progressHUD.isShowing())
                    progressHUD.dismiss();
                break;
        }
    }


    public interface RequestCallback {
        void onRequestExecuted(AsyncTask asyncTask);
    }

    /**
     * Plain holder whose fields are public and also exposed through getters; responseCode stays 0
     * and the strings stay null until something sets them.
     */
    public static class CITResponse {
        public String data, errorMessage;
        public int responseCode;
        public boolean isNetworkAvailable;

        public String getData() {
            return data;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isNetworkAvailable() {
            return isNetworkAvailable;
        }
    }
}
