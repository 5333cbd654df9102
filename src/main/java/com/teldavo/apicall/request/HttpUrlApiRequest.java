/*
 * Builds and runs one HTTP call, either on an AsyncTask that reports to a listener or in a
 * blocking way on the calling thread. ApiRequestBuilder fills the inherited fields (url, method,
 * headers, params or raw content, encryption settings, timeouts); executeAsyncRequest or
 * executeSyncRequest then checks connectivity and hands off to requestAPI (HttpURLConnection) or
 * requestOkHttpAPI (OkHttp), chosen by isOkHttp. Both transports return a CITResponse whose data
 * is set only on HTTP 200; formatResponse then decrypts it when data encryption is on,
 * validateResponse compares its settings.success code with the token-expired codes, and
 * handleApiResponse turns the text into a WSResponse. A failed validation clears the stored token
 * and re-runs the request. The Context is held only weakly, and most steps stop early once it has
 * been collected.
 */
package com.teldavo.apicall.request;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.teldavo.apicall.R;
import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.model.FileDetail;
import com.teldavo.apicall.utils.AESEncrypter;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.HTTPLOG;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.NetworkUtils;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;
import com.teldavo.apicall.utils.WSResponse;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Request object whose settings are written by ApiRequestBuilder into fields inherited from
 * HttpUrlApiHelper; one instance can be executed again, which the token retry paths rely on.
 */
@SuppressWarnings("WeakerAccess")
public class HttpUrlApiRequest extends HttpUrlApiHelper {
    /**
     * Set by whichever execute method ran last; onPostExecute reads it to pick which entry point
     * to re-run after a failed token validation.
     */
    private boolean isAsyncRequest;
    /**
     * Each timeout defaults to 2 * 60 * 1000 = 120000 ms, two minutes, and setTimeOutMilliSeconds
     * replaces all three; writeTimeOut is read only when the OkHttp client is built, the
     * HttpURLConnection path sets connect and read timeouts alone.
     */
    int connectionTimeOut = 2 * 60 * 1000;
    int readTimeOut = 2 * 60 * 1000;
    int writeTimeOut = 2 * 60 * 1000;

    /**
     * Counts re-runs of executeSyncRequest after validateResponse returns false; it is only
     * incremented in the shown code, so it adds up over every sync call on this instance.
     */
    private int retryCount;

    /**
     * Reached only through ApiRequestBuilder. The WeakReference lets the Context be collected
     * while a request is in flight, so every later step checks get() for null before using it.
     */
    private HttpUrlApiRequest(Context context) {
        this.weakReference = new WeakReference<>(context);
    }

    /**
     * Starts the request in the background and reports through listener; nothing is returned, and
     * the offline case is reported at once on the caller's thread.
     */
    public void executeAsyncRequest() {
                isAsyncRequest = true;
                // With the Context gone nothing happens at all: no progress, no task and no
                // callback.
                if (weakReference.get() == null) return;
                // Offline requests never reach a transport; the listener gets an error WSResponse
                // with response code -1000, a null response, the no-network text and the network
                // flag false, and no progress is shown.
                if (!NetworkUtils.isNetworkConnected(weakReference.get())) {
                    if (listener != null) {
                        WSResponse wsResponse = new WSResponse<>();
                        wsResponse.setRequestCode(requestCode);
                        wsResponse.setResponseCode(-1000);
                        wsResponse.setResponse(null);
                        wsResponse.setErrorMessage(weakReference.get().getString(R.string.api_no_network_msg_1));
                        wsResponse.setNetworkAvailable(false);
                        listener.onApiErrorCallback(wsResponse);
                    }
                    return;
                }

                // Shown before the task starts; onPostExecute dismisses it before any callback
                // runs.
                showProgress();

                HandelApiRequest handelApiRequest = new HandelApiRequest();
                // THREAD_POOL_EXECUTOR lets several requests run side by side instead of queuing
                // on AsyncTask's default serial executor.
                AsyncTask<Void, Void, WSResponse> task = handelApiRequest
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Hands the running task to requestCallback, when one was given, right after it
                // starts.
                if (requestCallback != null) {
                    requestCallback.onRequestExecuted(task);
                }

    }

