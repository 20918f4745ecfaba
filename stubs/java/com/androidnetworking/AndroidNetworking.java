/*
 * Stand-in for Fast Android Networking, which no registry serves: only the calls the app makes
 * (initialize, and post(url) ... getAsString(listener)). It does the real POST by handing it to Volley,
 * which answers on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

/**
 * Sends each POST through one shared Volley queue, built lazily on the first getAsString from the
 * context saved by initialize, so initialize must be called first.
 */
public class AndroidNetworking {

    private static Context appContext;
    private static RequestQueue queue;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static class PostRequest {
        private final String url;
        private String contentType;
        private byte[] body;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequest addByteBody(byte[] body) {
            this.body = body;
            return this;
        }

        public PostRequest setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequest setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Returns the same builder, unlike the library, whose build gives a separate request
         * object.
         */
        public PostRequest build() {
            return this;
        }

        public void getAsString(StringRequestListener listener) {
            StringRequest request = new StringRequest(Request.Method.POST, url, listener::onResponse,
                    error -> listener.onError(new ANError(error))) {
                @Override
                public String getBodyContentType() {
                    return contentType;
                }

                @Override
                public byte[] getBody() {
                    return body;
                }

                @Override
                public Request.Priority getPriority() {
                    // Volley's priorities run LOW, NORMAL, HIGH, IMMEDIATE, so MEDIUM (ordinal 1)
                    // maps to NORMAL.
                    return Request.Priority.values()[priority.ordinal()];
                }
            };
            request.setTag(tag);
            // a service call is not repeated on a time-out: a recharge must not be sent twice
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            synchronized (AndroidNetworking.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(appContext);
                }
            }
            queue.add(request);
        }
    }
}
