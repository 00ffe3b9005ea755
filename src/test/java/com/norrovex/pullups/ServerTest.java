package com.norrovex.pullups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.PassResetActivity;
import com.norrovex.pullups.adapters.FragmentViewPagerAdapter;
import com.norrovex.pullups.broadcastreceivers.MyFirebaseMessagingService;
import com.norrovex.pullups.dao.CompanyApp;
import com.norrovex.pullups.dao.FirebaseNotification;
import com.norrovex.pullups.dao.FirebaseNotificationDao;
import com.norrovex.pullups.network.SyncService;
import com.norrovex.pullups.stubs.StandInServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * What reaches the app's server (stand-in in stubs/): the Other Apps tab and its refresh,
 * the background SyncService and the password reset request; and the push messages.
 */
@RunWith(ProvidersFirstRunner.class)
public class ServerTest {

    /**
     * The test application, used to build intents and to read the activities and services it
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Surefire's default: a loopback port where nothing listens.
    private static final String DEAD_SERVER = "http://127.0.0.1:9/";

    @Before
    public void setUp() {
        // Every test starts pointed at the dead server. A test that never calls startServer
        // therefore fails its requests rather than reaching a server left over from another test.
        System.setProperty("pullups.server.url", DEAD_SERVER);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        System.setProperty("pullups.server.url", DEAD_SERVER);
        // Firebase keeps created apps in statics across tests. Clearing them lets the next test's
        // provider create the default app again.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void pullToRefreshListsTheServersActiveApps() throws Exception {
        startServer();
        HomeActivity home = openOtherApps();
        ListView list = otherAppsView(home).findViewById(R.id.listview);
        // Before any refresh the empty view shows, since no apps are stored yet.
        assertEquals(View.VISIBLE, otherAppsView(home).findViewById(R.id.empty_list_view).getVisibility());

        // pull returns once the gesture is done. The wait then blocks until the request has ended
        // and the spinner has stopped.
        SwipeRefreshLayout swipe = pull(home);
        AppTestSupport.waitFor(() -> !swipe.isRefreshing());

        // All four apps from the server are stored, but only three are listed, so the adapter
        // filters the stored rows.
        assertEquals(4, App.getDaoSession().getCompanyAppDao().count());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, otherAppsView(home).findViewById(R.id.empty_list_view).getVisibility());
        assertEquals("Push-Ups Trainer", ((CompanyApp) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aFailedRefreshKeepsTheOldListAndStopsTheSpinner() throws Exception {
        // No server is started: the request goes to DEAD_SERVER.
        storeApp(99L, "Old App", "active");
        // One stored row is what the failed refresh must leave in place.
        HomeActivity home = openOtherApps();
        SwipeRefreshLayout swipe = pull(home);
        AppTestSupport.waitFor(() -> !swipe.isRefreshing());

        ListView list = otherAppsView(home).findViewById(R.id.listview);
        // The failed request neither clears nor adds rows. The single stored app stays listed, and
        // the spinner still stops.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Old App", ((CompanyApp) list.getAdapter().getItem(0)).getName());
        assertEquals(1, App.getDaoSession().getCompanyAppDao().count());
    }

    @Test
    public void appRowsOpenAndShareTheStoreLinkAndTheRateBannerFollowsItsRule() throws Exception {
        // An active and an inactive app are stored. Only the active one is listed below.
        storeApp(1L, "Push-Ups Trainer", "active");
        storeApp(2L, "Running Log", "inactive");
        // Home counts this launch: 3 launches and 2 started workouts show the banner.
        App.setting.setNumlaunch(2);
        App.setting.setStartedworkouts(2);
        App.getDaoSession().getSettingDao().update(App.setting);
        HomeActivity home = openOtherApps();
        ListView list = otherAppsView(home).findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());

        // getView gets a null convertView, so it builds a fresh row carrying the adapter's own
        // click listeners.
        View row = list.getAdapter().getView(0, null, list);
        // A row tap starts an intent whose data is the app's store web link.
        row.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.norrovex.pushups",
                shadowOf(home).getNextStartedActivity().getDataString());
        // The share icon starts a chooser. The wrapped send intent is read from its EXTRA_INTENT.
        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Push-Ups Trainer", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.norrovex.pushups"));

        View banner = home.findViewById(R.id.rateapp);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner opens the market-scheme link for this app's own package, not the web link.
        banner.performClick();
        assertEquals("market://details?id=com.norrovex.pullups", shadowOf(home).getNextStartedActivity().getDataString());

        // With one started workout the rule fails even though launches keep counting. A new Home
        // is opened so the changed row is read.
        App.setting.setStartedworkouts(1);
        App.getDaoSession().getSettingDao().update(App.setting);
        assertEquals(View.GONE, openOtherApps().findViewById(R.id.rateapp).getVisibility());
    }

    @Test
    public void syncServiceFirstRunStoresTheAppsAndHomeStartsItWhileTheTableIsEmpty() throws Exception {
        startServer();
        // The SyncService intent is taken from services the application has already started,
        // before this test builds any Home.
        Intent started = nextStartedSyncService();
        // The service is built from that intent and given one start command (flags 0, start id 1).
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        try {
            // The wait ends when the four server apps are in the table. The service is destroyed
            // even if the wait fails.
            AppTestSupport.waitFor(() -> App.getDaoSession().getCompanyAppDao().count() == 4);
        } finally {
            service.destroy();
        }
        CompanyApp first = App.getDaoSession().getCompanyAppDao().load(1L);
        assertEquals("Push-Ups Trainer", first.getName());

        // With apps stored, Home starts no sync. Once the table is emptied, a new Home starts one.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(nextStartedSyncService());
        App.getDaoSession().getCompanyAppDao().deleteAll();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotNull(nextStartedSyncService());
    }

    @Test
    public void passResetWithAKnownAndAnUnknownEmail() throws Exception {
        startServer();
        // Stores login data in the settings row, which the reset screen uses to prefill the email
        // field.
        logIn("100001", "tok-alex-5f3c9a1e", "alex.sample@example.com");
        PassResetActivity activity = Robolectric.buildActivity(PassResetActivity.class, new Intent(app, PassResetActivity.class)).setup().get();
        TextView email = activity.findViewById(R.id.email);
        assertEquals("alex.sample@example.com", email.getText().toString());

        activity.findViewById(R.id.requestpassreset_btn).performClick();
        awaitDialog("Email Sent");
        assertEquals(1, StandInServer.sentMail().size());
        assertTrue(StandInServer.sentMail().get(0).startsWith("To: alex.sample@example.com"));

        // An email the server does not know gets the not-sent dialog and no mail, so the count
        // stays 1.
        email.setText("nobody@example.com");
        activity.findViewById(R.id.requestpassreset_btn).performClick();
        awaitDialog("Email Not Sent");
        assertEquals(1, StandInServer.sentMail().size());
    }

    @Test
    public void passResetAsksToLogInAndAccessDeniedLogsOut() throws Exception {
        startServer();
        PassResetActivity activity = Robolectric.buildActivity(PassResetActivity.class, new Intent(app, PassResetActivity.class)).setup().get();
        ((TextView) activity.findViewById(R.id.email)).setText("alex.sample@example.com");
        // With no login stored, the screen asks the user to log in and sends no request that
        // produces mail.
        activity.findViewById(R.id.requestpassreset_btn).performClick();
        awaitDialog("You're Not Logged In.");

        // A token the server rejects makes it deny access, and the app then logs out.
        logIn("100001", "tok-expired", "alex.sample@example.com");
        activity.findViewById(R.id.requestpassreset_btn).performClick();
        AppTestSupport.waitFor(() -> !App.setting.getIsloggedin());
        // Clearing the session's cached entities makes the load below read the row from the
        // database rather than return the in-memory object.
        App.getDaoSession().clear();
        assertNull(App.getDaoSession().getSettingDao().load(1L).getEmail());
        // The logout opens the first screen through the application context.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppFirstScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(StandInServer.sentMail().isEmpty());
    }

    @Test
    public void showAdIsStoredAndNotifiedAndItsNotificationOpensHomeWithTheAd() throws Exception {
        // The service is created, and onMessageReceived is called directly, without the messaging
        // library's delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(ad("Squats Coach", "https://www.example.com/squats"));

        FirebaseNotificationDao dao = App.getDaoSession().getFirebaseNotificationDao();
        List<FirebaseNotification> stored = dao.loadAll();
        assertEquals(1, stored.size());
        assertEquals("New app", stored.get(0).getTitle());
        assertEquals("https://www.example.com/squats", stored.get(0).getUrl());
        // latestNotification also asserts that exactly one notification was posted.
        Notification notification = latestNotification();
        assertEquals("New app", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try Squats Coach", shadowOf(notification).getContentText().toString());

        // The pending intent can hold several intents. The last one is the screen that opens, here
        // Home.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        Intent homeIntent = opened[opened.length - 1];
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        // Home built from that intent shows the ad dialog and loads the message's html into its
        // web view.
        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New app", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("<b>Squats Coach</b>", shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        // The same product again within 5 days is dropped; later it is shown again.
        service.onMessageReceived(ad("Squats Coach", "https://www.example.com/squats"));
        assertEquals(1, dao.count());
        // Moving the stored time back 6 days (6 × 86400000 ms) puts it outside the 5-day window,
        // so the same ad is stored again, making 2.
        stored.get(0).setTimereceived(new Date(System.currentTimeMillis() - 6 * 86400000L));
        dao.update(stored.get(0));
        service.onMessageReceived(ad("Squats Coach", "https://www.example.com/squats"));
        assertEquals(2, dao.count());

        // A store link to an app that is installed (this one) is not advertised.
        service.onMessageReceived(ad("Pull-Ups", "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        // The count stays 2, because the link's id is this app's own package.
        assertEquals(2, dao.count());
    }

    @Test
    public void engageUserAndNotificationOnlyMessagesPostTheirText() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // engageUser posts its message text when one is given.
        service.onMessageReceived(message("action", "engageUser", "message", "Time for pull-ups"));
        assertEquals("Time for pull-ups", shadowOf(latestNotification()).getContentText().toString());

        // Without a message text, a default text chosen from the settings is posted.
        service.onMessageReceived(message("action", "engageUser"));
        assertEquals("Don't forget to stay active!", shadowOf(latestNotification()).getContentText().toString());

        // Only the in-memory setting changes, with no DAO update, so the service takes its choice
        // from App.setting itself. With 3 launches and 2 completed workouts it sends the
        // congratulation.
        App.setting.setNumlaunch(3);
        App.setting.setCompletedworkouts(2);
        service.onMessageReceived(message("action", "engageUser"));
        assertEquals("Congratulation for staying active!", shadowOf(latestNotification()).getContentText().toString());

        // A message with notification keys and no action: its body becomes the text and the app
        // name the title.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.body", "New challenges are out"));
        Notification notification = latestNotification();
        assertEquals("New challenges are out", shadowOf(notification).getContentText().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
    }

    private void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("pullups.server.url", "http://127.0.0.1:" + port + "/");
    }

    private HomeActivity openOtherApps() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(4).select();
        AppTestSupport.idle();
        return home;
    }

    // Drags down on the list as a user pulls to refresh. The spinner's animation then ends on
    // frames the host does not draw: its end is delivered to the spinner view as a device would.
    private SwipeRefreshLayout pull(HomeActivity home) throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);
        // All events share one down time and are 50 ms apart, so they form one gesture.
        long time = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        // The drag from y 10 to y 400 covers 390 px, far enough that the release starts a refresh,
        // as asserted next.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is protected, so it is called through reflection. It goes to every child
        // that is not the list, which is the spinner view.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof ListView)) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        return swipe;
    }

    // The Other Apps tab's own view (other tabs use the same view ids).
    private static View otherAppsView(HomeActivity home) {
        // Index 4 must match the tab that openOtherApps selects.
        return ((FragmentViewPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).fragmentsList.get(4).getView();
    }

    private Intent nextStartedSyncService() {
        // Takes started services one at a time until one names SyncService, discarding the others.
        // Because the queue is consumed, a later call sees only services started after the match;
        // it returns null once the queue is empty.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && SyncService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private void storeApp(long id, String name, String status) {
        CompanyApp companyApp = new CompanyApp();
        companyApp.setId(id);
        companyApp.setName(name);
        companyApp.setStatus(status);
        // Every stored app gets the same store link; only id, name and status vary.
        companyApp.setAndroidurl("https://play.google.com/store/apps/details?id=com.norrovex.pushups");
        App.getDaoSession().getCompanyAppDao().insert(companyApp);
    }

    private void logIn(String userid, String accesstoken, String email) {
        App.setting.setIsloggedin(true);
        App.setting.setUserid(userid);
        App.setting.setAccesstoken(accesstoken);
        App.setting.setEmail(email);
        // The row is saved, so both the in-memory setting and the database hold the login.
        App.getDaoSession().getSettingDao().update(App.setting);
    }

    private static void awaitDialog(String title) throws Exception {
        AppTestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The title view is checked for null first, since the latest dialog may be one without
            // one.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title) != null
                    && title.equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
        });
    }

    private static RemoteMessage ad(String productname, String url) {
        // A showAd message with every key the service reads. Its html, the product name in bold,
        // is what the Home dialog loads.
        return message("action", "showAd", "title", "New app", "productname", productname,
                "message", "Try " + productname, "url", url, "imageurl", "https://www.example.com/ad.png",
                "html", "<b>" + productname + "</b>");
    }

    private static RemoteMessage message(String... keysAndValues) {
        // Pairs consecutive arguments as data key and value. An odd count throws on the last key.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@gcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private Notification latestNotification() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Several messages are posted in one test, yet exactly one notification is expected, so
        // each new one replaces the previous one.
        assertEquals(1, posted.size());
        return posted.get(0);
    }
}