    /**
     * Call this method from diffrent thread
     */
    public WSResponse executeSyncRequest() {
        // Blocks on network I/O and returns the outcome directly, with no progress dialog and no
        // listener calls. The result is never null; when the Context has been collected an empty
        // WSResponse comes back with no fields set.
        isAsyncRequest = false;
        WSResponse wsResponse = new WSResponse<>();
        if (weakReference.get() == null) return wsResponse;
        // Same no-network result as the async path (code -1000, flag false), but returned instead
        // of passed to a listener.
        if (!NetworkUtils.isNetworkConnected(weakReference.get())) {

            wsResponse.setRequestCode(requestCode);
            wsResponse.setResponseCode(-1000);
            wsResponse.setResponse(null);
            wsResponse.setErrorMessage(weakReference.get().getString(R.string.api_no_network_msg_1));
            wsResponse.setNetworkAvailable(false);
            return wsResponse;
        }

        CITResponse citResponse;

        // The same isOkHttp flag picks the transport in the async task, so both entry points
        // behave alike.
        if (isOkHttp) {
            citResponse = requestOkHttpAPI();
        } else {
            citResponse = requestAPI();
        }

        // The network call may have taken up to the timeouts, so the Context is checked again
        // before its strings are used.
        if (weakReference.get() == null) return wsResponse;

        // A null body means a non-200 status or a caught exception; the transport's code, error
        // text and network flag are copied over unchanged.
        if (citResponse.data == null) {
            wsResponse.setRequestCode(requestCode);
            wsResponse.setResponseCode(citResponse.responseCode);
            wsResponse.setResponse(null);
            wsResponse.setErrorMessage(citResponse.errorMessage);
            wsResponse.setNetworkAvailable(citResponse.isNetworkAvailable);
        } else {
            String response = formatResponse(citResponse.data);
            if (!validateResponse(response)) {
                // token expired: retry the request a limited number of times
                retryCount++;
                // Worked example with repeated expired-token replies: retryCount goes 0→1 and the
                // request re-runs, 1→2 and it re-runs again, 2→3 and the third body falls through
                // to handleApiResponse. validateResponse has its own limit (tokenRetryCount
                // against encryptionVO's retry count), and whichever is reached first ends the
                // loop.
                if(retryCount < 3){
                    // Re-runs the whole method, connectivity check included, with the token
                    // already cleared in encryptionVO and in preferences by validateResponse.
                    wsResponse = executeSyncRequest();
                    return wsResponse;
                }
            }

            // Reached on a valid body, and also on an expired-token body once the retry limit is
            // hit, so the caller sees that body parsed like any other.
            wsResponse = this.handleApiResponse(response);
        }

        return wsResponse;
    }

