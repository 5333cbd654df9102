/*
 * Turns a raw JSON reply string into a WSResponse. Both handlers start with code 200 and network
 * available, keep the raw text and a Jackson map of the top-level keys, and then decode models
 * with Gson. handleCITResponse expects an envelope with a "settings" block and a "data" member
 * that is an object or an array. handleDefaultResponse decodes the whole reply as the model. On a
 * parse failure either handler sets code -500 and a localized parse-error text, and reads the
 * device's real connectivity into the network flag.
 */
package com.teldavo.apicall.model;

import android.content.Context;

import com.teldavo.apicall.R;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.HTTPLOG;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.NetworkUtils;
import com.teldavo.apicall.utils.WSResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CITApiResponse implements IApiConstants {

    @SerializedName("settings")
    private BaseSettingsResponse settings;

    public boolean isSuccess() {
        // Only an exact "0" (case ignored) counts as failure. A success value of "1", any other
        // text or a missing flag gives true, as long as a settings block is present.
        return getSettings() != null && !"0".equalsIgnoreCase(getSettings().getSuccess());
    }

    public String getMessage() {
        // Gives an empty string instead of null when there is no settings block, but a present
        // block can still return a null message.
        return getSettings() != null ? getSettings().getMessage() : "";
    }

    public BaseSettingsResponse getSettings() {
        return settings;
    }

    public void setSettings(BaseSettingsResponse settings) {
        this.settings = settings;
    }

    public boolean hasNextPage(){
        // Paging continues only when next_page is exactly "1"; "0", "2" or null all give false.
        return getSettings()!=null && "1".equalsIgnoreCase(getSettings().getNextPage());
    }

    @Override
    public String toString() {
        return "CITApiResponse {" +
                " settings=" + settings + " } ";
    }

    public static <T> WSResponse handleCITResponse(Context context, String jsonString, Class<T> responseClazz, String requestCode)
    {
        WSResponse wsResponse = new WSResponse<>();
        wsResponse.setRequestCode(requestCode);
        wsResponse.setResponseCode(200);

        wsResponse.setNetworkAvailable(true);
        try {
            if(!CommonUtils.isEmpty(jsonString)) {
                wsResponse.setResponse(jsonString);
                wsResponse.setResponseDataMap(parseResponse(jsonString));

                JSONObject jsonObject = new JSONObject(jsonString);

                // opt gives null for a missing "data" key, and then neither branch runs. The
                // response then keeps only the raw text, the map and code 200, with no settings
                // and no models.
                Object data = jsonObject.opt("data");

                if (JSONObject.class.isInstance(data)) {

                    ApiResponseJsonObject apiResponse = new Gson().fromJson(jsonString, ApiResponseJsonObject.class);

                    if (apiResponse != null) {

                        wsResponse.setBaseSettingsResponse(apiResponse.getSettings());

                        // An Object or String target builds no model list; the caller gets only
                        // the raw text and the map.
                        if (responseClazz != null && responseClazz != Object.class &&  responseClazz != String.class) {

                            Object dataItem = apiResponse.getData(responseClazz);
                            // A single data object is wrapped in a one-element list, so callers
                            // read models the same way as for an array reply.
                            List dataList=new ArrayList();
                            dataList.add(dataItem);

                            wsResponse.setModelList(dataList);
                        }
                    }
                } else if (JSONArray.class.isInstance(data)) {
                    ApiResponseArray apiResponse = new Gson().fromJson(jsonString, ApiResponseArray.class);
                    if (apiResponse != null) {

                        wsResponse.setBaseSettingsResponse(apiResponse.getSettings());

                        if (responseClazz != null && responseClazz != Object.class && responseClazz != String.class) {
                            wsResponse.setModelList(apiResponse.getData(responseClazz));
                        }
                    }
                }
            }

        } catch (Exception e){
            // Any exception, whether a JSON syntax error or a failed Gson mapping, ends here. Code
            // -500 replaces 200, and the network flag is re-read from the device instead of
            // staying true.
            HTTPLOG.printLog(e.getMessage());
            boolean isConnected= NetworkUtils.isNetworkConnected(context);
            wsResponse.setResponseCode(-500);
            wsResponse.setErrorMessage(context.getString(R.string.api_parse_error_msg));
            wsResponse.setNetworkAvailable(isConnected);
        }

        return wsResponse;
    }

    public static <T> WSResponse handleDefaultResponse(Context context, String jsonString, Class<T> responseClazz, String requestCode) {
        WSResponse wsResponse = new WSResponse<>();
        wsResponse.setRequestCode(requestCode);
        wsResponse.setResponseCode(200);

        wsResponse.setNetworkAvailable(true);

        if(!CommonUtils.isEmpty(jsonString)) {

            wsResponse.setResponse(jsonString);
            wsResponse.setResponseDataMap(parseResponse(jsonString));

            try {
                // Stays null when the target class is skipped, or when the top value is neither an
                // object nor an array, and that null is stored as the model list.
                List responseList = null;
                if (responseClazz != null && responseClazz != Object.class && responseClazz != String.class) {

                    JSONTokener tokener = new JSONTokener(jsonString);
                    Object responseType = tokener.nextValue();

                    if (responseType instanceof JSONArray) {

                        // For an array reply, responseClazz itself must be a List type; for a
                        // model class Gson throws, and the reply gives -500 below.
                        responseList = (List) new Gson().fromJson(jsonString, responseClazz);

                    } else if (responseType instanceof JSONObject) {

                        responseList = new ArrayList();

                        Object dataItem = new Gson().fromJson(jsonString, responseClazz);

                        responseList.add(dataItem);
                    }
                }
                wsResponse.setModelList(responseList);
            } catch (JSONException | JsonParseException e) {
                // Only JSON syntax and Gson mapping errors are caught here; any other runtime
                // exception from decoding leaves the method.
                HTTPLOG.printLog(e.getMessage());
                boolean isConnected= NetworkUtils.isNetworkConnected(context);
                wsResponse.setResponseCode(-500);
                wsResponse.setErrorMessage(context.getString(R.string.api_parse_error_msg));
                wsResponse.setNetworkAvailable(isConnected);
            }
        }
        return wsResponse;
    }

    /**
     * Method used to parse the response and convert into map.
     * */
    private static LinkedHashMap<String, Object> parseResponse(String json)
    {
        if(json==null)
            return null;

        LinkedHashMap<String, Object> dataObject=null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Errors are only logged, so the map is null for malformed text. It is also null for a
            // reply whose top level is an array, since an array cannot bind to a map.
            dataObject = mapper.readValue(json, new TypeReference<LinkedHashMap<String, Object>>(){});

        } catch(Exception ex) {
            HTTPLOG.e("parseResponse", "Error:"+ex.getMessage());
        }
        return dataObject;
    }
}
