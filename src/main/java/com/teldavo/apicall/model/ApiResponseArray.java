/*
 * Holds a reply made of settings and an array, as Gson fills it, and turns the raw array into
 * typed models when the caller asks for them.
 */
package com.teldavo.apicall.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the form {"settings": {...}, "data": [...]}.
 */
public class ApiResponseArray {

    @SerializedName("settings")
    private BaseSettingsResponse settings;

    @SerializedName("data")
    private JsonArray data;

    public BaseSettingsResponse getSettings() {
        return settings;
    }

    public <T> List<T> getData(Class<T> modelClass) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (JsonElement item : data) {
            // Each element is parsed on its own by one Gson instance per call, so the list keeps
            // the array's order and one element that cannot be parsed throws for the whole call.
            list.add(gson.fromJson(item, modelClass));
        }
        return list;
    }
}
