/*
 * Runs the main screen: a ViewPager of five tabs, starting on Workouts, plus work done at each
 * launch. onCreate may open an ad dialog when an "action" extra asks for it, starts a sync when
 * the company-app table is empty, builds the pager, sets up billing, decides whether to ask for a
 * rating and then records the launch in the stored settings. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, passes "payload" messages to
 * processPayload. Each tab change updates the toolbar title, logs a screen view to Firebase
 * Analytics and toggles the Exercises-only toolbar buttons.
 */
package com.norrovex.pullups.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.FragmentViewPagerAdapter;
import com.norrovex.pullups.customviews.SlidingTabLayout;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class HomeActivity extends ParentActivity {

    private App application;

    private TabLayout tabLayout;

    /**
     * The order fixes tab positions. Index 1, "Workouts", is the starting tab, and onPageSelected
     * matches the text "Exercises" to show the search and add buttons.
     */
    private CharSequence tabsTitles[]={"Challenges", "Workouts", "Exercises", "Settings", "Other Apps"};

    private String title;
    /**
     * Index of the selected tab, used to pick both the title and the fragment from fragmentsList.
     */
    private int realPosition=0;

    private FragmentViewPagerAdapter pagerAdapter;
    private ViewPager pager;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private SlidingTabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Detect and handle notification clicked here
        Intent intent = this.getIntent();
        // A notification can open this screen with an "action" extra. Only "showAd" does anything:
        // it shows a web-view dialog built from the six "ad_" extras.
        if (intent != null && intent.getStringExtra("action") != null) {
            String action = intent.getStringExtra("action");

            switch (action) {
                case "showAd":
                    Dialog dialog = Dialogs.webviewDialog(this,
                            intent.getStringExtra("ad_title"),
                            intent.getStringExtra("ad_productname"),
                            intent.getStringExtra("ad_message"),
                            intent.getStringExtra("ad_url"),
                            intent.getStringExtra("ad_imageurl"),
                            intent.getStringExtra("ad_html"));
                    dialog.show();
                    break;
                case "engageUser":
                    break;
                default:
                    break;
            }

        }

        firstLaunch = true;

        // A sync starts only when the company-app table has no rows; once any exist, this step is
        // skipped.
        if (App.getDaoSession().getCompanyAppDao().count() == 0) {
            //Sync app info
            App.getAppInstance().startSyncService(null);
        }

        //reference views and buttons
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //remove the default action bar title
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0,0);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // Create the pager adapter and set up the tabs
        loadPager();

        setupBilling();

        // The rating prompt needs all four conditions: the user has never gone to rate, has not
        // asked to stop, has launched at least 3 times and has started at least 3 workouts.
        if (!App.setting.getHasgonetorateapp() && !App.setting.getDontaskagain() && App.setting.getNumlaunch() >= 3 && App.setting.getStartedworkouts() >= 3) {
            // 86400 is one day in seconds. lastimelaunched still holds the previous launch at this
            // point, because it is updated only below, so the prompt shows when a day has passed
            // since the last launch or since the last prompt.
            if (Helper.secondsBetweenDays(App.setting.getLastimelaunched(), new Date()) >= 86400 || Helper.secondsBetweenDays(App.setting.getLastimeasked(), new Date()) >= 86400) {
                showRateAppDialog();
                // Set before the settings update below, so the ask time is saved together with the
                // launch count.
                App.setting.setLastimeasked(new Date());
            }
        }

        // A null count starts at 1; otherwise the count grows by one. For example, 2 becomes 3,
        // which passes the ">= 3" test on the next launch.
        App.setting.setNumlaunch(App.setting.getNumlaunch() == null ? 1 : (App.setting.getNumlaunch()) + 1);
        App.setting.setLastimelaunched(new Date());
        App.getDaoSession().getSettingDao().update(App.setting);

        //Set broadcast receiver
        if (payloadReceiver != null) {
            // Listens for the local "payloadReceiver" action. The matching unregister in onDestroy
            // stops delivery once the screen is gone.
            LocalBroadcastManager.getInstance(this).registerReceiver(payloadReceiver,
                    new IntentFilter("payloadReceiver")
            );
        }
    }

    @Override
    public void onDestroy() {
        if (payloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payloadReceiver);
        }
        super.onDestroy();
    }

    private void showRateAppDialog() {
        // The three buttons are wired below: positive goes to rate, negative stops future prompts,
        // and middle only closes the dialog.
        final android.app.Dialog dialog = Dialogs.alertDialog3(this, "Please, Rate This App", "If you enjoy this app, please take a moment to rate it. Thank you for your support!", "Rate Now", "Already Rated", "Remind Later");

        View.OnClickListener positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Bundle params = new Bundle();
                params.putString("action", "Rate App");
                App.mFirebaseAnalytics.logEvent("ga_event", params);

                // Saving hasgonetorateapp as true fails the first check of the prompt condition in
                // onCreate, so the prompt is not shown again.
                App.setting.setHasgonetorateapp(true);
                App.getDaoSession().getSettingDao().update(App.setting);

                String appPackageName = getPackageName();
                try {
                    // The store app link is tried first. If no activity can handle it, the same
                    // package's web page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        };

        View.OnClickListener negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting dontaskagain to true also fails the prompt condition, so this choice
                // ends the prompts.
                App.setting.setDontaskagain(true);
                App.getDaoSession().getSettingDao().update(App.setting);
                dialog.dismiss();
            }
        };

        View.OnClickListener middleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog and changes no setting, so the prompt can return on a
                // later launch once a day has passed.
                dialog.dismiss();
            }
        };

        Dialogs.setPositiveClickListerner(dialog, positiveClickListener);
        Dialogs.setNegativeClickListerner(dialog, negativeClickListener);
        Dialogs.setMiddleClickListerner(dialog, middleClickListener);

        dialog.show();
    }

    // --- start custom HomeActivity methods ----------------------------------------------------------------

    protected void loadPager() {

        // This class reads the adapter's fragmentsList by tab index.
        pagerAdapter =  new FragmentViewPagerAdapter(getSupportFragmentManager(), activity, tabsTitles);

        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Attach the adapter to the pager
        pager.setAdapter(pagerAdapter);

        // Bind the tabs to the ViewPager
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSelectedTabIndicatorHeight(5);
        tabLayout.setSelectedTabIndicatorColor(Helper.getColor(activity, R.color.blue));
        tabLayout.setBackgroundColor(Helper.getColor(activity, R.color.theme_color));

        // Index 1 is selected before the page-change listener is added, so onPageSelected does not
        // run for it. The title and the analytics event are therefore set by hand below.
        pager.setCurrentItem(1);
        // The listener below is not attached yet, so the first tab's title is taken here.
        realPosition = pager.getCurrentItem();
        // With index 1, the title is "Workouts".
        title = (String) tabsTitles[realPosition];

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                realPosition = i;
                title = (String) tabsTitles[realPosition];
                sendPageTitleToAnalytics();

                // The newly selected fragment's onResume is called directly each time its tab is
                // chosen.
                pagerAdapter.fragmentsList.get(realPosition).onResume();

                // Search and Add serve the Exercises tab only. The pager keeps the neighbouring
                // tabs created, so they are shown and hidden here, as each tab is selected.
                int exercisesButtonsVisibility = tabsTitles[realPosition].equals("Exercises") ? View.VISIBLE : View.GONE;
                toolbar.findViewById(R.id.searchbutton).setVisibility(exercisesButtonsVisibility);
                toolbar.findViewById(R.id.add_headerbutton).setVisibility(exercisesButtonsVisibility);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Logs the starting tab, which the page-change listener never reports.
        sendPageTitleToAnalytics();
    }

    // --- end custom HomeActivity methods ----------------------------------------------------------------

    // --- start custom HomeActivity supporting methods ----------------------------------------------------------------

    private void sendPageTitleToAnalytics() {

        // Skips the title and the logging when the fragment at that index is null.
        if (pagerAdapter.fragmentsList.get(realPosition) != null) {
            toolbar_title.setText(title);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            // The fragment's class name is logged as the item name, so screen views are grouped by
            // fragment type.
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, pagerAdapter.fragmentsList.get(realPosition).getClass().toString());
            App.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM , params);
        }
    }

    // --- end custom HomeActivity supporting methods ------------------------------------------------------------

    // --- start HomeActivity listener methods --------------------------------------------------

    /**
     * Handles a payload forwarded through the local broadcast.
     */
    private void processPayload(RemoteMessage remoteMessage) {
    }

    // --- end HomeActivity listener methods -------------------------------------------------------

	
	// --- start HomeActivity supporting inner classes --------------------------------------------------
	
	BroadcastReceiver payloadReceiver = new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) { 
			// The message arrives as the "payload" parcelable extra of the local broadcast.
			RemoteMessage remoteMessage = intent.getExtras().getParcelable("payload");
			processPayload(remoteMessage);
		}
	};
	
	// --- end HomeActivity supporting inner classes --------------------------------------------------


}
