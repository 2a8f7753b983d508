/*
 * Holds two static helpers. getDP turns dp into pixels using shared display metrics, which
 * MainActivity overwrites. CustomHttpClient runs blocking GET and POST calls that share the
 * FNSApplication cookie context. Both HTTP methods build a fresh client per call and close it
 * before returning or throwing, so no connection state survives between requests.
 */
package com.elbero.version5.gcecvsix;

import android.net.http.AndroidHttpClient;
import android.util.DisplayMetrics;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Converts dp to pixels with the display metrics MainActivity fills in outMetrics. Until then
 * outMetrics holds the default metrics.
 */
public class DensityPixels {
    /**
     * Public and mutable: whoever fills it changes the result of every later getDP call.
     */
    public static DisplayMetrics outMetrics = new DisplayMetrics();

    static {
        // Without this the fields would be zero until MainActivity fills them, and getDP would
        // return 0 for any input.
        outMetrics.setToDefaults();
    }

    public static int getDP(int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; with
        // density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dp * outMetrics.density + 0.5f);
    }

    /**
     * Blocking GET and POST requests that return the response body. They share the app's cookie
     * context; a status of 300 or more throws.
     */
    public static class CustomHttpClient {
        /**
         * Used both as the connect timeout and as the socket read timeout, in milliseconds: 30
         * seconds each.
         */
        public static final int HTTP_TIMEOUT = 30 * 1000;

        /**
         * Builds new parameters on every call, so a request never shares a parameter object with
         * another request.
         */
        private static BasicHttpParams getParams() {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);
            return httpParameters;
        }

        public static String executeHttpGet(String url) throws Exception {
            // A new client per request; it is closed in the finally block even when execute
            // throws.
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
            try {
                HttpGet request = new HttpGet(url);
                request.setParams(getParams());
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or more, so callers see redirects and errors only as exceptions.
                return httpClient.execute(request, new BasicResponseHandler(), FNSApplication.httpContext);
            } finally {
                httpClient.close();
            }
        }

        public static String executeHttpPost(String url, List<NameValuePair> postParameters) throws Exception {
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
            try {
                HttpPost request = new HttpPost(url);
                request.setParams(getParams());
                // The pairs are sent form-url-encoded in the request body; a null list fails here,
                // before anything is sent.
                request.setEntity(new UrlEncodedFormEntity(postParameters));
                return httpClient.execute(request, new BasicResponseHandler(), FNSApplication.httpContext);
            } finally {
                httpClient.close();
            }
        }
    }
}
