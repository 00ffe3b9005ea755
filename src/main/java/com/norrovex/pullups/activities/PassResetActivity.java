/*
 * Screen that asks the server to send a password-reset email. onCreate builds the toolbar, fills
 * in the email field from the stored setting and creates the Api with this activity as its
 * ApiListener. onResume attaches the back and submit handlers. A submit with non-empty text passes
 * an online check and a logged-in check, shows a loading dialog and starts the request through a
 * new ApiCaller. The listener callbacks dismiss that dialog and report success or failure; an
 * "Access Denied" error logs the user out instead of showing a dialog.
 */
package com.norrovex.pullups.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.network.Api;
import com.norrovex.pullups.network.ApiCaller;
import com.norrovex.pullups.network.ApiListener;
import com.google.gson.JsonObject;

public class PassResetActivity extends ParentActivity implements ApiListener  {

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
    private TextView email_et;
    private TextView error_txv;
    private String email;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_passreset);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Password Reset Request");
        menubutton = (ImageButton) this.findViewById(R.id.menu_button);
        menubutton.setVisibility(View.GONE);
        backbutton = (ImageButton) this.findViewById(R.id.back_button);
        backbutton.setVisibility(View.VISIBLE);
        // Created once and reused for every request; the JSON and error callbacks dismiss it.
        loadingDialog = Dialogs.loadingDialog("Sending pass reset request email...", this);

        error_txv = (TextView) this.findViewById(R.id.error_txv);

        email_et = (TextView) this.findViewById(R.id.email);

        // Fills in the field only when the stored email has some non-whitespace content.
        if(App.setting.getEmail() != null && !App.setting.getEmail().trim().equals("")){
            email_et.setText(App.setting.getEmail());
        }

        requestpassreset_btn = (Button) this.findViewById(R.id.requestpassreset_btn);

        daoSession = App.getDaoSession();

        // Responses come back through this activity's ApiListener methods.
        api = new Api(getApplicationContext(), this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The clickListener field is reassigned for each button, but each button keeps its own
        // listener instance.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Kept in a field so the result dialogs can quote the address.
                email = Helper.getTextFromTextView(email_et);

                // Empty input does nothing, with no message.
                if (!Helper.isEmptyString(email)) {
                    requestPassReset(email);
                }

            }
        };
        requestpassreset_btn.setOnClickListener(clickListener);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the back button is detached here; the submit listener stays set until the next
        // resume replaces it.
        backbutton.setOnClickListener(null);
    }

    private void requestPassReset(String email){

        if(Helper.isOnline(this)) {

            // The request is sent only for a logged-in user; otherwise a dialog says so and
            // nothing is sent.
            if(App.setting.getIsloggedin()) {

                loadingDialog.show();

                error_txv.setVisibility(View.INVISIBLE);

                // A new ApiCaller is made for each request.
                apiCaller = new ApiCaller(daoSession, api, getApplicationContext());
                apiCaller.requestpassrest(email);

            }  else {
                Dialogs.showNotLoggedInDialog(this);
            }

        } else {
            // When offline, the error is shown inline and no request or dialog is started.
            error_txv.setVisibility(View.VISIBLE);
            error_txv.setText("Internet Connection Unavailable. Please check your internet connection. Then try again.");
        }

    }


    @Override
    public void didReceiveJsonData(JsonObject jsonObject, String requestTitle) {

        loadingDialog.dismiss();

        // Neither the JSON body nor requestTitle is inspected; any JSON response counts as
        // success.
        final Dialog dialog = Dialogs.alertDialog(this,"Email Sent", "A pass reset request message has be sent to "  + email + ". Please check that email for further instructions.");
        Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void didReceiveStringData(String stringObject, String requestTitle) {

    }

    @Override
    public void apiCallFailedWithError(Error error, String requestTitle) {

        loadingDialog.dismiss();

        // Only the exact "Access Denied" message triggers logout; any other error shows the
        // not-sent dialog.
        if (error.getMessage().equals("Access Denied")) {

            App.logUserOut();

        } else {

            final Dialog dialog = Dialogs.alertDialog(this, "Email Not Sent", "A pass reset request message could not be sent to " + email + ". Please verify that email and try again.");
            Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
