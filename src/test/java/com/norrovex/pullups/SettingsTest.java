/*
 * Drives Home's Settings tab under Robolectric: each test seeds or edits the single settings row
 * (id 1) through App's DAO session, opens HomeActivity on tab 3 with openHomeOnTab, taps real
 * views, then clears the session cache and reloads the row, so what is checked is what was stored.
 * homeController keeps the Home built most recently, so one test can step that same screen through
 * pause, stop, restart and resume. Logging out and the database reset are called directly on App,
 * and their effects are read from the stored row, the started intents and the scheduled alarms.
 * tearDown clears state that lives outside the database and would otherwise carry into the next
 * test.
 */
package com.norrovex.pullups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.activities.ChallengeActivity;
import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.PerformWorkoutActivity;
import com.norrovex.pullups.activities.PrivacyPolicyActivity;
import com.norrovex.pullups.activities.WorkoutExercisesActivity;
import com.norrovex.pullups.adapters.FragmentViewPagerAdapter;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.Setting;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.helpers.util.IabHelper;
import com.facebook.AccessToken;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Settings tab of Home (toggles, privacy policy, Facebook login, Unlock with the billing
 * stand-in) and logging out.
 */
@RunWith(ProvidersFirstRunner.class)
public class SettingsTest {

    /**
     * Set by every openHomeOnTab call. Only the login test uses it, to leave and re-show the same
     * Home without building it again.
     */
    private ActivityController<HomeActivity> homeController;

