/*
 * Turns an API name into a full URL, sends it as a Volley StringRequest on the app-wide queue, and
 * sorts the reply for ApiListener. A JSON object goes to didReceiveJsonData, any other body to
 * didReceiveStringData, and a failure to apiCallFailedWithError with a short message. Every
 * callback carries back the requestTitle given to sendRequest.
 */
package com.norrovex.pullups.network;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrovex.pullups.App;
import com.norrovex.pullups.helpers.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Sends requests to the app's server through the app's Volley queue and hands the answer to an
 * ApiListener on the main thread. It may be called from any thread: Volley's queue is
 * thread-safe and delivers on the main looper.
 * The server's base URL is Constants.SERVER_URL unless the system property "pullups.server.url"
 * names another one (e.g. "http://127.0.0.1:8080/", ending with a slash like SERVER_URL).
 */
public class Api {

    private Context context;
    private ApiListener listener;

    public Api(Context context, ApiListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends a request to SERVER_URL + API_BASE_URL + apiName. method is a Request.Method value;
     * params, if any, go as the form body of a POST.
     */
    public void sendRequest(int method, String apiName, final Map<String, String> params, final String requestTitle) {

        String url = System.getProperty("pullups.server.url", Constants.SERVER_URL) + Constants.API_BASE_URL + apiName;

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonElement element = null;
                try {
                    element = JsonParser.parseString(response);
                } catch (JsonParseException e) {
                    // not JSON: handed on as a string below
                }
                // A JSON array, number or string body fails this test, and so does unparseable
                // text. Each reaches the listener as the raw string.
                if (element != null && element.isJsonObject()) {
                    listener.didReceiveJsonData(element.getAsJsonObject(), requestTitle);
                } else {
                    listener.didReceiveStringData(response, requestTitle);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.apiCallFailedWithError(new Error(errorMessage(error)), requestTitle);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes a non-empty map returned here as the form body. Null, as the GET
                // callers pass, sends no body.
                return params;
            }
        };

        App.getRequestQueue().add(request);
    }

    private static String errorMessage(VolleyError error) {
        // A network response means the server answered. 401 and 403 become ACCESS_DENIED, and any
        // other status reads e.g. "HTTP 500". Without a response, a missing connection or a
        // timeout becomes no_internet_connectivity, and anything else falls back to the error's
        // own text.
        if (error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            if (code == 401 || code == 403) {
                return Constants.ACCESS_DENIED;
            }
            return "HTTP " + code;
        }
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return Constants.no_internet_connectivity;
        }
        return error.toString();
    }
}
