/*
 * Shows and edits the stored settings row: gender choice, three on/off sound toggles, an unlock
 * button, a privacy policy link and a Facebook login that fills profile fields. onCreate
 * initialises the Facebook SDK, the callback manager and the token tracker. onCreateView loads the
 * row into the static App.setting, binds views and registers the login callback. onResume redraws
 * the toggle states and attaches click listeners; onPause detaches most of them, and onStop stops
 * the trackers. Each setting change is made on App.setting and then written with
 * settingDao.update, keeping the shared object and the database row in step.
 */
package com.norrovex.pullups.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.PrivacyPolicyActivity;
import com.norrovex.pullups.customviews.CircularImageView;
import com.norrovex.pullups.customviews.MinutesSecondsPickerDialog;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.helpers.MyImageLoader;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends ParentFragment {


    /**
     * True between onResume and onPause.
     */
    private boolean fragmentIsActive = true;

    private LinearLayout gotoprivacypolicy;

    private Button announcements_btn;
    private Button voice_btn;
    private Button beep_btn;

    private Button male_btn;
    private Button female_btn;

    //profile elements
    private TextView profilename;
    private CircularImageView profilepic;


    /**
     * Captured in onCreate so later dialog and drawable lookups, including those made from
     * asynchronous Facebook callbacks, have a context.
     */
    private Activity activity;
    private AlertDialog.Builder dialogBuilder;

    private MinutesSecondsPickerDialog numberpickerdialog;


    //----------------- facebook -----------------
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private LoginButton loginButton;
    private String accessTokenString;
    //--------------------------------------------

    private Button unlockAppBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // The SDK is initialised before the callback manager and trackers below are created,
        // because those objects depend on it.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplication());
        callbackManager = CallbackManager.Factory.create();

        // A non-null new token redraws the profile from stored settings, which the login callback
        // fills in. A null token, as after logging out through the login button, clears the stored
        // identity.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                if (currentAccessToken != null) {
                    // log in
                    refreshProfileInfo();
                } else {
                    // log out
                    logUserOut();
                }

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {

            }
        };
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        title = "Settings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(R.layout.fragment_settings,inflater, container, savedInstanceState);

        searchView.setVisibility(View.GONE);

        settingDao = daoSession.getSettingDao();
        // Loads the row with primary key 1 into the static App.setting. Every later read and write
        // in this fragment goes through that one shared object.
        App.setting = settingDao.load(1L);



        male_btn = (Button) rootView.findViewById(R.id.male);
        female_btn = (Button) rootView.findViewById(R.id.female);



        // Exact string comparison selects at most one button: "male" or "female" selects that
        // button, and any other stored value leaves both unselected.
        male_btn.setSelected(App.setting.getGender().equals("male"));
        female_btn.setSelected(App.setting.getGender().equals("female"));



        profilename = (TextView) rootView.findViewById(R.id.profilename);
        profilepic = (CircularImageView) rootView.findViewById(R.id.profilepic);
        // Runs after profilename and profilepic are bound, because it writes into them.
        refreshProfileInfo();
        

        dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_image_origin_options, null);
        dialogBuilder.setView(dialogView);

        gotoprivacypolicy = (LinearLayout) rootView.findViewById(R.id.gotoprivacypolicy);

        numberpickerdialog = new MinutesSecondsPickerDialog(getActivity(), "Seconds");
        numberpickerdialog.setSecondsOnly(0, 10);


        announcements_btn = (Button) rootView.findViewById(R.id.announcements_btn);
        voice_btn = (Button) rootView.findViewById(R.id.voice_btn);
        beep_btn = (Button) rootView.findViewById(R.id.beep_btn);


        //------------------ Facebook login button --------------
        loginButton = (LoginButton) rootView.findViewById(R.id.login_button);

        // Routes the login activity's result to this fragment's onActivityResult, which forwards
        // it to callbackManager so the callback below fires.
        loginButton.setFragment(this);

        // The login callback is registered whether or not a token is stored, so a login made
        // after a logout on this same view is still saved.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(callbackManager, callback);
        //-------------------------------------------------------



        return rootView;
    }




    /**
     * Handles the login button's outcome; on success it fetches the user's profile and stores it
     * in the settings row.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {



            Profile.getCurrentProfile();


            // The Graph request runs asynchronously and its callback fires after the network
            // reply. Token, user id and logged-in flag are set first. Then only the fields present
            // in the JSON are copied, so if the reply has no "email" the previously stored email
            // stays.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            // A failed profile request brings no object, and nothing is stored.
                            if (object == null) return;
                            try {


                                App.setting.setAccesstoken(loginResult.getAccessToken().getToken());
                                App.setting.setUserid(loginResult.getAccessToken().getUserId());
                                App.setting.setIsloggedin(true);


                                if (object.has("email")) {
                                    App.setting.setEmail(object.getString("email"));
                                }

                                if (object.has("name")) {
                                    App.setting.setUsername(object.getString("name"));
                                }

                                if (object.has("gender")) {
                                    App.setting.setGender(object.getString("gender"));
                                }

                                if (object.has("picture")) {
                                    // is_silhouette is true when the account uses the default
                                    // picture. In that case no URL is stored, and any earlier URL,
                                    // or null and hence the placeholder, stays in use.
                                    boolean is_silhouette = (Boolean) object.getJSONObject("picture").getJSONObject("data").get("is_silhouette");
                                    if (!is_silhouette) {
                                        String profilepicurl = (String) object.getJSONObject("picture").getJSONObject("data").get("url");
                                        App.setting.setProfilepicurl(profilepicurl);
                                    }
                                }

                                if (object.has("birthday")) {
                                    App.setting.setDob(object.getString("birthday"));
                                }


                                // One update persists all the fields set above, then the view is
                                // redrawn from them.
                                App.getDaoSession().getSettingDao().update(App.setting);

                                refreshProfileInfo();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    });

            Bundle parameters = new Bundle();
            // Names the profile fields the request returns; only these can appear in the object
            // handled above.
            parameters.putString("fields", "id,name,email,gender,birthday," +
                    "picture.height(961)");
            request.setParameters(parameters);
            request.executeAsync();

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {

            // Both branches show a dismissable dialog; only the message differs, depending on
            // whether the device is online.
            if(!Helper.isOnline(App.context)) {

                final Dialog dialog = Dialogs.alertDialog(activity,"Internet Connection Unavailable", "Please connect to the internet then try again.");
                dialog.setCancelable(true);
                Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else {

                final Dialog dialog = Dialogs.alertDialog(activity,"An Error Occurred", "Please check your internet connection and try again.");
                dialog.setCancelable(true);
                Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }

        }
    };



    /**
     * A null or empty username shows blank text. A null picture URL shows the bundled placeholder;
     * otherwise the shared image loader fetches and displays the URL.
     */
    private void refreshProfileInfo() {


        if((App.setting.getUsername()!=null) && (!App.setting.getUsername().isEmpty())) {
            profilename.setText(App.setting.getUsername());
        } else {
            profilename.setText("");
        }


        if(App.setting.getProfilepicurl()!=null) {

                MyImageLoader.imageLoader.displayImage(App.setting.getProfilepicurl(), profilepic);


        } else {
            profilepic.setImageDrawable(Helper.getDrawable(activity, R.drawable.noprofilepic));
        }

    }

    /**
     * Clears the identity fields and persists them, while gender and date of birth are kept.
     * Redrawing then shows a blank name and the placeholder picture.
     */
    private void logUserOut() {

        App.setting.setAccesstoken(null);
        App.setting.setUserid(null);
        App.setting.setIsloggedin(false);
        App.setting.setEmail(null);
        App.setting.setUsername(null);
        App.setting.setProfilepicurl(null);


        App.getDaoSession().getSettingDao().update(App.setting);

        refreshProfileInfo();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the login button's registered callback receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        fragmentIsActive = true;
        // Starting a tracker that already runs does nothing.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();



        // A null flag is shown as OFF, matching the click handler below, which treats null as off.
        if(App.setting.getAnnoucements_enabled()!=null && App.setting.getAnnoucements_enabled()) {
            announcements_btn.setActivated(true);
            announcements_btn.setText("ON");
        } else {
            announcements_btn.setActivated(false);
            announcements_btn.setText("OFF");
        }

        if(App.setting.getVoice_enabled()!=null &&  App.setting.getVoice_enabled()) {
            voice_btn.setActivated(true);
            voice_btn.setText("ON");
        } else {
            voice_btn.setActivated(false);
            voice_btn.setText("OFF");
        }

        if(App.setting.getBeep_enabled()!=null && App.setting.getBeep_enabled()) {
            beep_btn.setActivated(true);
            beep_btn.setText("ON");
        } else {
            beep_btn.setActivated(false);
            beep_btn.setText("OFF");
        }

        // Looked up on every resume; it is hidden once the stored unlocked flag is true.
        unlockAppBtn = (Button) rootView.findViewById(R.id.unlockAppBtn);

        if(App.setting.getUnlocked()) {
            unlockAppBtn.setVisibility(View.GONE);
        } else {
            unlockAppBtn.setVisibility(View.VISIBLE);
        }


        // The one clickListener field is reassigned for each button, but each button keeps the
        // listener instance it was given. Listeners are attached here and removed in onPause, so
        // these buttons respond only while the fragment is resumed.
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                male_btn.setSelected(true);
                female_btn.setSelected(false);

                // The change is persisted right away, so leaving the screen needs no separate save
                // step.
                App.setting.setGender("male");
                settingDao.update(App.setting);
            }
        };
        male_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                male_btn.setSelected(false);
                female_btn.setSelected(true);

                App.setting.setGender("female");
                settingDao.update(App.setting);
            }
        };
        female_btn.setOnClickListener(clickListener);


        clickListener = new View.OnClickListener() {
            public void onClick(View v) {

                boolean value = false;
                // an unset value counts as off, so a click turns it on
                if(App.setting.getAnnoucements_enabled() == null || !App.setting.getAnnoucements_enabled()){
                    value = true;
                }

                // The stored value, the button's activated state and its label are updated
                // together, so the next onResume draws the same state.
                App.setting.setAnnoucements_enabled(value);
                announcements_btn.setActivated(value);
                announcements_btn.setText(value?"ON":"OFF");
                settingDao.update(App.setting);
            }
        };
        announcements_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            public void onClick(View v) {

                // Same toggle rule as announcements: null or false becomes true, and true becomes
                // false.
                boolean value = false;
                if(App.setting.getVoice_enabled() == null || !App.setting.getVoice_enabled()){
                    value = true;
                }

                App.setting.setVoice_enabled(value);
                voice_btn.setActivated(value);
                voice_btn.setText(value?"ON":"OFF");
                settingDao.update(App.setting);
            }
        };
        voice_btn.setOnClickListener(clickListener);




        clickListener = new View.OnClickListener() {
            public void onClick(View v) {

                boolean value = false;
                // Same toggle rule again for the beep flag.
                if(App.setting.getBeep_enabled() == null || !App.setting.getBeep_enabled()){
                    value = true;
                }

                App.setting.setBeep_enabled(value);
                beep_btn.setActivated(value);
                beep_btn.setText(value?"ON":"OFF");
                settingDao.update(App.setting);
            }
        };
        beep_btn.setOnClickListener(clickListener);


        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                startPrivacyPolicyActivity();
            }
        };
        gotoprivacypolicy.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).showBuyingPopup();
            }
        };
        unlockAppBtn.setOnClickListener(clickListener);



    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsActive = false;

        // Removing these listeners pairs with their attachment in onResume; the privacy policy row
        // keeps its listener.
        male_btn.setOnClickListener(null);
        female_btn.setOnClickListener(null);
        announcements_btn.setOnClickListener(null);
        voice_btn.setOnClickListener(null);
        beep_btn.setOnClickListener(null);
        unlockAppBtn.setOnClickListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Trackers started in onCreate are stopped here and started again in onResume.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }



    /**
     * Opens the privacy policy screen on top of the host activity.
     */
    public void startPrivacyPolicyActivity() {
        intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        startActivity(intent);
    }


}