    /**
     * Clears the recorded purchase, the current access token and the Firebase instances. A
     * purchase left behind would make later Homes open unlocked, and a token left behind would
     * keep a profile shown.
     */
    @After
    public void tearDown() {
        IabHelper.clearPurchasesForTest();
        AccessToken.setCurrentAccessToken(null);
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void togglesAndGenderAreShownAndStored() throws Exception {
        // The gender is written to the row before Home is built, so the tab shows male selected
        // when it first binds.
        App.setting.setGender("male");
        App.getDaoSession().getSettingDao().update(App.setting);
        HomeActivity home = openHomeOnTab(3);
        Button announcements = home.findViewById(R.id.announcements_btn);
        Button voice = home.findViewById(R.id.voice_btn);
        Button beep = home.findViewById(R.id.beep_btn);
        // These are the row's values before any tap. Each click below flips exactly one of them.
        assertEquals("ON", announcements.getText().toString());
        assertEquals("ON", voice.getText().toString());
        assertEquals("OFF", beep.getText().toString());
        assertTrue(home.findViewById(R.id.male).isSelected());

        announcements.performClick();
        voice.performClick();
        beep.performClick();
        home.findViewById(R.id.female).performClick();

        // clear() empties the session's identity cache, so load(1L) reads the database row. This
        // shows the clicks were saved, not only applied to the cached App.setting.
        App.getDaoSession().clear();
        Setting stored = App.getDaoSession().getSettingDao().load(1L);
        assertFalse(stored.getAnnoucements_enabled());
        assertFalse(stored.getVoice_enabled());
        assertTrue(stored.getBeep_enabled());
        assertEquals("female", stored.getGender());
        // The button labels follow the stored values, and selecting female deselects male.
        assertEquals("OFF", announcements.getText().toString());
        assertEquals("ON", beep.getText().toString());
        assertTrue(home.findViewById(R.id.female).isSelected());
        assertFalse(home.findViewById(R.id.male).isSelected());
    }

    @Test
    public void privacyRowOpensThePolicyPageAndBackReturns() throws Exception {
        HomeActivity home = openHomeOnTab(3);
        home.findViewById(R.id.gotoprivacypolicy).performClick();
        // getNextStartedActivity pops the intent Home started, so the policy screen is built from
        // exactly that intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        // Only the end of the loaded URL is asserted, not its host.
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/privacy-policy.php"));
        policy.findViewById(R.id.back_button).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void failedLoginShowsItsDialogAndTokenChangesShowOrClearTheProfile() throws Exception {
        // A stored name, email and token give the profile fields something to show, and something
        // for the later token clear to empty.
        App.setting.setUsername("Alex Sample");
        App.setting.setEmail("alex.sample@example.com");
        App.setting.setAccesstoken("tok-stored");
        App.getDaoSession().getSettingDao().update(App.setting);
        HomeActivity home = openHomeOnTab(3);

        // No sign-in service is reachable: the login screen comes back without a result. The
        // callback answers although the view was built with a token stored.
        home.findViewById(R.id.login_button).performClick();
        // The login button starts FacebookActivity for a result. Answering it with RESULT_OK and
        // an empty intent is what brings up the error dialog below.
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("An Error Occurred", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        // The screen is left and shown again without being built anew.
        homeController.pause().stop().restart().resume();
        TextView profilename = home.findViewById(R.id.profilename);
        // Setting a token notifies the app of a token change, and idle() runs that posted work.
        // The name from the stored row then appears even though Home was only restarted, not
        // recreated.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890123456", "100001", null, null, null, null, null, null));
        AppTestSupport.idle();
        assertEquals("Alex Sample", profilename.getText().toString());

        // Clearing the token acts as a logout: the name field empties, and the stored row loses
        // its username and email and is marked logged out.
        AccessToken.setCurrentAccessToken(null);
        AppTestSupport.idle();
        assertEquals("", profilename.getText().toString());
        App.getDaoSession().clear();
        Setting stored = App.getDaoSession().getSettingDao().load(1L);
        assertNull(stored.getUsername());
        assertNull(stored.getEmail());
        assertFalse(stored.getIsloggedin());
    }

    @Test
    public void unlockIsAnsweredUnpaidUntilATestRecordsThePurchase() throws Exception {
        // Seeds the built-in data with a gender already chosen, so Home opens directly.
        AppTestSupport.seedWithGender("male");
        HomeActivity home = openHomeOnTab(3);
        // With no purchase recorded, the unlock flow ends unpaid: the row stays locked and the
        // button stays visible.
        home.findViewById(R.id.unlockAppBtn).performClick();
        AppTestSupport.idle();
        assertFalse(App.getDaoSession().getSettingDao().load(1L).getUnlocked());
        assertEquals(View.VISIBLE, home.findViewById(R.id.unlockAppBtn).getVisibility());
        // A locked workout or challenge answers with the buying popup: nothing opens.
        assertNull(tapFirstLockedRow(home, 1));
        assertNull(tapFirstLockedRow(home, 0));

        // Marks the pro SKU as bought. A freshly built Home then stores unlocked=true, hides the
        // button, and lets the formerly locked workout and challenge rows open their screens.
        IabHelper.recordPurchaseForTest(AppSpecificConstants.SKU_PROVERSION);
        home = openHomeOnTab(3);
        assertTrue(App.getDaoSession().getSettingDao().load(1L).getUnlocked());
        assertEquals(View.GONE, home.findViewById(R.id.unlockAppBtn).getVisibility());
        assertEquals(WorkoutExercisesActivity.class.getName(), tapFirstLockedRow(home, 1));
        assertEquals(ChallengeActivity.class.getName(), tapFirstLockedRow(home, 0));
    }

    @Test
    public void logoutReplacesTheSettingsRowAndReturnsToTheFirstScreen() throws Exception {
        // The row is filled as a logged-in user with a gender, so every field that logout resets
        // starts from a non-default value.
        AppTestSupport.seedWithGender("male");
        App.setting.setIsloggedin(true);
        App.setting.setUsername("Alex Sample");
        App.setting.setEmail("alex.sample@example.com");
        App.setting.setAccesstoken("tok-alex-5f3c9a1e");
        App.getDaoSession().getSettingDao().update(App.setting);

        // Called directly on App. It replaces the settings row and starts the first screen from
        // the application context.
        App.logUserOut();

        App.getDaoSession().clear();
        List<Setting> rows = App.getDaoSession().getSettingDao().loadAll();
        // Exactly one row is left. Name and gender become "", email and token become null, and
        // unlocked is false.
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).getIsloggedin());
        assertEquals("", rows.get(0).getUsername());
        assertEquals("", rows.get(0).getGender());
        assertNull(rows.get(0).getEmail());
        assertNull(rows.get(0).getAccesstoken());
        assertFalse(rows.get(0).getUnlocked());
        // The first screen was started on the application rather than on an activity, so the
        // application's shadow holds the intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppFirstScreenActivity.class.getName(), next.getComponent().getClassName());

        // The first screen asks the gender again; Save opens Home.
        Activity first = Robolectric.buildActivity(AppFirstScreenActivity.class, next).setup().get();
        // 1100 ms passes the one-second delay after which the first screen shows the gender
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.female).performClick();
        dialog.findViewById(R.id.save).performClick();
        // Home is built from the intent that Save started, completing the flow before the stored
        // gender is checked.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        assertEquals("female", App.getDaoSession().getSettingDao().load(1L).getGender());

        // A workout's perform screen opens on the fresh row, which keeps the first launch's voice.
        Intent perform = new Intent(RuntimeEnvironment.getApplication(), PerformWorkoutActivity.class);
        // Passes the first stored workout's id with status "start", the same extras the sets
        // screen's start button sends.
        perform.putExtra("workoutid", App.getDaoSession().getWorkoutDao().loadAll().get(0).getId());
        perform.putExtra("status", "start");
        AppTestSupport.clipsLast(AppSpecificConstants.builtin_exercises_ids_f, 100);
        Robolectric.buildActivity(PerformWorkoutActivity.class, perform).setup();
        // Opening the perform screen must leave the voice flag true on the new row.
        assertTrue(App.getDaoSession().getSettingDao().load(1L).getVoice_enabled());
    }

