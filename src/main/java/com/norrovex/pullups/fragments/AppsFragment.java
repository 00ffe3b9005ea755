/*
 * Shows the app's "Other Apps" list from locally stored company apps that have status "active",
 * ordered by id, and refreshes it from the network on a pull-to-refresh. A swipe calls
 * refreshApps, which builds an Api with this fragment as its listener and a CompanyAppsSyncObject
 * to request the list. The result comes back through one of the three ApiListener callbacks, and
 * each one stops the refresh spinner. The JSON callback also saves the data, queries the table
 * again and rebinds the adapter. A rate-app banner is shown or hidden once per view creation from
 * stored launch and workout counters.
 */
package com.norrovex.pullups.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.CompanyAppsListAdapter;
import com.norrovex.pullups.dao.CompanyApp;
import com.norrovex.pullups.dao.CompanyAppDao;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.network.Api;
import com.norrovex.pullups.network.ApiListener;
import com.norrovex.pullups.network.CompanyAppsSyncObject;
import com.google.gson.JsonObject;

import java.util.List;

public class AppsFragment extends ParentFragment implements ApiListener{

    private CompanyAppsListAdapter appslistadapter;
    private CompanyAppDao companyAppDao;
    private DaoSession daoSession;
    private List<CompanyApp> companyAppList;
    private ListView listview;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private Api api;
    private CompanyAppsSyncObject companyAppsSyncObject;
    private TextView empty_list_view;
    private LinearLayout rateapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "Other Apps";
        // The first list is read from the local database here, before any view exists, so the list
        // can be shown at once without waiting for the network.
        daoSession = App.getDaoSession();
        companyAppDao = daoSession.getCompanyAppDao();
        companyAppList = companyAppDao.queryBuilder().where(CompanyAppDao.Properties.Status.eq("active")).orderAsc(CompanyAppDao.Properties.Id).list();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(R.layout.fragment_apps, inflater, container, savedInstanceState);

        listview = (ListView) rootView.findViewById(R.id.listview);
        appslistadapter = new CompanyAppsListAdapter(this, companyAppList);
        listview.setAdapter(appslistadapter);
        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        empty_list_view = (TextView) rootView.findViewById(R.id.empty_list_view);
        rateapp = (LinearLayout) rootView.findViewById(R.id.rateapp);

        // The banner appears only when the user has not yet gone to rate the app, has launched it
        // at least 3 times and has started at least 2 workouts. For example, 3 launches and 2
        // workouts show it, while 2 launches hide it.
        if (!App.setting.getHasgonetorateapp() && App.setting.getNumlaunch() >= 3 && App.setting.getStartedworkouts() >= 2) {
            rateapp.setVisibility(View.VISIBLE);
        } else {
            rateapp.setVisibility(View.GONE);
        }

        checkIfListIsEmpty();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached on every resume, and the refresh listener is removed again in
        // onPause, so a swipe is only handled while the fragment is in the foreground.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshApps();
                    }
                }
        );
        rateapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoPlayStore();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mySwipeRefreshLayout.setOnRefreshListener(null);
    }

    /**
     * Logs a "Rate App" analytics event, then opens this app's store page using its own package
     * name.
     */
    private void gotoPlayStore() {
        //Track google analytics
        Bundle params = new Bundle();
        params.putString("action", "Rate App");
        App.mFirebaseAnalytics.logEvent("ga_event", params);
        final String appPackageName = getActivity().getPackageName();
        try {
            // The market: URI opens the store app directly. If no installed activity can handle
            // it, ActivityNotFoundException is thrown and the web URL is opened in a browser
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Shows either the list or the empty-state text, never both. It relies on the views found in
     * onCreateView, so it must not run before that.
     */
    private void checkIfListIsEmpty(){
        if (companyAppList.size() == 0) {
            showEmptyListMessage();
        } else {
            hideEmptyListMessage();
        }
    }

    private void showEmptyListMessage(){
        listview.setVisibility(View.GONE);
        empty_list_view.setVisibility(View.VISIBLE);
    }

    private void hideEmptyListMessage(){
        empty_list_view.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * Each refresh creates a new Api and sync object. The sync object is kept in a field because
     * didReceiveJsonData later uses it to save the response.
     */
    private void refreshApps(){
        daoSession = App.getDaoSession();
        api = new Api(getActivity().getApplicationContext(), this);
        companyAppsSyncObject = new CompanyAppsSyncObject(daoSession, api, getActivity().getApplicationContext());
        companyAppsSyncObject.getOtherAppsList();
    }

    @Override
    public void didReceiveJsonData(JsonObject jsonobject, String requesttitle) {
        // The data is saved before the query below, so the list is rebuilt from the database
        // rather than from the raw JSON. This keeps the "active" filter and the id order the same
        // as at startup.
        companyAppsSyncObject.saveCompanyApps(jsonobject, requesttitle);
        companyAppList = companyAppDao.queryBuilder().where(CompanyAppDao.Properties.Status.eq("active")).orderAsc(CompanyAppDao.Properties.Id).list();
        appslistadapter = new CompanyAppsListAdapter(this, companyAppList);
        listview.setAdapter(appslistadapter);
        checkIfListIsEmpty();
        appslistadapter.notifyDataSetChanged();
        // Ends the spinner that the swipe started. The two callbacks below do the same, so a
        // failed or non-JSON reply does not leave it spinning.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void didReceiveStringData(String string, String requesttitle) {
        // A string reply or an error leaves the database untouched, so only the empty state is
        // checked again against the current list.
        checkIfListIsEmpty();
        mySwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void apiCallFailedWithError(Error error, String requesttitle) {
        checkIfListIsEmpty();
        mySwipeRefreshLayout.setRefreshing(false);
    }
}
