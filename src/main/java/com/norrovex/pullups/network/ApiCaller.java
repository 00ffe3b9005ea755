/*
 * Fills the request parameters for account actions from the stored settings and hands them to Api.
 * The Api's listener gets the answer under the request title.
 */
package com.norrovex.pullups.network;

import android.content.Context;

import com.android.volley.Request;
import com.norrovex.pullups.App;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.helpers.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the account requests of the logged-in user and sends them through Api.
 */
public class ApiCaller {

    private DaoSession daoSession;
    private Api api;
    private Context context;

    public ApiCaller(DaoSession daoSession, Api api, Context context) {
        this.daoSession = daoSession;
        this.api = api;
        this.context = context;
    }

    // Asks the server to e-mail a password reset message; the user's id and access token
    // authenticate the request.
    public void requestpassrest(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Each credential is sent only when set, so a user who is not logged in sends just the
        // email field.
        if (App.setting.getUserid() != null) {
            params.put("userid", App.setting.getUserid());
        }
        if (App.setting.getAccesstoken() != null) {
            params.put("accesstoken", App.setting.getAccesstoken());
        }
        // POST, so the map becomes the form body. The answer comes back titled PASSRESET_REQUEST.
        api.sendRequest(Request.Method.POST, Constants.PASSRESETREQUEST_API, params, Constants.PASSRESET_REQUEST);
    }
}