    @Test
    public void resetDeletesTheDatabaseAndSchedulesTheRelaunch() {
        // The database file is named "db" in the app's database directory. It must exist first, so
        // that its absence afterwards proves the deletion.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("db");
        assertTrue(db.exists());
        final List<Integer> exits = new ArrayList<>();
        // The current manager is saved so the finally block restores it even if resetDB throws,
        // and later tests get normal exit handling back.
        SecurityManager before = System.getSecurityManager();
        // resetDB ends with System.exit(2): the test refuses it and records the status.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so this manager changes nothing except exit.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded first, then the throw stops the exit so the test process
                // keeps running.
                exits.add(status);
                throw new SecurityException("exit refused");
            }
        });
        try {
            App.resetDB();
        } finally {
            System.setSecurityManager(before);
        }

        // Exactly one exit was attempted, with status 2.
        assertEquals(Collections.singletonList(2), exits);
        assertFalse(db.exists());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The relaunch is an alarm whose PendingIntent targets the first screen, so the app starts
        // again after the exit.
        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(alarms).getNextScheduledAlarm();
        Intent intent = shadowOf(relaunch.operation).getSavedIntent();
        assertEquals(AppFirstScreenActivity.class.getName(), intent.getComponent().getClassName());
    }

    // Opens the tab and taps its first row that is locked; returns the screen it opened, or null.
    private String tapFirstLockedRow(HomeActivity home, int tab) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Lets the tab switch and its fragment's view settle before the list is read.
        AppTestSupport.idle();
        FragmentViewPagerAdapter pages = (FragmentViewPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        // The adapter's fragmentsList is indexed like the tabs. Tab 0 lists challenges in
        // listview1; the other tabs use listview.
        ListView list = pages.fragmentsList.get(tab).getView().findViewById(tab == 0 ? R.id.listview1 : R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows are Workouts or Challenges depending on the tab; any other row type fails the
            // cast.
            boolean unlocked = row instanceof Workout ? ((Workout) row).getUnlocked() : ((Challenge) row).getUnlocked();
            if (!unlocked) {
                // A row view built fresh from the adapter is clicked. The tap works because the
                // row's click handling sits on that view.
                list.getAdapter().getView(i, null, list).performClick();
                Intent started = shadowOf(home).getNextStartedActivity();
                // A null intent means the tap opened no screen, which is the case when the buying
                // popup is shown instead.
                return started == null ? null : started.getComponent().getClassName();
            }
        }
        // Fails when every row on the tab is open, since then nothing locked was tested.
        throw new AssertionError("no locked row");
    }

    /**
     * Builds a new Home and replaces homeController. Tab 3 is Settings, the page StartTest shows
     * titled "Settings".
     */
    private HomeActivity openHomeOnTab(int tab) {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // Idles both before and after selecting the tab, so the pager's fragments exist and the
        // tab's views are bound.
        AppTestSupport.idle();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        AppTestSupport.idle();
        return home;
    }
}