    /**
     * call default api request
     */
    protected CITResponse requestAPI() {


        // Sends the request over HttpURLConnection and never throws: every failure is folded into
        // the returned CITResponse, whose data holds the body only on HTTP 200 and otherwise stays
        // null with responseCode and errorMessage describing the failure.
        CITResponse mResponse = new CITResponse();

        try {
            // Preset to 500 so an exception thrown before getResponseCode still leaves an error
            // code; the generic catch below rewrites the result only when the code had already
            // become 200.
            mResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            // Connectivity as seen at the start of the call, passed on to
            // WSResponse.setNetworkAvailable by both callers.
            mResponse.isNetworkAvailable = NetworkUtils.isNetworkConnected(weakReference.get());
            URL url = null;
            // For GET, the query is built from mapInputParams onto the caller's url on each run,
            // leaving this.url as given. Spaces become %20 because URL does not encode them.
            if (requestMethod == 0) {
                url = new URL(NetworkUtils.buildURL(weakReference.get(), this.url, mapInputParams, allowEmptyParams, encryptionVO).replaceAll(" ", "%20"));
            } else if (requestMethod == 1) {
                // POST uses the stored url as given; its parameters travel in the body below, not
                // the query string.
                url = new URL(this.url.replaceAll(" ", "%20"));
            }
            // A requestMethod other than 0 or 1 leaves url null, so the request ends here with 500
            // and the connection-error text; the later else branch therefore only ever handles
            // method 1.
            HttpURLConnection httpConnection = (HttpURLConnection) (url != null ? url.openConnection() : null);
            if (httpConnection == null) {
                mResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                mResponse.errorMessage = weakReference.get().getString(R.string.api_connection_error);
                mResponse.data = null;
                return mResponse;
            }
            // Both values are milliseconds; a read timeout surfaces as an IOException and lands in
            // the IOException catch.
            httpConnection.setConnectTimeout(connectionTimeOut);
            httpConnection.setReadTimeout(readTimeOut);

            // The pinned SSLContext is rebuilt on every call and applied only to https
            // connections; plain http ignores it.
            SSLContext sslContext = getSSLContext();
            if (sslContext != null && httpConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            httpConnection.addRequestProperty("User-Agent", "android-httpclient");
            // A GET sends mapHeader's String values, as the OkHttp GET does; Content-type goes
            // only on the POST branch of this path.
            if (requestMethod == 0) {
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(false);
                // Only String values become headers; values of any other type in mapHeader are
                // skipped without notice. Unlike POST, GET sends them whether or not
                // attachedHeader is set.
                if (mapHeader != null) {
                    for (Map.Entry<String, Object> map : mapHeader.entrySet()) {
                        if (map.getValue() instanceof String) {
                            httpConnection.addRequestProperty(map.getKey(), map.getValue().toString());
                        }
                    }
                }
            } else {
                // Every request method other than 0 reaches this branch, which always posts.
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setUseCaches(false);
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                // attachedHeader reflects the map passed to the most recent header() call, so
                // headers and the Content-type line are sent only while that call held at least
                // one entry.
                if (attachedHeader) {
                    if (mapHeader != null) {
                        for (Map.Entry<String, Object> map : mapHeader.entrySet()) {
                            if (map.getValue() instanceof String) {
                                httpConnection.addRequestProperty(map.getKey(), map.getValue().toString());
                            }
                        }
                    }

                    if (contentType != null) {
                        httpConnection.addRequestProperty("Content-type", contentType.getContentType());
                    }
                }


                // Raw content takes precedence: when it is set, mapInputParams is ignored for the
                // POST body.
                if (content != null) {
                    String postingData;
                    // Only the JSON content type converts content through CommonUtils; any other
                    // type, form-urlencoded included, posts content.toString() as is.
                    if (contentType == IApiConstants.ContentType.APPLICATION_JSON) {
                        postingData = CommonUtils.convertToJSON(content).toString();
                    } else {
                        postingData = content.toString();
                    }
                    // Content-length counts UTF-8 bytes, not characters; for example "é" is one
                    // char but two bytes. The header is added before getOutputStream because
                    // HttpURLConnection rejects new request properties once it has connected.
                    byte[] postingBytes = postingData.getBytes("UTF-8");
                    httpConnection.addRequestProperty("Content-length", "" + postingBytes.length);
                    OutputStream os = httpConnection.getOutputStream();
                    DataOutputStream writer = new DataOutputStream(os);
                    writer.write(postingBytes);
                    writer.flush();
                    writer.close();
                    os.close();

                } else {
                    // The empty map is stored on the request itself, so later runs of this
                    // instance see it instead of null.
                    if (mapInputParams == null) {
                        mapInputParams = new LinkedHashMap<>();
                    }

                    HttpEntity multipartEntity = NetworkUtils.getHttpEntity(weakReference.get(), allowEmptyParams,
                            mapInputParams, encryptionVO);
                    // A null entity means no body is written and the POST goes out empty.
                    if (multipartEntity != null) {

                        httpConnection.addRequestProperty("Content-length", "" + multipartEntity.getContentLength());
                        // The entity supplies its own content-type header name and value, so for
                        // this branch the content type does not come from contentType.
                        httpConnection.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());
                        multipartEntity.writeTo(httpConnection.getOutputStream());
                    }
                }
            }

            // connect() does nothing if getOutputStream already opened the connection, so it only
            // matters for GET and for POSTs that wrote no body.
            httpConnection.connect();
            mResponse.responseCode = httpConnection.getResponseCode();
            // Only exactly 200 counts as success; 201 or 204, for example, yield null data with
            // the error stream's text as errorMessage.
            if (mResponse.responseCode != HttpURLConnection.HTTP_OK) {
                InputStream responseStream = httpConnection.getErrorStream();
                mResponse.errorMessage = CommonUtils.convertStreamToString(responseStream);
                mResponse.data = null;
            } else {
                InputStream responseStream = httpConnection.getInputStream();
                String stringResponse = CommonUtils.convertStreamToString(responseStream);
                // The connection is disconnected only after a successful read.
                httpConnection.disconnect();
                mResponse.data = stringResponse;
            }
        } catch (ConnectException ce) {
            ce.printStackTrace();
            HTTPLOG.printLog("CONNECTION ERROR :: " + ce.toString());
            mResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
            if (weakReference.get() != null) {
                mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
            }
            mResponse.data = null;
        } catch (IOException e) {
            e.printStackTrace();
            HTTPLOG.printLog("IO ERROR :: " + e.toString());
            mResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            if (weakReference.get() != null) {
                mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
            }
            mResponse.data = null;
        } catch (Exception e) {
            e.printStackTrace();
            HTTPLOG.printLog("RESPONSE ERROR :: " + e.toString());
            if (mResponse.responseCode == HttpURLConnection.HTTP_OK) {
                mResponse.data = null;
                mResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
                }
            }
            if (e.getClass() == FileNotFoundException.class ||
                    e.getClass() == UnknownHostException.class ||
                    e.getClass() == IllegalStateException.class) {
                mResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_bad_gateway_error);
                }
                mResponse.data = null;
            } else if (e.getClass() == TimeoutException.class) {
                mResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_connection_time_out);
                }
            }
        }

        return mResponse;
    }

    /**
     * Manage api response
     */
    @SuppressWarnings("unchecked")
    protected <T> WSResponse handleApiResponse(String resultString) {
        // Both the request URL and the full response text go to HTTPLOG before parsing.
        HTTPLOG.printLog("Api URL : " + this.url);
        HTTPLOG.printLog("Api Response : " + resultString);
        // returnCITResponse picks the parser; both receive modelClass, which comes from
        // modelClass() or from the callback's generic type.
        if (returnCITResponse) {
            return CITApiResponse.handleCITResponse(weakReference.get(), resultString, modelClass, requestCode);
        } else {
            return CITApiResponse.handleDefaultResponse(weakReference.get(), resultString, modelClass, requestCode);

        }
    }

    /**
     * format the api response.
     */
    private String formatResponse(String response) {
        // Returns the input untouched when encryption settings are absent, the body is empty, or
        // data encryption is off. If decrypt throws, response still holds the encrypted text,
        // which is then passed on as the body.
        if (encryptionVO != null && !TextUtils.isEmpty(response)) {
            if (encryptionVO.isDataEncryptEnable()) {
                try {
                    AESEncrypter aesEncrypter = new AESEncrypter(encryptionVO.getEncryptionKey());
                    HTTPLOG.i("HttpUrlApi", "Encrypted response >>" + response);
                    response = aesEncrypter.decrypt(response);
                    HTTPLOG.i("HttpUrlApi", "Decrypted response >>" + response);

                } catch (Exception e) {
                    HTTPLOG.e("HttpUrlApi", "Error in decrypt text>>" + response);
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Returns false only when token auth is on, the body's settings.success code is in the expired
     * list and tokenRetryCount is below the configured retry count. Example: retry count 2 and
     * expired codes [401]: the first two 401 bodies return false (tokenRetryCount becomes 1, then
     * 2), the third returns true and is handled normally.
     */
    private boolean validateResponse(String response) {
        boolean retVal = true;
        if (encryptionVO != null && !TextUtils.isEmpty(response)) {
            if (encryptionVO.isTokenAuthEnable()) {
                // A body that is not JSON or lacks settings.success yields 0 here.
                int respcode = getSuccessFromJson(response);
                if (encryptionVO.getTokenExpiredCode().contains(respcode) && tokenRetryCount < encryptionVO.getTokenRetryCount()) {
                    tokenRetryCount++;
                    // The token is cleared both in memory and in the "pref_app_ws_token"
                    // preference before the caller re-runs the request.
                    encryptionVO.setToken(null);
                    SharedPrefrenceUtil.setPrefrence(weakReference.get(),
                            "pref_app_ws_token", null);
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    /**
     * @return CITResponse
     */
    protected CITResponse requestOkHttpAPI() {

        // OkHttp counterpart of requestAPI with the same contract: it never throws, and data is
        // set only on HTTP 200. A new client is built on each call from the current timeouts.
        CITResponse mResponse = new CITResponse();

        OkHttpClient.Builder httpClientB = new OkHttpClient.Builder().
                connectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS).
                writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS).
                readTimeout(readTimeOut, TimeUnit.MILLISECONDS);

        SSLContext sslContext = getSSLContext();
        if (sslContext != null) {
            // Set on the builder whatever the URL scheme; OkHttp only uses the socket factory for
            // https connections.
            httpClientB.sslSocketFactory(sslContext.getSocketFactory());
        }
        OkHttpClient client = httpClientB.build();

        try {
            // Preset to 502 here rather than the 500 used by requestAPI; as there, the generic
            // catch rewrites the result only when the code had become 200.
            mResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
            mResponse.isNetworkAvailable = NetworkUtils.isNetworkConnected(weakReference.get());

            URL url = null;
            // Unlike requestAPI, every non-zero requestMethod is treated as POST, so no method
            // value yields a null url.
            if (requestMethod == 0) {
                url = new URL(NetworkUtils.buildURL(weakReference.get(), this.url, mapInputParams, allowEmptyParams, encryptionVO).replaceAll(" ", "%20"));
            } else {
                url = new URL(this.url.replaceAll(" ", "%20"));
            }

            Request.Builder requestBuilder = new Request.Builder();
            // A URL that Request.Builder refuses is reported at once as 502 with the
            // connection-error text instead of reaching the outer catch.
            try {
                requestBuilder.url(url);
                requestBuilder.addHeader("User-Agent", "android-httpclient");
            } catch (Exception e) {
                mResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_connection_error);
                }
                mResponse.data = null;
                return mResponse;
            }
            // POST headers need attachedHeader, while GET sends mapHeader's String values
            // unconditionally. No Content-type header is added in this method; the RequestBody's
            // media type carries it.
            if (requestMethod != 0) {
                if (attachedHeader) {
                    if (mapHeader != null) {
                        for (Map.Entry<String, Object> map : mapHeader.entrySet()) {
                            if (map.getValue() instanceof String) {
                                requestBuilder.addHeader(map.getKey(), map.getValue().toString());
                            }
                        }
                    }
                }
                if (content != null) {
                    String postingData;
                    if (contentType == IApiConstants.ContentType.APPLICATION_JSON) {
                        postingData = CommonUtils.convertToJSON(content).toString();
                    } else {
                        postingData = content.toString();
                    }
                    // Here the length header is taken from the String's char count of postingData.
                    requestBuilder.addHeader("Content-length", "" + postingData.length());

                    // RequestBody.create with a String encodes it as UTF-8 when the media type
                    // names no charset.
                    RequestBody body = RequestBody.create(MediaType.parse(contentType.getContentType()), postingData);
                    requestBuilder.post(body);
                } else {
                    if (mapInputParams == null) {
                        mapInputParams = new LinkedHashMap<>();
                    }
                    // No allowEmptyParams is passed here, unlike the getHttpEntity call in
                    // requestAPI.
                    MultipartBody.Builder requestParamsMultipart = NetworkUtils
                            .getMultipartBodyBuilder(weakReference.get(), mapInputParams, encryptionVO);
                    // If the helper returns null no post() call is made, and OkHttp sends the
                    // request with its default GET method.
                    if (requestParamsMultipart != null) {
                        requestParamsMultipart.setType(MediaType.parse(IApiConstants.ContentType.MULTIPART_FORM_DATA.getContentType()));
                        requestBuilder.post(requestParamsMultipart.build());
                    }
                }
            } else {
                if (mapHeader != null) {
                    for (Map.Entry<String, Object> map : mapHeader.entrySet()) {
                        if (map.getValue() instanceof String) {
                            requestBuilder.addHeader(map.getKey(), map.getValue().toString());
                        }
                    }
                }
            }

            // execute() blocks the calling thread until the response headers arrive or a timeout
            // fires.
            Response response = client.newCall(requestBuilder.build()).execute();

            mResponse.responseCode = response.code();
            // For non-200 responses errorMessage is the HTTP reason phrase, not the body, and the
            // response is closed so its connection is released.
            if (mResponse.responseCode != HttpURLConnection.HTTP_OK) {
                mResponse.errorMessage = response.message();
                mResponse.data = null;
                response.close();
            } else {

                ResponseBody body = response.body();
                // string() reads the whole body into memory and closes it.
                String resultString = body.string();
                mResponse.data = resultString;
            }
        } catch (ConnectException ce) {
            ce.printStackTrace();
            HTTPLOG.printLog("CONNECTION ERROR :: " + ce.toString());
            mResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
            if (weakReference.get() != null) {
                mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
            }
            mResponse.data = null;
        } catch (IOException e) {
            e.printStackTrace();
            HTTPLOG.printLog("IO ERROR :: " + e.toString());
            mResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            if (weakReference.get() != null) {
                mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
            }
            mResponse.data = null;
        } catch (Exception e) {
            e.printStackTrace();
            HTTPLOG.printLog("RESPONSE ERROR :: " + e.toString());
            // Unlike requestAPI, the server-error text is set here before the status checks, so
            // even a non-200 result keeps a message when a later exception occurs.
            if (weakReference.get() != null) {
                mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
            }
            if (mResponse.responseCode == HttpURLConnection.HTTP_OK) {
                mResponse.data = null;
                mResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_server_error);
                }
            }
            if (e.getClass() == FileNotFoundException.class ||
                    e.getClass() == UnknownHostException.class ||
                    e.getClass() == IllegalStateException.class) {
                mResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_bad_gateway_error);
                }
                mResponse.data = null;
            } else if (e.getClass() == TimeoutException.class) {
                mResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                if (weakReference.get() != null) {
                    mResponse.errorMessage = weakReference.get().getString(R.string.api_connection_time_out);
                }
            }
        }
        return mResponse;
    }

    /**
     * Reads the integer at settings.success. Example: {"settings":{"success":401}} gives 401. A
     * missing settings object throws on optInt and the catch returns 0; a missing or non-numeric
     * success field makes optInt return 0.
     */
    private int getSuccessFromJson(String response) {
        if (TextUtils.isEmpty(response)) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject settingObj = jsonObject.optJSONObject("settings");
            return settingObj.optInt("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds an SSLContext trusting the certificate from the raw resource named by
     * the "api_ssl_crt_name" string resource, or returns null if none is configured.
     */
    public SSLContext getSSLContext() {
        try {
            if (weakReference.get() != null) {
                // getIdentifier returns 0 when no "api_ssl_crt_name" string exists; getString(0)
                // then throws, and the outer catch makes the method return null, so both
                // transports fall back to their default trust.
                int crtNameId = weakReference.get().getResources()
                        .getIdentifier("api_ssl_crt_name", "string", weakReference.get().getPackageName());
                String crtName = weakReference.get().getResources().getString(crtNameId);
                if (!TextUtils.isEmpty(crtName)) {
                    int crtRawId = weakReference.get().getResources()
                            .getIdentifier(crtName, "raw", weakReference.get().getPackageName());
                    // The string names a raw resource; a name with no matching raw file gives id 0
                    // and a null result.
                    if (crtRawId != 0) {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        InputStream caInput = weakReference.get().getResources().openRawResource(crtRawId);
                        Certificate ca;
                        try {
                            ca = certificateFactory.generateCertificate(caInput);
                            // Prints the certificate subject to standard output on every call.
                            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                        } finally {
                            caInput.close();
                        }

                        // The key store holds only this certificate, so the trust manager accepts
                        // only chains that end in it, not the system's CA list.
                        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        keyStore.load(null, null);
                        keyStore.setCertificateEntry("ca", ca);

                        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        trustManagerFactory.init(keyStore);

                        // A new context is built each time, which is why getSSLContext runs once
                        // per request in each transport.
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                        HTTPLOG.i("SSL", "SSLContext created...");
                        return sslContext;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Class build api request parameter
     */
    public static class ApiRequestBuilder {
        /**
         * The single request instance this builder configures; build() returns this same object,
         * so builder calls made after build() still change it.
         */
        HttpUrlApiRequest request;
        /**
         * Matches "user:password" between "://" and "@"; it is used only to confirm credentials
         * are present, the text itself is cut out with indexOf below.
         */
        final String AUTH_REGEX = "(?<=\\:\\/\\/)(.*?)[\\:](.*?)(?=\\@)";

        /**
         * Defaults: no headers attached, the default progress bar and form-urlencoded content.
         */
        public ApiRequestBuilder(Context context) {
            request = new HttpUrlApiRequest(context);
            request.attachedHeader = false;
            request.progressBarType = IApiConstants.ProgressBarType.DEFAULT;
            request.contentType = IApiConstants.ContentType.APPLICATION_FORM_URLENCODED;
        }

        public ApiRequestBuilder url(String url) {
            request.url = url;
            if (url.contains("@")) {
                try {
                    Pattern pattern = Pattern.compile(AUTH_REGEX);
                    Matcher m = pattern.matcher(url);
                    if (m.find()) {
                        String authStr = url.substring(url.indexOf("//") + 2, url.indexOf("@"));
                        String v = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                        LinkedHashMap<String, Object> mmap = new LinkedHashMap<>();
                        mmap.put("Authorization", "Basic " + v);
                        // Goes through header(), so the Authorization entry merges into any
                        // existing header map and turns attachedHeader on.
                        header(mmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return this;
        }

        public ApiRequestBuilder contentType(IApiConstants.ContentType _contentType) {
            request.contentType = _contentType;
            return this;
        }

        public ApiRequestBuilder requestMethod(int _requestType) {
            request.requestMethod = _requestType;
            return this;
        }

        public ApiRequestBuilder requestCode(String requestCode) {
            request.requestCode = requestCode;
            return this;
        }

        public ApiRequestBuilder requestCode(int requestCode) {
            request.requestCode = "" + requestCode;
            return this;
        }

        /**
         * The first call adopts the caller's map itself, so later merges write into that
         * caller-owned map. A duplicate key keeps the newest value. attachedHeader follows only
         * this call's argument, so calling header() with an empty map after a non-empty one turns
         * it off while the earlier headers stay in mapHeader.
         */
        public ApiRequestBuilder header(LinkedHashMap<String, Object> mapHeader) {
            if (request.mapHeader == null) {
                request.mapHeader = mapHeader;
            } else {
                request.mapHeader.putAll(mapHeader);
            }
            request.attachedHeader = (mapHeader != null && mapHeader.size() > 0);
            return this;
        }

        /**
         * Same merge rule as header(): the first map is adopted by reference and later maps
         * overwrite duplicate keys in it.
         */
        public ApiRequestBuilder params(LinkedHashMap<String, Object> mapInputParams) {
            if (request.mapInputParams == null) {
                request.mapInputParams = mapInputParams;
            } else {
                request.mapInputParams.putAll(mapInputParams);
            }

            return this;
        }

        /**
         * File entries share one map with plain params, so a file and a plain param with the same
         * key overwrite each other.
         */
        public ApiRequestBuilder fileParams(LinkedHashMap<String, FileDetail> mapInputParams) {
            if (request.mapInputParams == null) {
                request.mapInputParams = new LinkedHashMap<>();
            }
            request.mapInputParams.putAll(mapInputParams);
            return this;
        }

        /**
         * When non-null, POST sends this as the whole body and mapInputParams is ignored; GET does
         * not use it.
         */
        public ApiRequestBuilder contentParam(Object content) {
            request.content = content;
            return this;
        }

        public ApiRequestBuilder progressMessage(String message) {
            request.progressMessage = message;
            return this;
        }

        public ApiRequestBuilder progressTitle(String title) {
            request.progressTitle = title;
            return this;
        }

        /**
         * A custom dialog wins: once setProgressDialog was given one, the type stays CUSTOM
         * whatever is passed here, and null means DEFAULT.
         */
        public ApiRequestBuilder progressBarType(IApiConstants.ProgressBarType progressBarType) {
            if (request.customDialog != null) {
                request.progressBarType = IApiConstants.ProgressBarType.CUSTOM;
            } else {
                request.progressBarType = progressBarType == null ?
                        IApiConstants.ProgressBarType.DEFAULT : progressBarType;
            }
            return this;
        }

        /**
         * A null dialog is ignored and leaves the current progress type in place.
         */
        public ApiRequestBuilder setProgressDialog(Dialog dialog) {
            if (dialog != null) {
                request.customDialog = dialog;
                request.progressBarType = IApiConstants.ProgressBarType.CUSTOM;
            }
            return this;
        }

        /**
         * callback() may overwrite this value, so the later of the two calls decides modelClass.
         */
        public ApiRequestBuilder modelClass(Class<?> _modelClass) {
            request.modelClass = _modelClass;
            return this;
        }

        public ApiRequestBuilder requestCallback(RequestCallback _requestCallback) {
            if (_requestCallback != null) {
                request.requestCallback = _requestCallback;
            }
            return this;
        }

        /**
         * Infers modelClass from the listener's directly declared interfaces. Example: an
         * anonymous new IWsCallBack<User>() {} gives User. A class that gets the interface from a
         * superclass exposes no match here and leaves modelClass as it was; a type argument that
         * is not a plain Class, such as List<User>, fails the cast and the exception is caught and
         * printed.
         */
        public ApiRequestBuilder callback(IWsCallBack<?> _listener) {
            if (_listener != null) {
                request.listener = _listener;

                try {
                    Type[] genericInterfaces = request.listener.getClass().getGenericInterfaces();
                    if (genericInterfaces != null && genericInterfaces.length > 0) {
                        for (int i = 0; i < genericInterfaces.length; i++) {
                            Type type = genericInterfaces[i];
                            if (type instanceof ParameterizedType) {
                                ParameterizedType parameterizedType = (ParameterizedType) type;
                                if (parameterizedType != null &&
                                        parameterizedType.getRawType() == IWsCallBack.class &&
                                        parameterizedType.getActualTypeArguments() != null &&
                                        parameterizedType.getActualTypeArguments().length > 0) {
                                    request.modelClass =
                                            (Class) parameterizedType.getActualTypeArguments()[0];
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public ApiRequestBuilder allowEmptyParams(boolean allowEmptyParams) {
            request.allowEmptyParams = allowEmptyParams;
            return this;
        }

        public ApiRequestBuilder callOkHttp(boolean callOkHTTP) {
            request.isOkHttp = callOkHTTP;
            return this;
        }

        public ApiRequestBuilder returnCITResponse(boolean returnCITResponse) {
            request.returnCITResponse = returnCITResponse;
            return this;
        }

        /**
         * dataEncryptEnable, checksumAuthEnable and tokenAuthEnable share one lazily created
         * EncryptionVO, so they can be called in any order.
         */
        public ApiRequestBuilder dataEncryptEnable(boolean enable, String encryptionKey) {
            if (request.encryptionVO == null) {
                request.encryptionVO = new EncryptionVO();
            }
            request.encryptionVO.setDataEncryptEnable(enable);
            request.encryptionVO.setEncryptionKey(encryptionKey);
            return this;
        }

        public ApiRequestBuilder checksumAuthEnable(boolean enable, String checksumKey) {
            if (request.encryptionVO == null) {
                request.encryptionVO = new EncryptionVO();
            }
            request.encryptionVO.setChecksumAuthEnable(enable);
            request.encryptionVO.setChecksumKey(checksumKey);
            return this;
        }

        /**
         * Sets every token setting at once; retryCount is the limit that validateResponse compares
         * tokenRetryCount against.
         */
        public ApiRequestBuilder tokenAuthEnable(boolean enable, String tokenKey, String tokenURL, String token, int retryCount, List<Integer> expiredCodes) {
            if (request.encryptionVO == null) {
                request.encryptionVO = new EncryptionVO();
            }
            request.encryptionVO.setTokenAuthEnable(enable);
            request.encryptionVO.setTokenURL(tokenURL);
            request.encryptionVO.setToken(token);
            request.encryptionVO.setTokenKey(tokenKey);
            request.encryptionVO.setTokenExpiredCode(expiredCodes);
            request.encryptionVO.setTokenRetryCount(retryCount);
            return this;
        }

        /**
         * All three values are milliseconds; writeTimeOut only affects the OkHttp transport.
         */
        public ApiRequestBuilder setTimeOutMilliSeconds(int connectionTimeOut, int readTimeOut, int writeTimeOut) {
            request.connectionTimeOut = connectionTimeOut;
            request.readTimeOut = readTimeOut;
            request.writeTimeOut = writeTimeOut;
            return this;
        }

        public ApiRequestBuilder log(boolean isDebug) {
            // Static flag on HttpUrlApiHelper, so it switches logging for every request, not just
            // this one.
            HttpUrlApiHelper.log = isDebug;
            return this;
        }

        public ApiRequestBuilder isCancelable(boolean isCancelable) {
            request.isCancelable = isCancelable;
            return this;
        }

        /**
         * Drops the EncryptionVO when all three features are off, so formatResponse,
         * validateResponse and the NetworkUtils helpers all see null instead of a disabled object.
         */
        public HttpUrlApiRequest build() {
            if (request.encryptionVO != null &&
                    !request.encryptionVO.isChecksumAuthEnable() &&
                    !request.encryptionVO.isDataEncryptEnable() &&
                    !request.encryptionVO.isTokenAuthEnable()) {
                request.encryptionVO = null;
            }
            return request;
        }
    }

    /**
     * {@link AsyncTask} for async request
     */
    private class HandelApiRequest extends AsyncTask<Void, Void, WSResponse> {
        /**
         * Written in doInBackground when validation fails and read in onPostExecute; AsyncTask
         * makes the background thread's writes visible to onPostExecute.
         */
        boolean validate = true;

        @Override
        protected WSResponse doInBackground(Void... params) {
            // A null result makes onPostExecute fire no callback.
            if (HttpUrlApiRequest.this.weakReference.get() == null) {
                return null;
            }

            CITResponse citResponse;
            if (isOkHttp) {
                citResponse = HttpUrlApiRequest.this.requestOkHttpAPI();
            } else {
                citResponse = HttpUrlApiRequest.this.requestAPI();
            }
            if (HttpUrlApiRequest.this.weakReference.get() == null) {
                return null;
            }

            // With no listener, an error result falls through to return null, since nobody is
            // there to receive it.
            if (citResponse.data == null) {
                if (listener != null) {
                    WSResponse wsResponse = new WSResponse<>();
                    wsResponse.setRequestCode(requestCode);
                    wsResponse.setResponseCode(citResponse.responseCode);
                    wsResponse.setResponse(null);
                    wsResponse.setErrorMessage(citResponse.errorMessage);
                    wsResponse.setNetworkAvailable(citResponse.isNetworkAvailable);
                    return wsResponse;
                }
            } else {
                String response = formatResponse(citResponse.data);
                // No WSResponse is built for an expired token; onPostExecute sees validate false
                // and re-runs the request instead.
                if (!validateResponse(response)) {
                    validate = false;
                } else {
                    return handleApiResponse(response);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(WSResponse wsResponse) {
            if (HttpUrlApiRequest.this.weakReference.get() == null) {
                return;
            }
            // Progress is dismissed before any callback fires, so a callback can start another
            // request with its own progress.
            dismissProgress();
            if (validate) {
                if (listener != null && wsResponse != null) {
                    // Success means the WSResponse code equals 200 exactly; any other code goes to
                    // the error callback.
                    if (wsResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        listener.onApiSuccessCallback(wsResponse);
                    } else {
                        listener.onApiErrorCallback(wsResponse);
                    }
                }
            } else {
                // Both re-run paths reach a transport again with the token already cleared; the
                // loop ends when validateResponse's retry limit is reached.
                if (isAsyncRequest) {
                    executeAsyncRequest();
                } else {
                    executeSyncRequest();
                }
            }
        }
    }
}
