/*
 * Shows the terms and privacy policy in a CustomWebView, with a back button in the toolbar.
 * onCreate sets up the toolbar, hides the menu button and starts loading the page. onResume
 * attaches the back handler and onPause removes it, so the button does nothing while the activity
 * is paused. It never calls setupBilling, so from ParentActivity it gets only the analytics
 * logging and the teardown in onDestroy.
 */
package com.norrovex.pullups.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovex.pullups.R;
import com.norrovex.pullups.customviews.CustomWebView;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.network.Api;
import com.norrovex.pullups.network.ApiCaller;

public class PrivacyPolicyActivity extends ParentActivity {

    protected Toolbar toolbar;
    private TextView toolbar_title;
    private ApiCaller apiCaller;
    private Api api;
    private ImageButton backbutton;
    private ImageButton menubutton;
    private View.OnClickListener clickListener;
    private FragmentManager fragmentManager;
    private DaoSession daoSession;
    private Button requestpassreset_btn;
    private EditText email_et;
    private String htmltext;
    private TextView error_txv;
    private String email;
    private LinearLayout loading_shield;
    private CustomWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_privacypolicy);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Terms & Privacy Policy");
        menubutton = (ImageButton) this.findViewById(R.id.menu_button);
        menubutton.setVisibility(View.GONE);
        backbutton = (ImageButton) this.findViewById(R.id.back_button);
        backbutton.setVisibility(View.VISIBLE);

        webview = (CustomWebView) this.findViewById(R.id.webview);

        // Loaded once in onCreate, so the page is fetched again each time the activity is created.
        webview.loadUrl("http://www.appvendor.example//privacy-policy.php");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume because onPause clears it; it delegates to onBackPressed.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);

    }

    @Override
    protected void onPause() {
        super.onPause();

        backbutton.setOnClickListener(null);
    }

}
