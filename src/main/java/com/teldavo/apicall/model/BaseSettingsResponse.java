/*
 * Holds the "settings" block of a reply as Gson reads it through the SerializedName keys: an item
 * count, current, previous and next page markers, a success flag, a message and a list of field
 * names. Every value stays the text that was sent, so callers compare strings such as "0" or "1"
 * rather than numbers. CITApiResponse reads the success and next_page values to decide the outcome
 * and paging.
 */
package com.teldavo.apicall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseSettingsResponse {

    @SerializedName("count")
    @Expose
    private String count;

    @SerializedName("curr_page")
    @Expose
    private String currPage;

    @SerializedName("prev_page")
    @Expose
    private String prevPage;

    @SerializedName("next_page")
    @Expose
    private String nextPage;

    @SerializedName("success")
    @Expose
    private String success;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Starts as an empty list, so getFields is not null when the reply has no "fields" key and
     * Gson builds the object through its no-arg constructor; an explicit null in the JSON, or
     * setFields(null), can still leave it null.
     */
    @SerializedName("fields")
    @Expose
    private List<String> fields = new ArrayList<>();

    public String getCount() {
        return count;
    }

    public String getCurrPage() {
        return currPage;
    }

    public List<String> getFields() {
        return fields;
    }

    public String getMessage() {
        return message;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getPrevPage() {
        return prevPage;
    }

    public String getSuccess() {
        return success;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCurrPage(String currPage) {
        this.currPage = currPage;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getFields.
     */
    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public void setPrevPage(String prevPage) {
        this.prevPage = prevPage;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "BaseSettingsResponse {" +
                " count='" + count + '\'' +
                ", currPage='" + currPage + '\'' +
                ", prevPage='" + prevPage + '\'' +
                ", nextPage='" + nextPage + '\'' +
                ", success='" + success + '\'' +
                ", message='" + message + '\'' +
                ", fields=" + fields + " } ";
    }
}
