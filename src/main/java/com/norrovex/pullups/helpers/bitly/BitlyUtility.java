/*
 * Builds a shortener request for one long URL, sends it on the app-wide Volley queue and reports
 * through BitlyCallback.onSuccess. Each path calls it exactly once. A good answer passes the
 * parsed short URL. An encoding failure, a network or HTTP error, or an answer of the wrong shape
 * passes the long URL.
 */
package com.norrovex.pullups.helpers.bitly;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrovex.pullups.App;
import com.norrovex.pullups.helpers.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the URL shortener for a short URL of a long URL through the app's Volley queue and hands
 * it to the callback on the main thread; on any failure the callback gets the long URL.
 * The shortener's base URL is Constants.BITLY_BASE_URL unless the system property
 * "pullups.shortener.url" names another one (e.g. "http://127.0.0.1:8080", no trailing slash).
 */
public class BitlyUtility {

    private String longUrl;
    private BitlyCallback callback;

    public BitlyUtility(String longUrl, BitlyCallback callback) {
        this.longUrl = longUrl;
        this.callback = callback;
    }

    public void getBitlyURL() {

        String url;
        try {
            // The long URL is form-encoded and appended with "&", so it extends whatever query
            // BITLY_SHORTEN_URL ends with. E.g. "a b?c" becomes "a+b%3Fc".
            url = System.getProperty("pullups.shortener.url", Constants.BITLY_BASE_URL) + Constants.BITLY_SHORTEN_URL
                    + "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            callback.onSuccess(longUrl);
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(shortUrlOf(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSuccess(longUrl);
            }
        });

        App.getRequestQueue().add(request);
    }

    // The short URL of an answer {"status_code":200,"data":{"url":...}}, else the long URL.
    private String shortUrlOf(String response) {
        try {
            JsonObject answer = JsonParser.parseString(response).getAsJsonObject();
            // A missing status_code, data or url makes get return null and the chained call throw
            // NullPointerException. Malformed text makes parseString throw. Both are
            // RuntimeExceptions and end in the long URL.
            if (answer.get("status_code").getAsInt() == 200) {
                return answer.getAsJsonObject("data").get("url").getAsString();
            }
        } catch (RuntimeException e) {
            // not the expected shape: fall back to the long URL
        }
        return longUrl;
    }
}
