/* Stand-in for Fast Android Networking's error (see AndroidNetworking): made from the Volley error. */
package com.androidnetworking.error;

import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;

    public ANError(VolleyError error) {
        super(error);
        errorCode = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
        errorBody = error.networkResponse == null || error.networkResponse.data == null ? null
                : new String(error.networkResponse.data, StandardCharsets.UTF_8);
    }

    /** The HTTP status, 0 when no answer came. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return String.valueOf(getCause());
    }
}
