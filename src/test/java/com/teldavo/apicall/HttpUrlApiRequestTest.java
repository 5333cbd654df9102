package com.teldavo.apicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.model.FileDetail;
import com.teldavo.apicall.request.HttpUrlApiHelper;
import com.teldavo.apicall.request.HttpUrlApiRequest;
import com.teldavo.apicall.utils.AESEncrypter;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;
import com.teldavo.apicall.utils.WSResponse;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The apicall library's requests against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpUrlApiRequestTest {
    /**
     * A success envelope with an object under "data"; the encryption and retry tests reuse it as
     * the real reply.
     */
    private static final String ENVELOPE = "{\"settings\":{\"success\":\"1\",\"message\":\"done\"},\"data\":{\"name\":\"pen\",\"count\":2}}";
    private MockWebServer server;
    private Activity activity;

    public static class Item {
        String name;
        /**
         * The fields have no setters, so Gson fills them by reflection.
         */
        int count;
    }

    /** Keeps what the request reports. */
    static class Recorder<T> implements HttpUrlApiHelper.IWsCallBack<T> {
        /**
         * Each field holds the last response passed to its callback; both being null means nothing
         * has been reported yet.
         */
        WSResponse<T> success, error;

        @Override
        public void onApiSuccessCallback(WSResponse<T> response) {
            success = response;
        }

        @Override
        public void onApiErrorCallback(WSResponse<T> response) {
            error = response;
        }

        Recorder<T> await() throws InterruptedException {
            // Waits up to 2000 rounds of 10 ms, about 20 seconds, then returns even without a
            // callback, so a test fails on its assertions rather than hanging.
            for (int i = 0; i < 2000 && success == null && error == null; i++) {
                // Under Robolectric's paused looper, tasks posted to the main thread run only when
                // the looper is idled, so each round idles it before sleeping.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // setup() drives the activity through its start so dialogs can be shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private HttpUrlApiRequest.ApiRequestBuilder request(String path, Recorder<?> recorder) {
        // Every request built here hides its progress indicator and parses into Item, unless a
        // test overrides these settings.
        return new HttpUrlApiRequest.ApiRequestBuilder(activity).url(server.url(path).toString())
                .progressBarType(IApiConstants.ProgressBarType.NONE).callback(recorder).modelClass(Item.class);
    }

    private static LinkedHashMap<String, Object> map(String key, Object value) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void aGetSendsItsQueryOverOkHttpAndHttpUrlConnectionAndParsesTheReply() throws Exception {
        for (boolean okHttp : new boolean[]{true, false}) {
            server.enqueue(new MockResponse().setBody("{\"name\":\"pen\",\"count\":2}"));
            LinkedHashMap<String, Object> params = map("q", "blue pen");
            // With allowEmptyParams(false), the blank "empty" param must be left out of the query.
            params.put("empty", "");
            Recorder<Item> recorder = new Recorder<>();
            // Method 0 must put the params in the query, as the recorded path checks.
            request("/items", recorder).requestMethod(0).params(params).allowEmptyParams(false).callOkHttp(okHttp)
                    .build().executeAsyncRequest();
            WSResponse<Item> response = recorder.await().success;
            assertEquals("/items?q=blue+pen", server.takeRequest().getPath());
            assertEquals(200, response.getResponseCode());
            assertEquals("pen", response.getModelList().get(0).name);
            // The map must hold the count as Integer 2; a Double 2.0 would not equal it.
            assertEquals(2, response.getResponseDataMap().get("count"));
        }
        server.enqueue(new MockResponse().setBody("plain text"));
        // A String model class on a plain-text reply still succeeds, giving the raw text and no
        // model list.
        WSResponse<?> sync = request("/text", new Recorder<String>()).modelClass(String.class).build().executeSyncRequest();
        assertEquals("plain text", sync.getResponse());
        assertNull(sync.getModelList());
    }

    @Test
    public void aNon200StatusOrNoNetworkGoesToTheErrorCallback() throws Exception {
        for (boolean okHttp : new boolean[]{true, false}) {
            server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
            Recorder<Item> recorder = new Recorder<>();
            request("/gone", recorder).callOkHttp(okHttp).build().executeAsyncRequest();
            assertNull(recorder.await().success);
            assertEquals(404, recorder.error.getResponseCode());
            // The OkHttp path is expected to report the status line's reason, which MockWebServer
            // sets to "Client Error" for a 4xx code; the HttpURLConnection path reports the body.
            assertEquals(okHttp ? "Client Error" : "missing", recorder.error.getErrorMessage());
        }
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Recorder<Item> offline = new Recorder<>();
        request("/items", offline).build().executeAsyncRequest();
        // No waiting is needed: the offline error is expected before executeAsyncRequest returns.
        assertEquals(-1000, offline.error.getResponseCode());
        assertFalse(offline.error.isNetworkAvailable());
        assertEquals(-1000, request("/items", offline).build().executeSyncRequest().getResponseCode());
        // Only the two 404 requests reached the server; the offline async and sync runs sent
        // nothing.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aPostSendsTextAndFileParamsAsMultipartOverBothClients() throws Exception {
        File file = new File(activity.getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("file body");
        }
        FileDetail detail = new FileDetail();
        detail.setFile(file);
        // The set name must replace notes.txt as the part's filename.
        detail.setFileName("upload.txt");
        detail.setMediaType("text/plain");
        for (boolean okHttp : new boolean[]{true, false}) {
            server.enqueue(new MockResponse().setBody("{}"));
            Recorder<Item> recorder = new Recorder<>();
            // Method 1 with a file param must go out as multipart form data on both clients, with
            // the text part and the file part together.
            request("/upload", recorder).requestMethod(1).params(map("title", "Hello"))
                    .fileParams(new LinkedHashMap<>(Collections.singletonMap("doc", detail))).callOkHttp(okHttp)
                    .build().executeAsyncRequest();
            assertEquals(200, recorder.await().success.getResponseCode());
            RecordedRequest sent = server.takeRequest();
            String body = sent.getBody().readUtf8();
            assertEquals("POST", sent.getMethod());
            assertTrue(sent.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
            assertTrue(body, body.contains("name=\"title\"") && body.contains("Hello"));
            assertTrue(body, body.contains("name=\"doc\"; filename=\"upload.txt\"") && body.contains("file body"));
        }
    }

    @Test
    public void aPostSendsJsonOrRawContentWithItsHeadersAndBothClientsSendBasicAuthorisation() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // JSON content must be sent as Gson renders the map, with the é left unescaped in UTF-8.
        request("/json", new Recorder<Item>()).requestMethod(1).contentType(IApiConstants.ContentType.APPLICATION_JSON)
                .contentParam(map("a", "Zoé")).header(map("X-App", "store")).build().executeSyncRequest();
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"a\":\"Zoé\"}", json.getBody().readUtf8());
        // Header names match case-insensitively, so "Content-type" finds Content-Type.
        assertEquals("application/json", json.getHeader("Content-type"));
        assertEquals("store", json.getHeader("X-App"));

        server.enqueue(new MockResponse().setBody("{}"));
        // The credentials sit in the URL's user info, and the request is expected to turn them
        // into a Basic Authorization header.
        String url = server.url("/raw").newBuilder().username("user").password("secret").build().toString();
        new HttpUrlApiRequest.ApiRequestBuilder(activity).url(url).requestMethod(1).callOkHttp(true)
                .progressBarType(IApiConstants.ProgressBarType.NONE).contentParam("a=1&b=2").build().executeSyncRequest();
        RecordedRequest raw = server.takeRequest();
        assertEquals("a=1&b=2", raw.getBody().readUtf8());
        assertTrue(raw.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("Basic " + Base64.encodeToString("user:secret".getBytes(), Base64.NO_WRAP), raw.getHeader("Authorization"));

        server.enqueue(new MockResponse().setBody("{}"));
        new HttpUrlApiRequest.ApiRequestBuilder(activity).url(url).requestMethod(0).callOkHttp(false)
                .progressBarType(IApiConstants.ProgressBarType.NONE).build().executeSyncRequest();
        // The HttpURLConnection path, running a GET, must send the same header that OkHttp sent.
        assertEquals(raw.getHeader("Authorization"), server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void encryptedRepliesAreDecryptedAndTheTokenAndChecksumAreSent() throws Exception {
        // The key is the first 16 hex characters of the passphrase's MD5, which is 16 bytes for
        // AES-128. The test encrypts with it as both key and IV, as AESEncrypter expects.
        String key = AESEncrypter.getMd5("passphrase").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
        // Base64.DEFAULT output ends in a line break, which AESEncrypter's trim removes before
        // decoding.
        String encrypted = Base64.encodeToString(cipher.doFinal(ENVELOPE.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        server.enqueue(new MockResponse().setBody(encrypted));
        WSResponse<?> response = request("/secure", new Recorder<Item>()).params(map("q", "1")).returnCITResponse(true)
                .dataEncryptEnable(true, "passphrase").checksumAuthEnable(true, "sum")
                .tokenAuthEnable(true, "token", null, "abc", 1, null).build().executeSyncRequest();
        assertEquals("pen", ((Item) response.getModelList().get(0)).name);
        // The token and the checksum follow q in that order, and the checksum signs everything
        // before it: the MD5 of "q=1&token=abc".
        assertEquals("/secure?q=1&token=abc&sum=" + AESEncrypter.getMd5("q=1&token=abc"), server.takeRequest().getPath());
    }

    @Test
    public void anExpiredTokenIsDroppedAndTheRequestRunsAgain() throws Exception {
        SharedPrefrenceUtil.setPrefrence(activity, "pref_app_ws_token", "stored");
        // "401" is in CODE_WS_TOKEN_EXPIRY, so this first reply is expected to count as an expired
        // token.
        server.enqueue(new MockResponse().setBody("{\"settings\":{\"success\":\"401\"}}"));
        server.enqueue(new MockResponse().setBody(ENVELOPE));
        Recorder<Item> recorder = new Recorder<>();
        request("/orders", recorder).requestMethod(1).callOkHttp(true).returnCITResponse(true).params(map("q", "1"))
                .tokenAuthEnable(true, "token", null, "old", 1, null).build().executeAsyncRequest();
        assertEquals("pen", recorder.await().success.getModelList().get(0).name);
        assertTrue(server.takeRequest().getBody().readUtf8().contains("old"));
        String retried = server.takeRequest().getBody().readUtf8();
        // The retry must carry neither the builder's token nor the stored preference, which is
        // expected to be removed.
        assertFalse(retried.contains("old") || retried.contains("stored"));
        // The preference must be removed, not blanked: a read with a null default has to give
        // null.
        assertNull(SharedPrefrenceUtil.getPrefrence(activity, "pref_app_ws_token", null));

        // A GET builds its query afresh on each run, over either client.
        for (boolean okHttp : new boolean[]{true, false}) {
            server.enqueue(new MockResponse().setBody("{\"settings\":{\"success\":\"401\"}}"));
            server.enqueue(new MockResponse().setBody(ENVELOPE));
            request("/orders/mine", new Recorder<Item>()).requestMethod(0).callOkHttp(okHttp).returnCITResponse(true)
                    .params(map("page", "2")).tokenAuthEnable(true, "tk", null, "old-T", 1, null).build().executeSyncRequest();
            assertEquals("/orders/mine?page=2&tk=old-T", server.takeRequest().getPath());
            // The retry's query is built afresh, so "tk=" has no value and the first query is not
            // simply sent again.
            assertEquals("/orders/mine?page=2&tk=", server.takeRequest().getPath());
        }
    }

    @Test
    public void envelopesParseIntoModelsAndABadReplyGivesMinus500() throws Exception {
        server.enqueue(new MockResponse().setBody(ENVELOPE));
        WSResponse<?> object = request("/one", new Recorder<Item>()).returnCITResponse(true).build().executeSyncRequest();
        assertEquals("done", object.getBaseSettingsResponse().getMessage());
        assertEquals(2, ((Item) object.getModelList().get(0)).count);
        // The data map is built from the whole reply, so "settings" is one of its keys, not only
        // the data fields.
        assertTrue(object.getResponseDataMap().containsKey("settings"));

        server.enqueue(new MockResponse().setBody("{\"settings\":{\"success\":\"1\"},\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}"));
        WSResponse<?> array = request("/many", new Recorder<Item>()).returnCITResponse(true).build().executeSyncRequest();
        assertEquals(2, array.getModelList().size());
        // An array under "data" yields one model per element, in order.
        assertEquals("b", ((Item) array.getModelList().get(1)).name);

        server.enqueue(new MockResponse().setBody("not json"));
        Recorder<Item> recorder = new Recorder<>();
        request("/bad", recorder).returnCITResponse(true).build().executeAsyncRequest();
        assertEquals(-500, recorder.await().error.getResponseCode());
        // An unreadable reply reaches the error callback with -500 and this fixed message.
        assertEquals("The server reply could not be read.", recorder.error.getErrorMessage());

        // A plain array reply that the model class cannot take gives -500 as well.
        server.enqueue(new MockResponse().setBody("[{\"name\":\"a\"}]"));
        assertEquals(-500, request("/list", new Recorder<Item>()).build().executeSyncRequest().getResponseCode());
        // Only a success of "0" fails; a settings block without one succeeds.
        assertTrue(new Gson().fromJson("{\"settings\":{\"message\":\"done\"}}", CITApiResponse.class).isSuccess());
    }

    @Test
    public void eachProgressIndicatorShowsWhileTheRequestRuns() throws Exception {
        // The test owns this dialog and passes it for CUSTOM, so it can be checked by identity.
        Dialog custom = new Dialog(activity);
        for (IApiConstants.ProgressBarType type : new IApiConstants.ProgressBarType[]{
                IApiConstants.ProgressBarType.DEFAULT, IApiConstants.ProgressBarType.PROGRESS_HUD, IApiConstants.ProgressBarType.CUSTOM}) {
            server.enqueue(new MockResponse().setBody("{}"));
            Recorder<Item> recorder = new Recorder<>();
            HttpUrlApiRequest.ApiRequestBuilder builder = request("/slow", recorder).progressBarType(type);
            if (type == IApiConstants.ProgressBarType.CUSTOM) builder.setProgressDialog(custom);
            builder.build().executeAsyncRequest();
            // The dialog is read as soon as executeAsyncRequest returns, before the looper is
            // idled, so the indicator must already be showing while the reply is pending.
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            // Only DEFAULT is expected to use a ProgressDialog; PROGRESS_HUD shows some other
            // Dialog.
            assertEquals(type == IApiConstants.ProgressBarType.DEFAULT, shown instanceof ProgressDialog);
            assertEquals(type == IApiConstants.ProgressBarType.CUSTOM, shown == custom);
            recorder.await();
            // Once the callback has run, that same dialog must be dismissed.
            assertFalse(shown.isShowing());
        }
        // A builder given no SSL settings is expected to hold no SSLContext.
        assertNull(request("/", new Recorder<Item>()).build().getSSLContext());
    }
}
