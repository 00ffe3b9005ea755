/*
 * Sets up process-wide state when the app process starts and hands it out through static fields:
 * the analytics and messaging SDKs, default fonts, screen size, a Volley request queue, the DAO
 * session with its single Setting row, the image loader, and the background SyncService. onCreate
 * keeps an order: screenSize is read before initImageLoader sizes its caches from it, and
 * appInstance is assigned before intiDB and startSyncService reach the instance through it. Other
 * code reads the static setting object. logUserOut swaps that row for fresh defaults and returns
 * to the first screen. resetDB deletes the database file, schedules a relaunch and ends the
 * process.
 */
package com.norrovex.pullups;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.ResultReceiver;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrovex.pullups.dao.DaoMaster;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Setting;
import com.norrovex.pullups.dao.SettingDao;
import com.norrovex.pullups.helpers.FontsOverride;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.network.SyncService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Date;

public class App extends Application {

    /**
     * Assigned in onCreate, so getAppInstance returns null until the Application has been created.
     */
    private static App appInstance;
    public static Context context;
    public static Point screenSize;

    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays 0 on a first launch or when the stored row has no version code; otherwise it holds the
     * code saved by the previous run before versionCode overwrites it.
     */
    public static int oldVersionCode;
    public static int versionCode;

    public static boolean isFirstLoad = true;
    public static boolean disableFragmentAnimations = true;
    public static String appExerciseType;
    public static String appExerciseTypeCaps;

    //Modules
    private static DaoSession daoSession;
    private static SettingDao settingDao;


    private DaoMaster daoMaster;
    private SQLiteDatabase db;
    /**
     * The same name is opened by intiDB and deleted by resetDB, so both always act on one file.
     */
    private static String DBNAME = "db";


    //Settings
    public static Setting setting;


    //Network
    protected static RequestQueue mReqQueue;



    //AskForPermissionRequestCodes
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int PERMISSIONS_REQUEST_STORAGE = 2;


