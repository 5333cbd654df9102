package com.teldavo.apicall.utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The JSON of a request's content: org.json objects and strings as they are, any other object
     * through Gson.
     */
    public static Object convertToJSON(Object content) {
        if (content instanceof JSONObject || content instanceof JSONArray || content instanceof String) {
            return content;
        }
        return new Gson().toJsonTree(content);
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it; a missing stream gives null.
     */
    public static String convertStreamToString(InputStream stream) throws IOException {
        if (stream == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1) out.write(buffer, 0, n);
        stream.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
