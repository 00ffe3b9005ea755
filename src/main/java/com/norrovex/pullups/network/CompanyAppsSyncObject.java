/*
 * Requests the list of apps with a GET. When the JSON answer is handed to saveCompanyApps, it
 * turns the entries into CompanyApp rows that replace the whole table in one transaction. The two
 * steps are linked only by the request title. The answer reaches whatever ApiListener the Api was
 * built with, and saveCompanyApps ignores anything not titled GETAPPS_REQUEST.
 */
package com.norrovex.pullups.network;

import android.content.Context;

import com.android.volley.Request;
import com.norrovex.pullups.dao.CompanyApp;
import com.norrovex.pullups.dao.CompanyAppDao;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.helpers.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the company's other apps from the server and stores them, so the Other Apps list shows
 * what the server sent.
 */
public class CompanyAppsSyncObject {

    private DaoSession daoSession;
    private Api api;
    private Context context;

    public CompanyAppsSyncObject(DaoSession daoSession, Api api, Context context) {
        this.daoSession = daoSession;
        this.api = api;
        this.context = context;
    }

    public void getOtherAppsList() {
        api.sendRequest(Request.Method.GET, Constants.APPS_API, null, Constants.GETAPPS_REQUEST);
    }

    // Replaces the stored apps with the "apps" array of the answer; entries without an id are
    // skipped. An answer without that array leaves the stored apps as they are.
    public void saveCompanyApps(JsonObject json, String requestTitle) {

        // The title check lets a listener pass every JSON answer here unchanged; answers of other
        // calls return at once.
        if (!Constants.GETAPPS_REQUEST.equals(requestTitle) || !json.has("apps") || !json.get("apps").isJsonArray()) {
            return;
        }

        JsonArray apps = json.getAsJsonArray("apps");
        final List<CompanyApp> companyApps = new ArrayList<>();
        for (JsonElement element : apps) {
            if (!element.isJsonObject() || !element.getAsJsonObject().has("id")) {
                continue;
            }
            JsonObject app = element.getAsJsonObject();
            CompanyApp companyApp = new CompanyApp();
            companyApp.setId(app.get("id").getAsLong());
            companyApp.setName(getString(app, "name"));
            companyApp.setImage(getString(app, "image"));
            companyApp.setAndroidurl(getString(app, "androidurl"));
            companyApp.setStatus(getString(app, "status"));
            companyApps.add(companyApp);
        }

        final CompanyAppDao companyAppDao = daoSession.getCompanyAppDao();
        // Delete and insert run in one transaction, so a failure leaves the old list in place. An
        // empty array clears the table. Two entries with the same id leave one row holding the
        // later entry's values.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                companyAppDao.deleteAll();
                companyAppDao.insertOrReplaceInTx(companyApps);
            }
        });
    }

    /**
     * A missing key or JSON null gives null. A primitive gives its text, so a number 5 gives "5".
     */
    private static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