    public static App getAppInstance() {
        return appInstance;
    }
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /**** Facebook SDK Initialisation ***/
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        //Subscribe this app to its Firebase messaging topic
        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + ".firebase");


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        appExerciseType = this.getString(R.string.app_exercise_type);
        // Capitalises only the first character, so "abc" becomes "Abc"; the string resource must
        // not be empty, since substring(0, 1) throws on an empty string.
        appExerciseTypeCaps = appExerciseType.substring(0, 1).toUpperCase() + appExerciseType.substring(1);

        //Configure Application context
        context = getApplicationContext();


        //Set the default font to Helvetica for all.
        FontsOverride.setDefaultFont(this, "DEFAULT", "Helvetica.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "Helvetica.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "Helvetica.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "Helvetica.ttf");

        // Must come before initImageLoader, which reads screenSize.x and screenSize.y.
        screenSize = Helper.getScreenSize();

        // Instantiate the RequestQueue.
        mReqQueue = Volley.newRequestQueue(this);

        // Instantiate the database
        appInstance = this;
        // appInstance is set on the line above, so code reached from here can already use
        // getAppInstance.
        intiDB();
        initImageLoader();

        // Start the background sync service
        getAppInstance().startSyncService(null);
    }

    private void intiDB() {
        //get a database object or create one if it doesn't exist
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), DBNAME, null);
        // When the schema version rises, DevOpenHelper recreates every table and keeps the rows of
        // the tables it lists (MigrationHelper), the stored settings among them.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        settingDao = daoSession.getSettingDao();
        // Only the row with key 1 is read; null here means no settings were ever stored, which
        // selects the first-launch branch below.
        setting = settingDao.load(1L);

        //Remember essential app settings in the DB
        try {
            // If the package lookup fails, versionCode keeps its default of 0 and that value is
            // what gets stored.
            versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // First launch: every flag and counter gets a default and the row is inserted, so later
        // getters return values rather than null.
        if(setting == null) {
            setting = new Setting();
            setting.setUnlocked(false);
            setting.setIsloggedin(false);
            setting.setUsername("");
            setting.setWeight("");
            setting.setDob("");
            setting.setGender("");
            setting.setAllowgoogletracking(true);
            setting.setShouldshowdemo(true);
            setting.setAnnoucements_enabled(true);
            setting.setVoice_enabled(true);
            setting.setBeep_enabled(false);
            setting.setKeepscreenon(true);

            //For rating the application Feature
            setting.setNumlaunch(0);
            setting.setStartedworkouts(0);
            setting.setCompletedworkouts(0);
            setting.setHasgonetorateapp(false);
            setting.setDontaskagain(false);

            setting.setVersion_code(versionCode);
            setting.setFirstimelaunched(new Date());
            settingDao.insert(setting);
        } else {
            //The setting in DB is not null, replace the version code with the new one
            if(setting.getVersion_code() != null) {
                // The stored code is a boxed Integer; checking for null first avoids an unboxing
                // NullPointerException on rows that lack it.
                oldVersionCode = setting.getVersion_code();
            }
            setting.setVersion_code(versionCode);
        }

        // Fill in values that may still be null in settings stored by an older version
        if(setting.getWeight() == null) {
            setting.setWeight("");
        }
        if(setting.getDob() == null) {
            setting.setDob("");
        }
        if(setting.getGender() == null) {
            setting.setGender("");
        }
        if(setting.getNumlaunch() == null) {
            setting.setNumlaunch(0);
        }
        if(setting.getStartedworkouts() == null) {
            setting.setStartedworkouts(0);
        }
        if(setting.getCompletedworkouts() == null) {
            setting.setCompletedworkouts(0);
        }
        if(setting.getHasgonetorateapp() == null) {
            setting.setHasgonetorateapp(false);
        }
        if(setting.getDontaskagain() == null) {
            setting.setDontaskagain(false);
        }
        // The three launch and ask dates fall back to the current time, so a row missing them
        // counts as if the event just happened.
        if(setting.getFirstimelaunched() == null) {
            setting.setFirstimelaunched(new Date());
        }
        if(setting.getLastimelaunched() == null) {
            setting.setLastimelaunched(new Date());
        }
        if(setting.getLastimeasked() == null) {
            setting.setLastimeasked(new Date());
        }

    }

    /**
     * Needs context and screenSize set beforehand. WeakMemoryCache lets the garbage collector
     * reclaim cached bitmaps. The extra options cap decoded images at the screen size; on a
     * 1080x1920 screen, memory and disk copies are at most 1080 by 1920.
     */
    public static void initImageLoader() {
        // UNIVERSAL IMAGE LOADER SETUP
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheExtraOptions(screenSize.x, screenSize.y)
                .diskCacheExtraOptions(screenSize.x, screenSize.y, null)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance()
                .init(config);
    }

    public static RequestQueue getRequestQueue() {
        return mReqQueue;
    }


    /**
     * The optional ResultReceiver goes to the service as an intent extra only when non-null;
     * onCreate passes null.
     */
    public void startSyncService(ResultReceiver dbInitialLoadCompletionListener)
    {
        // Skips startService when an instance is already running, so repeated calls never send a
        // second start intent.
        if(!isMyServiceRunning(SyncService.class))
        {
            Intent intent = new Intent(this, SyncService.class);
            if(dbInitialLoadCompletionListener != null) {
                intent.putExtra("dbInitialLoadCompletionListener", dbInitialLoadCompletionListener);
            }
            startService(intent);
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no practical limit on how many running services are listed;
        // services are matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The database is closed and its references cleared before the file is deleted. An
     * AlarmManager alarm then relaunches the app's launch activity and System.exit(2) ends the
     * process. Any exception is caught and ignored, which stops the remaining steps.
     */
    public static void resetDB() {
        try {
            App appInstance = App.getAppInstance();
            appInstance.db.close();
            daoSession = null;
            appInstance.daoMaster = null;
            appInstance.db = null;

            //delete the database
            appInstance.getApplicationContext().deleteDatabase(DBNAME);

            AlarmManager mgr = (AlarmManager) appInstance.getSystemService(Context.ALARM_SERVICE);
            Context baseCtx = appInstance.getApplicationContext();
            Intent intent = baseCtx.getPackageManager().getLaunchIntentForPackage(baseCtx.getPackageName());
            // CLEAR_TOP and NO_HISTORY make the relaunched launcher activity start on a clear
            // stack without staying in history; NO_ANIMATION suppresses the transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // Relaunch the app one second after it exits
            PendingIntent restartIntent = PendingIntent.getActivity(appInstance.getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // RTC uses wall-clock time and does not wake the device; the alarm fires about 1000 ms
            // after the call, when the process has already exited.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            // Kill everything
            System.exit(2);

        }catch (Exception ex) {

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the static value is refreshed; the image loader keeps the cache sizes it was
        // configured with in onCreate.
        screenSize = Helper.getScreenSize(); //Update the new Screen size.
    }

    /**
     * Relies on intiDB having set settingDao and setting, and on versionCode from that run.
     */
    public static void logUserOut() {
        // The old row is deleted and a fresh one inserted, with unlocked, the sound switches, the
        // rating counters and the version code as a first launch stores them (they are read unboxed).
        settingDao.delete(setting);
        // The new Setting object is inserted as a new row instead of updating the deleted one.
        setting = new Setting();
        setting.setUnlocked(false);
        setting.setNumlaunch(0);
        setting.setStartedworkouts(0);
        setting.setCompletedworkouts(0);
        setting.setHasgonetorateapp(false);
        setting.setDontaskagain(false);
        setting.setIsloggedin(false);
        setting.setUsername("");
        setting.setWeight("");
        setting.setDob("");
        setting.setGender("");
        setting.setAllowgoogletracking(true);
        setting.setShouldshowdemo(true);
        setting.setAnnoucements_enabled(true);
        setting.setVoice_enabled(true);
        setting.setBeep_enabled(false);
        setting.setKeepscreenon(true);
        setting.setVersion_code(versionCode);
        settingDao.insert(setting);

        Intent intent = new Intent(context, AppFirstScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity; CLEAR_TOP drops activities above an existing first screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
