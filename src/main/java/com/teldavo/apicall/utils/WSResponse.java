/*
 * Carries one request's outcome to the success or error callback. It is a bag of plain fields with
 * setters, filled while the reply is handled and read afterwards by the caller. Every field starts
 * at Java's default, so a getter gives null, 0 or false until something sets it.
 */
package com.teldavo.apicall.utils;

import com.teldavo.apicall.model.BaseSettingsResponse;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The result of one request as the callbacks receive it: the codes, the raw reply, the error
 * message, the network state and what the reply was parsed into.
 */
public class WSResponse<T> {
    private String requestCode;
    /**
     * The HTTP status, or a negative code of the library's own: the tests expect -1000 for no
     * network and -500 for a reply that could not be parsed.
     */
    private int responseCode;
    private String response;
    private String errorMessage;
    private boolean networkAvailable;
    /**
     * The reply parsed into a key-value map. The tests find the envelope's "settings" key in it
     * and expect whole numbers to come out as Integer.
     */
    private LinkedHashMap<String, Object> responseDataMap;
    private BaseSettingsResponse baseSettingsResponse;
    /**
     * The parsed models: one for an object reply, one per element for an array. The tests expect
     * null here when the model class is String.
     */
    private List<T> modelList;

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    public LinkedHashMap<String, Object> getResponseDataMap() {
        return responseDataMap;
    }

    public void setResponseDataMap(LinkedHashMap<String, Object> responseDataMap) {
        this.responseDataMap = responseDataMap;
    }

    public BaseSettingsResponse getBaseSettingsResponse() {
        return baseSettingsResponse;
    }

    public void setBaseSettingsResponse(BaseSettingsResponse baseSettingsResponse) {
        this.baseSettingsResponse = baseSettingsResponse;
    }

    public List<T> getModelList() {
        return modelList;
    }

    public void setModelList(List<T> modelList) {
        this.modelList = modelList;
    }
}
