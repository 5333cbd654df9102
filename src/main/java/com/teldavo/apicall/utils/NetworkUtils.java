/*
 * Prepares what a request sends. secureParams filters the caller's params and appends the token
 * and the checksum, and three builders turn that map into a URL query, an Apache multipart entity
 * or an OkHttp multipart body. The LinkedHashMap's insertion order is kept throughout, so the
 * query, the parts and the checksum string all follow the caller's params, then the token.
 * FileDetail values go only into the multipart forms, where they may be compressed first.
 */
package com.teldavo.apicall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldavo.apicall.model.FileDetail;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Network state, and the query or body of a request: its params, then the token and the checksum
 * where the EncryptionVO turns them on.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The URL with the text params appended as its URL-encoded query.
     */
    public static String buildURL(Context context, String url, LinkedHashMap<String, Object> params,
                                  boolean allowEmptyParams, EncryptionVO encryptionVO) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : secureParams(context, params, allowEmptyParams, encryptionVO).entrySet()) {
            // Files cannot travel in a query string, so FileDetail values are dropped here; the
            // checksum has already left them out.
            if (param.getValue() instanceof FileDetail) continue;
            query.append(query.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(text(param.getValue()), "UTF-8"));
        }
        if (query.length() == 0) return url;
        // An existing query is extended: "/a?x=1" with q=2 becomes "/a?x=1&q=2". When nothing is
        // left to add, the URL comes back untouched.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * A multipart entity of the text params and the FileDetail files.
     */
    public static HttpEntity getHttpEntity(Context context, boolean allowEmptyParams,
                                           LinkedHashMap<String, Object> params, EncryptionVO encryptionVO) throws Exception {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, Object> param : secureParams(context, params, allowEmptyParams, encryptionVO).entrySet()) {
            if (param.getValue() instanceof FileDetail) {
                FileDetail detail = (FileDetail) param.getValue();
                // Without a media type the part goes out as DEFAULT_BINARY, which is
                // application/octet-stream. The file may be a compressed copy, and its name
                // defaults to the file's own.
                builder.addBinaryBody(param.getKey(), file(detail), detail.getMediaType() == null
                        ? ContentType.DEFAULT_BINARY : ContentType.create(detail.getMediaType()), fileName(detail));
            } else {
                // Text parts are tagged as UTF-8 so that non-ASCII values keep their characters.
                builder.addTextBody(param.getKey(), text(param.getValue()), ContentType.create("text/plain", StandardCharsets.UTF_8));
            }
        }
        return builder.build();
    }

    /**
     * An OkHttp multipart body of the params and the FileDetail files; null when there is none.
     */
    public static MultipartBody.Builder getMultipartBodyBuilder(Context context, LinkedHashMap<String, Object> params,
                                                                EncryptionVO encryptionVO) throws Exception {
        // Empty params are kept here whatever the caller allows, unlike in the other two builders.
        LinkedHashMap<String, Object> all = secureParams(context, params, true, encryptionVO);
        // OkHttp cannot build a multipart body with no parts, so an empty map yields null and the
        // caller has to handle that.
        if (all.isEmpty()) return null;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (Map.Entry<String, Object> param : all.entrySet()) {
            if (param.getValue() instanceof FileDetail) {
                FileDetail detail = (FileDetail) param.getValue();
                MediaType type = MediaType.parse(detail.getMediaType() == null ? "application/octet-stream" : detail.getMediaType());
                builder.addFormDataPart(param.getKey(), fileName(detail), RequestBody.create(type, file(detail)));
            } else {
                builder.addFormDataPart(param.getKey(), text(param.getValue()));
            }
        }
        return builder;
    }

    private static LinkedHashMap<String, Object> secureParams(Context context, LinkedHashMap<String, Object> params,
                                                              boolean allowEmptyParams, EncryptionVO encryptionVO) throws Exception {
        LinkedHashMap<String, Object> all = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // A param is kept when empties are allowed, when it is a file, or when its text is
                // not blank; otherwise a null or all-space value is dropped.
                if (allowEmptyParams || param.getValue() instanceof FileDetail || !CommonUtils.isEmpty(text(param.getValue()))) {
                    all.put(param.getKey(), param.getValue());
                }
            }
        }
        if (encryptionVO != null && encryptionVO.isTokenAuthEnable()) {
            String token = encryptionVO.getToken();
            // A blank token from the EncryptionVO falls back to the one saved under
            // pref_app_ws_token, or to "" if none is saved. A param with the same name as the
            // token key is overwritten but keeps its position.
            all.put(encryptionVO.getTokenKey(), CommonUtils.isEmpty(token)
                    ? SharedPrefrenceUtil.getPrefrence(context, "pref_app_ws_token", "") : token);
        }
        if (encryptionVO != null && encryptionVO.isChecksumAuthEnable()) {
            // The checksum is the MD5 of the text params as "key=value" pairs joined by "&".
            StringBuilder signed = new StringBuilder();
            // The checksum covers the params and the token as they stand in the map, in order and
            // without URL encoding: q=1 plus the token abc signs "q=1&token=abc".
            for (Map.Entry<String, Object> param : all.entrySet()) {
                if (param.getValue() instanceof FileDetail) continue;
                signed.append(signed.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(text(param.getValue()));
            }
            // The checksum is added last, so it is never part of its own signature.
            all.put(encryptionVO.getChecksumKey(), AESEncrypter.getMd5(signed.toString()));
        }
        return all;
    }

    private static String text(Object value) {
        // null becomes "", so it counts as blank and is sent as an empty value.
        return value == null ? "" : value.toString();
    }

    /**
     * The file to send: compressed by MediaUtils when a quality or a size is set.
     */
    private static File file(FileDetail detail) {
        // Any positive quality, width or height sends a compressed copy made by MediaUtils instead
        // of the original file.
        if (detail.getQuality() > 0 || detail.getTargetW() > 0 || detail.getTargetH() > 0) {
            return MediaUtils.compressImageFile(detail.getFile(), detail.getTargetW(), detail.getTargetH(), detail.getQuality());
        }
        return detail.getFile();
    }

    private static String fileName(FileDetail detail) {
        return detail.getFileName() == null ? detail.getFile().getName() : detail.getFileName();
    }
}
