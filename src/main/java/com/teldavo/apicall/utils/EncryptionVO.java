/*
 * Carries one request's security settings: the data-encryption key, the checksum and token
 * switches, the parameter names for checksum and token, the token URL and the retry count. Most
 * getters fill in a default the first time they find no value, so a caller can read them without
 * setting everything first. The encryption key is transformed when it is set, not when it is read.
 */
package com.teldavo.apicall.utils;

import android.text.TextUtils;

import java.util.List;

public class EncryptionVO {
    private List<Integer> tokenExpiredCode;
    private String encryptionKey, checksumKey, tokenURL, token, tokenKey;
    private boolean isChecksumAuthEnable, isDataEncryptEnable, isTokenAuthEnable;
    private int tokenRetryCount;

    public String getEncryptionKey() {
        if (TextUtils.isEmpty(encryptionKey))
            this.encryptionKey = "";
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        // A null or empty key skips hashing and is stored as given.
        if (!TextUtils.isEmpty(encryptionKey))
            try {
                // The key is replaced by the result of AESEncrypter.getMd5, and only its first 16
                // characters are kept.
                encryptionKey = AESEncrypter.getMd5(encryptionKey);
                encryptionKey = encryptionKey.substring(0, 16);
            } catch (Exception e) {
                // If getMd5 throws, the original key is stored; if only substring throws, the full
                // result of getMd5 is stored.
                e.printStackTrace();
            }
        this.encryptionKey = encryptionKey;
    }

    public List<Integer> getTokenExpiredCode() {
        // The list from IApiConstants is stored by reference, not copied, so later changes to it
        // through this getter reach that shared constant.
        if (tokenExpiredCode == null)
            tokenExpiredCode = IApiConstants.CODE_WS_TOKEN_EXPIRY;
        return tokenExpiredCode;
    }

    public String getChecksumKey() {
        // Only null is replaced; an empty string set through setChecksumKey is returned as is.
        if (checksumKey == null)
            this.checksumKey = "ws_checksum";
        return checksumKey;
    }

    public String getToken() {
        return token;
    }

    public String getTokenKey() {
        if (tokenKey == null)
            tokenKey = "ws_token";
        return tokenKey;
    }

    public int getTokenRetryCount() {
        return tokenRetryCount;
    }

    public String getTokenURL() {
        return tokenURL;
    }

    public boolean isChecksumAuthEnable() {
        return isChecksumAuthEnable;
    }

    public boolean isDataEncryptEnable() {
        return isDataEncryptEnable;
    }

    public boolean isTokenAuthEnable() {
        return isTokenAuthEnable;
    }

    public void setChecksumAuthEnable(boolean checksumAuthEnable) {
        isChecksumAuthEnable = checksumAuthEnable;
    }

    public void setChecksumKey(String checksumKey) {
        this.checksumKey = checksumKey;
    }

    public void setDataEncryptEnable(boolean dataEncryptEnable) {
        isDataEncryptEnable = dataEncryptEnable;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenAuthEnable(boolean tokenAuthEnable) {
        isTokenAuthEnable = tokenAuthEnable;
    }

    public void setTokenExpiredCode(List<Integer> tokenExpiredCode) {
        this.tokenExpiredCode = tokenExpiredCode;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setTokenRetryCount(int tokenRetryCount) {
        this.tokenRetryCount = tokenRetryCount;
    }

    public void setTokenURL(String tokenURL) {
        this.tokenURL = tokenURL;
    }

}
