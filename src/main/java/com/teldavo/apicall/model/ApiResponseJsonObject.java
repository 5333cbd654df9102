/*
 * Holds a reply made of settings and one object, as Gson fills it; getData parses that object into
 * the caller's model class on every call, each time with a new Gson.
 */
package com.teldavo.apicall.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the form {"settings": {...}, "data": {...}}.
 */
public class ApiResponseJsonObject {

    @SerializedName("settings")
    private BaseSettingsResponse settings;

    @SerializedName("data")
    private JsonObject data;

    public BaseSettingsResponse getSettings() {
        return settings;
    }

    public <T> T getData(Class<T> modelClass) {
        return new Gson().fromJson(data, modelClass);
    }
}
