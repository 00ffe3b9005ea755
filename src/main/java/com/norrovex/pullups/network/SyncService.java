package com.norrovex.pullups.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.norrovex.pullups.App;
import com.norrovex.pullups.dao.DaoSession;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

public class SyncService extends Service implements ApiListener {

    /**
     * The time interval in milliseconds to wait between sync runs. 28800000 mSec means update every 8 hours.
     * 1 hour = 3600000 milliSec
     */
    private long timerWaitInterval = 28800000;

    private Timer timer;

    private TimerTask syncTask;

    private Api api;

    private CompanyAppsSyncObject companyAppsSyncObject;

    private boolean isTaskRunning = false;

    private DaoSession daoSession;

    private ResultReceiver dbInitialLoadCompletionListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A restart may deliver a null intent, so the earlier listener is kept unless a new one is
        // supplied.
        if (intent != null && intent.getParcelableExtra("dbInitialLoadCompletionListener") != null)
            dbInitialLoadCompletionListener = intent.getParcelableExtra("dbInitialLoadCompletionListener");

        // onStartCommand runs on every startService call; this flag keeps only one Timer
        // scheduled.
        if (!isTaskRunning) {

            isTaskRunning = true;

            daoSession = App.getDaoSession();

            api = new Api(getApplicationContext(), this);
            companyAppsSyncObject = new CompanyAppsSyncObject(daoSession, api, getApplicationContext());

            timer = new Timer();

            syncTask = new TimerTask() {
                @Override
                public void run() {
                    runSyncThread();
                }
            };

            // A delay of 0 runs the first sync at once, then every 8 hours.
            timer.scheduleAtFixedRate(syncTask, 0, timerWaitInterval);
        }

        // If the system kills the service it is restarted, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isTaskRunning = false;
        timer.cancel();
    }


    /**
     * A wrapper method on thread creation which makes API calls to server.
     */
    public void runSyncThread() {
        // Each tick starts its own thread, so a slow sync does not hold up the timer thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // With no connection this run is skipped; the next try is one interval later.
                if (isInternetAvailable())
                    startSync();
            }
        };
        thread.start();
    }


    /**
     * To validate if Internet connection is available.
     */
    private boolean isInternetAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;

    }


    /**
     * Wrapper method to handle all Sync operations.
     */
    private void startSync() {

        companyAppsSyncObject.getOtherAppsList();

    }


    // The method from ApiListener which will be called on completion when data is returned by the server.
    // requestTitle is valuable information to identify the API hit and thereby appropriately handle the data.
    @Override
    public void didReceiveJsonData(final JsonObject object, final String requestTitle) {

        //getApps
        try {
            // The save runs in a single transaction, and any exception is caught below.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {

                    if (requestTitle.equals("getapps")) {

                        companyAppsSyncObject.saveCompanyApps(object, requestTitle);

                    }
                }
            });
        }catch (Exception e){
            // Code 0 with no data signals failure; this class sends nothing on success.
            if(dbInitialLoadCompletionListener != null){
            dbInitialLoadCompletionListener.send(0, null);
        }
        }
    }


    // The method from ApiListener which will be called on completion when data is returned by the server.
    // requestTitle is valuable information to identify the API hit and thereby appropriately handle the data.
    @Override
    public void didReceiveStringData(String string, String requestTitle) {

    }

    // The method from ApiListener which will be called on completion call is not successful and error is thrown.
    // requestTitle is valuable information to identify which API hit.
    @Override
    public void apiCallFailedWithError(Error error, String requestTitle) {
        if(dbInitialLoadCompletionListener != null){
            dbInitialLoadCompletionListener.send(0, null);
        }
    }

}
