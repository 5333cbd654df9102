package com.teldavo.apicall.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared constants of the apicall library: the progress indicator kinds, the request content types
 * and the "settings.success" codes that mean an expired token.
 */
public interface IApiConstants {

    enum ProgressBarType {
        NONE, DEFAULT, PROGRESS_HUD, CUSTOM
    }

    ProgressBarType DEFAULT_PB_TYPE = ProgressBarType.DEFAULT;

    enum ContentType {
        APPLICATION_FORM_URLENCODED("application/x-www-form-urlencoded"),
        APPLICATION_JSON("application/json"),
        MULTIPART_FORM_DATA("multipart/form-data");

        private final String contentType;

        ContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }
    }

    List<Integer> CODE_WS_TOKEN_EXPIRY = new ArrayList<>(Collections.singletonList(401));
}
