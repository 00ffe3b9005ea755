/*
 * Runs a guided workout screen: it loads a workout and its exercises through the DAO session,
 * plays each exercise's bundled video in a loop, counts one rep per playback, and announces
 * progress by speech or beep. A run moves through phases held in fields. startOrPauseWorkout opens
 * a six-second get-ready count-down, and its end calls resumeWorkout, which plays the selected
 * exercise through moveToSelectedWorkoutExercise and startAnimations. Video completions call
 * increaseCounts, which starts a break count-down or the next exercise once a target is met.
 * pauseWorkout stops every timer and records which count-down was live, so resumeWorkout can
 * restart that phase. When the running total reaches the workout's target, progress is saved, a
 * challenge advances its day, and a share dialog offers a Facebook login and a hand-off to
 * ShareActivity.
 */
package com.norrovex.pullups.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.HorizontalWorkoutExerciseListAdapter;
import com.norrovex.pullups.customviews.HorizontalListView;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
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
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HorizontalListViewActivity and overrides its onHorizontalScrollChanged with an empty
 * body. The exercise strip is a HorizontalListView backed by HorizontalWorkoutExerciseListAdapter
 * over workoutExercisesList.
 */
public class PerformWorkoutActivity extends HorizontalListViewActivity {

    /**
     * Stored in currentpopuptype when the options dialog opens; the dialog's close button sets it
     * to -1.
     */
    private static final int SHAREOPTIONS_POPUP=3;
    /**
     * These phrases are spoken through speak() only when announcements are enabled in App.setting.
     */
    private static final String GETREADY_TEXT = "Get Ready!";
    private static final String FIRSTEXERCISE_TEXT = "First Exercise!";
    private static final String NEXTEXERCISE_TEXT = "Next Exercise!";
    private static final String BREAKTIME_TEXT = "Break Time!";
    private static final String WORKOUTCOMPLETED_TEXT = "Workout Completed!";
    /**
     * Spoken at the midpoint of a video loop when voice is enabled, chosen by the new isDown
     * value.
     */
    private static final String UP_TEXT = "Up";
    private static final String DOWN_TEXT = "Down";

    /**
     * Index into workoutExercisesList of the exercise on screen. increaseCounts advances it before
     * the next exercise is loaded, so during a break it already points at the upcoming exercise,
     * and after the last exercise it equals the list size.
     */
    int currentSelectedIndex;
    /**
     * Lets anonymous callbacks, such as the login error handler, pass this activity to Dialogs.
     */
    private PerformWorkoutActivity thisactivity;

    protected Toolbar toolbar;
    private ImageView imageView;
    private VideoView videoView;
    private TextView toolbar_title, title_txv;
    private ImageButton startBtn,backbutton, nextexercise_btn, previousexercise_btn, options_btn;
    private CheckBox sound_btn;
    private ProgressBar progressBar1, progressBar2;
    private HorizontalListView horizontalListView;
    private TextView exercise_name_txv,current_stats_txv, total_stats_txv;
    private View.OnClickListener clickListener;

    private MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * Sum of every exercise's target, used as the denominator of the total stats text and as the
     * max of progressBar2.
     */
    private int total_target = 0;
    private int total_remaining = 0;
    private int current_remaining = 0;
    /**
     * Sum of the stored completed counts at load time; it seeds workoutCountCompleted.
     */
    private int total_completed = 0;
    private int total_break = 0;

    private Voice voice;
    private TextToSpeech textToSpeech;
    private SpeechRecognizer speechRecognizer;
    private ToneGenerator toneGenerator;

    private DaoSession daoSession;
    private WorkoutDao workoutDao;
    private WorkoutExerciseDao workoutExerciseDao;
    private ExerciseDao exerciseDao;
    private Workout workout;
    private long workoutid;
    private Challenge challenge;

    private Dialog dialog_getready, dialog_break, dialog_pause, restartWorkoutDialog, dialog_shareoptions, loginToFacebookDialog;
    private LayoutInflater inflater;
    private TextView getready_countdowntimer_txv, getready_upnext_name, getready_upnext_target, break_upnext_name, break_upnext_target, shareoptions_title_txv ;
    private LinearLayout getready_upnext_container, break_upnext_container;
    private ImageView getready_upnext_image, break_upnext_image;
    private TextView break_countdowntimer_txv;
    private Button getready_actionbutton, break_actionbutton, pause_actionbutton, restartworkout_btn, exitworkout_btn, share_fb_btn, share_other_btn ;
    private ImageButton closeshareoptions_btn;
    private FrameLayout dialogview2, getready_dialogview;

    private Dialog backpressedDialog;

    /**
     * Playback position in ms captured by pauseWorkout. startAnimations seeks to it when it is
     * above zero, and moveToSelectedWorkoutExercise zeroes it when a new exercise starts with its
     * timer.
     */
    private int videoStopPosition;
    private boolean videoCompleted;

    private HorizontalWorkoutExerciseListAdapter workoutExerciseListAdapter;
    private List<WorkoutExercise> workoutExercisesList;
    private WorkoutExercise currentWorkoutExercise;
    /**
     * Working copy of the current exercise's rep count, used by increaseCounts for the speech and
     * the target check.
     */
    private int currentExerciseCompleted;
    private CountDownTimer getReadyCountDownTimer, breakCountDownTimer;
    /**
     * Runs for one clip length and polls playback every 50 ms to flip isDown; startVideo replaces
     * it on every start.
     */
    CountDownTimer videoCountDownTimer;
    private long currentExerciseTimeWhenStopped = 0;

    /**
     * Running rep total, shown as "done/target" in total_stats_txv and fed to progressBar2. Jumps
     * between exercises set it from earlier targets, not from stored counts.
     */
    private int workoutCountCompleted;

    /**
     * Whole seconds left, from integer division of millisUntilFinished. The get-ready and break
     * tick handlers compare these values with 1 to end their phase.
     */
    private long getready_countdowntimer_secondUntilFinished = 0;
    private long exercise_countdowntimer_secondUntilFinished;
    private long break_countdowntimer_secondUntilFinished = 0;
    /**
     * True until the first start/pause call in this activity instance, which bumps the
     * started-workouts counter once.
     */
    private boolean firstLaunch=true;
    private boolean goingBack=false;
    private boolean goingForward=false;
    private boolean isActive=true;

    /**
     * Set by pauseWorkout when it cancels a live count-down, and cleared when that phase ends or
     * is skipped. resumeWorkout checks them in the order get-ready, break, counter.
     */
    private boolean getReadyCountDownTimerWasRunning=false;
    private boolean breakCountDownTimerWasRunning=false;
    private boolean workoutCounterWasRunning=false;
    /**
     * True while reps are being counted; startOrPauseWorkout uses it to choose between pausing and
     * starting.
     */
    private boolean workoutIsRunning = false;

    /**
     * Set by the jump methods just before moveToSelectedWorkoutExercise, which then zeroes the
     * chosen exercise's completed count once and clears the flag.
     */
    private boolean userJustChangedPosition =false;

    int currentpopuptype;
    private Uri currentVideoURI;
    /**
     * True when the exercise's startingposition equals 1. The up/down monitor flips isDown away
     * from this value at mid-clip and back near the clip start.
     */
    private boolean currentExerciseStartingPositionDown;
    private Runnable videoRunnable;
    private Handler videoHandler;
    private boolean isDown = false;
    /**
     * Clip length in ms, read from the video's duration metadata. It sets the monitor timer's
     * length, the half-clip thresholds and the progressBar1 scale.
     */
    private int currentVideoDuration;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    /**
     * Handles the login button's result. On success it asks the Graph API for the user's profile
     * fields before saving anything, so settings change only when that second request returns.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            Profile.getCurrentProfile();
            // newMeRequest targets the logged-in user; the fields parameter set below selects what
            // arrives in object.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            // A failed profile request brings no object, and nothing is stored.
                            if (object == null) return;
                            // A JSONException from any field lookup jumps to the catch and skips
                            // the rest of this block, including the settings update and the share
                            // hand-off.
                            try {
                            App.setting.setAccesstoken(loginResult.getAccessToken().getToken());
                            App.setting.setUserid(loginResult.getAccessToken().getUserId());
                            App.setting.setIsloggedin(true);
                            if(object.has("email")){
                                App.setting.setEmail(object.getString("email"));
                            }
                            if(object.has("name")){
                                App.setting.setUsername(object.getString("name"));
                            }
                            if(object.has("gender")){
                                App.setting.setGender(object.getString("gender"));
                            }
                            // The picture URL is stored only when the image is not the default
                            // silhouette. A picture without a data object throws JSONException.
                            if(object.has("picture")){
                                boolean is_silhouette = (boolean) object.getJSONObject("picture").getJSONObject("data").get("is_silhouette");
                                if(!is_silhouette) {
                                    String profilepicurl = (String) object.getJSONObject("picture").getJSONObject("data").get("url");
                                    App.setting.setProfilepicurl(profilepicurl);
                                }
                            }
                            if(object.has("birthday")){
                                App.setting.setDob(object.getString("birthday"));
                            }
                                // Writes all the settings changed above in one update.
                                App.getDaoSession().getSettingDao().update(App.setting);

                                if (loginToFacebookDialog!=null)loginToFacebookDialog.dismiss();
                                if (dialog_shareoptions!=null)dialog_shareoptions.dismiss();
                                // After a successful login, sharing continues straight into
                                // ShareActivity.
                                shareOn("Facebook");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // picture.height(961) asks for a picture of that height; the other field names match
            // the has() checks in the callback.
            parameters.putString("fields", "id,name,email,gender,birthday,picture.height(961)");
            request.setParameters(parameters);
            request.executeAsync();

        }

        // A cancelled login leaves settings and dialogs untouched.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            // Both branches show a dismissable one-button alert; only the message depends on
            // Helper.isOnline.
            if (!Helper.isOnline(App.context)) {
                final Dialog dialog = Dialogs.alertDialog(thisactivity, "Internet Connection Unavailable", "Please connect to the internet then try again.");
                dialog.setCancelable(true);
                Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                final Dialog dialog = Dialogs.alertDialog(thisactivity, "An Error Occurred", "Please check your internet connection and try again.");
                dialog.setCancelable(true);
                Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Builds the screen and loads state; no timer starts here. The workout must be loaded before
     * the title and list are set. The adapter and popups must exist before calculateTotalsStats
     * and the first moveToSelectedWorkoutExercise run. The login dialog built in setUpPopups uses
     * loginButton only when clicked, and by then it has been assigned below.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager and trackers below are created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        // Fires when the stored access token changes, such as after a login from the share dialog.
        // If that dialog is showing, the tracker goes on to share, then dismisses both
        // login-related dialogs.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (dialog_shareoptions.isShowing())shareOn("Facebook");
                if (loginToFacebookDialog!=null)loginToFacebookDialog.dismiss();
                if (dialog_shareoptions!=null)dialog_shareoptions.dismiss();
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
        // Tracking starts here and stops in onStop.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        thisactivity = this;

        setContentView(R.layout.activity_performworkout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        backbutton = (ImageButton) findViewById(R.id.back_button);
        backbutton.setVisibility(View.VISIBLE);
        options_btn = (ImageButton) findViewById(R.id.options_btn);
        nextexercise_btn = (ImageButton) findViewById(R.id.next_btn);
        previousexercise_btn = (ImageButton) findViewById(R.id.previous_btn);
        sound_btn = (CheckBox) findViewById(R.id.sound_btn);
        // The sound toggle is checked when the screen is muted, which means both voice and beep
        // are off.
        sound_btn.setChecked(!App.setting.getVoice_enabled() && !App.setting.getBeep_enabled());

        startBtn = (ImageButton) findViewById(R.id.start);
        exercise_name_txv = (TextView) findViewById(R.id.exercise_name);
        current_stats_txv = (TextView) findViewById(R.id.current_stats);
        total_stats_txv = (TextView) findViewById(R.id.total_stats);
        videoView = (VideoView) findViewById(R.id.videoview);
        imageView = (ImageView) findViewById(R.id.imageview);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

        // Tones play on the music stream at the generator's maximum volume.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        daoSession = App.getDaoSession();
        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();
        exerciseDao = daoSession.getExerciseDao();

        // -1 is used when the intent carries no workoutid extra.
        workoutid = getIntent().getLongExtra("workoutid", -1);
        workout = workoutDao.load(workoutid);

        toolbar_title.setText(workout.getName());
        // A challenge workout shows its day number and length instead of the workout name, for
        // example "Day 3 of 30".
        if(workout.getFromchallenge()){
            challenge = workout.getChallenge();
            toolbar_title.setText("Day " + challenge.getDaynumber()+ " of " + workout.getChallenge().getLength());
        }

        workoutExercisesList = new ArrayList<>();
        // Copied into a new list so the adapter and all index lookups share one fixed order.
        workoutExercisesList.addAll(workout.getWorkoutExerciseList());

        if(workout.getFromchallenge()) {
            for (WorkoutExercise workoutExercise : workoutExercisesList) {
                // The first exercise whose completed count differs from its target becomes
                // current. If every count matches, currentWorkoutExercise stays null and the
                // screen opens on index 0.
                if(workoutExercise.getCompleted() != workoutExercise.getTarget()){
                    currentWorkoutExercise = workoutExercise;
                    break;
                }
            }
        }else{
            // A plain workout starts over each time: every exercise's completed count is zeroed
            // and written.
            resetWorkout();
        }

        workoutExerciseListAdapter = new HorizontalWorkoutExerciseListAdapter(this,workoutExercisesList);
        horizontalListView.setAdapter(workoutExerciseListAdapter);

        setUpPopups();
        calculateTotalsStats();

        // A challenge workout opens on the first unfinished exercise picked above.
        if(workoutExercisesList.size()>0) {
            moveToSelectedWorkoutExercise(currentWorkoutExercise == null ? 0 : workoutExercisesList.indexOf(currentWorkoutExercise), false);
        }

        // A hidden login trigger; the positive button of loginToFacebookDialog clicks it.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The login callback is registered whether or not an access token is stored, so a login
        // made after a logout on this same screen is still saved.
        loginButton.setReadPermissions("email","public_profile");
        // Callback registration
        loginButton.registerCallback(callbackManager, callback);
    }

    /**
     * Forwards activity results to the Facebook CallbackManager so the login button's outcome
     * reaches callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the trackers that onCreate started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * Creates the dialogs once and keeps their views in fields, so the timers and the onResume
     * listeners can update text and attach handlers later. Each dialog uses the full-screen
     * translucent theme, and each layout must contain the ids looked up here.
     */
    private void setUpPopups() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog_getready = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout getready_dialogview = (FrameLayout) inflater.inflate(R.layout.dialog_getready, null);

        getready_upnext_container = (LinearLayout) getready_dialogview.findViewById(R.id.upnext_container);
        getready_upnext_image = (ImageView) getready_upnext_container.findViewById(R.id.upnext_image);
        getready_upnext_name = (TextView) getready_upnext_container.findViewById(R.id.upnext_name);
        getready_upnext_target = (TextView) getready_upnext_container.findViewById(R.id.upnext_target);
        getready_actionbutton = (Button) getready_dialogview.findViewById(R.id.actionbutton);
        getready_countdowntimer_txv = (TextView) getready_dialogview.findViewById(R.id.countdowntimer_txv);

        dialog_getready.setContentView(getready_dialogview);

        dialog_break = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout dialogview_break = (FrameLayout) inflater.inflate(R.layout.dialog_break, null);

        break_upnext_container = (LinearLayout) dialogview_break.findViewById(R.id.upnext_container);
        break_upnext_image = (ImageView) break_upnext_container.findViewById(R.id.upnext_image);
        break_upnext_name = (TextView) break_upnext_container.findViewById(R.id.upnext_name);
        break_upnext_target = (TextView) break_upnext_container.findViewById(R.id.upnext_target);
        break_actionbutton = (Button) dialogview_break.findViewById(R.id.actionbutton);
        break_countdowntimer_txv = (TextView) dialogview_break.findViewById(R.id.countdowntimer_txv);
        dialog_break.setContentView(dialogview_break);

        dialog_pause = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout dialogview_pause = (FrameLayout) inflater.inflate(R.layout.dialog_pause, null);
        pause_actionbutton = (Button) dialogview_pause.findViewById(R.id.actionbutton);
        dialog_pause.setContentView(dialogview_pause);

        dialog_shareoptions = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        dialogview2 = (FrameLayout) inflater.inflate(R.layout.dialog_shareoptions, null);
        dialog_shareoptions.setContentView(dialogview2);
        dialog_shareoptions.setCancelable(true);
        shareoptions_title_txv = (TextView) dialogview2.findViewById(R.id.title);
        share_fb_btn = (Button) dialogview2.findViewById(R.id.share_fb);
        share_other_btn = (Button) dialogview2.findViewById(R.id.share_other);
        restartworkout_btn = (Button) dialogview2.findViewById(R.id.restartworkout);
        exitworkout_btn = (Button) dialogview2.findViewById(R.id.exitworkout);
        closeshareoptions_btn = (ImageButton) dialogview2.findViewById(R.id.close);

        // A two-button prompt, shown when Facebook sharing is chosen without an access token.
        loginToFacebookDialog = Dialogs.alertDialog2(this, "Login To Facebook", "You need to be logged in to Facebook", "Login", "Cancel");

        View.OnClickListener positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginToFacebookDialog!=null)loginToFacebookDialog.dismiss();
                // Starts the login flow; its result comes back through onActivityResult to
                // callback.
                loginButton.performClick();
            }
        };

        View.OnClickListener negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginToFacebookDialog!=null)loginToFacebookDialog.dismiss();
            }
        };

        Dialogs.setPositiveClickListerner(loginToFacebookDialog, positiveClickListener);
        Dialogs.setNegativeClickListerner(loginToFacebookDialog, negativeClickListener);
    }

    /**
     * Recomputes totals from every exercise. For example, targets 10 and 15 with 10 and 3 done
     * give total_target 25, total_completed 13 and the text "13/25". It also resets
     * workoutCountCompleted to the stored total.
     */
    private void calculateTotalsStats() {

        total_target = 0;
        total_completed = 0;
        total_break = 0;
        for(WorkoutExercise workoutExercise: workoutExercisesList){
            total_target += workoutExercise.getTarget();
            total_completed += workoutExercise.getCompleted();
            total_break += workoutExercise.getBreaklength();
        }
        workoutCountCompleted = total_completed;
        total_stats_txv.setText(total_completed + "/" + total_target);
    }

    /**
     * Single entry point for the start button, the still image and touches on the video. The first
     * call in each activity instance increments the started-workouts setting (null counts as 0)
     * and saves it. A running workout is paused behind the pause dialog. A stopped one shows the
     * share dialog when everything is done; otherwise it hides the start button and opens the
     * get-ready phase.
     */
    private void startOrPauseWorkout(){

        if(firstLaunch) {
            App.setting.setStartedworkouts(App.setting.getStartedworkouts() == null ? 1 : App.setting.getStartedworkouts() + 1);
            App.getDaoSession().getSettingDao().update(App.setting);
            firstLaunch = false;
        }
        if(workoutIsRunning) {
            dialog_pause.show();
            // The dialog is shown first; pauseWorkout only stops timers and video and leaves
            // dialogs alone.
            pauseWorkout();
            return;
        }

        if(workout.getCompleted() || isWorkoutCompleted() ) {
            showShareWorkoutPopup();
        }else {
            startBtn.setVisibility(View.GONE);
            startGetReadyCountDownTimer();
        }
    }

    /**
     * Restarts the phase that pauseWorkout interrupted, checking the flags in order, so a pending
     * get-ready wins over a break. A get-ready or break restarts from its full length, not from
     * the seconds left. With no flag set, it reloads the selected exercise and plays it from the
     * start through moveToSelectedWorkoutExercise, which is the path taken after a count-down ends
     * normally.
     */
    private void resumeWorkout(){
        if(getReadyCountDownTimerWasRunning){
            startGetReadyCountDownTimer();
        }else if(breakCountDownTimerWasRunning){
            startBreakCountDownTimer();
        }else if(workoutCounterWasRunning){
            workoutIsRunning = true;
            startAnimations();
            startBtn.setVisibility(View.GONE);
        }else{
            workoutIsRunning = true;
            startBtn.setVisibility(View.GONE);
            moveToSelectedWorkoutExercise(currentSelectedIndex, true);
        }
    }

    /**
     * Stops the up/down monitor, the screen-on flag and any get-ready or break count-down,
     * recording which count-down was live. It keeps the video's position in videoStopPosition,
     * shows the still image over the video and writes the current exercise to the database. Called
     * from onPause, onDestroy, the dialogs and before every break.
     */
    private void pauseWorkout(){
        if(videoCountDownTimer!=null) videoCountDownTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        workoutIsRunning = false;
        if(getReadyCountDownTimer!=null) {
            // The flag is set only while a timer object exists. Both count-down end paths null
            // their timer, so a finished phase is not resumed.
            getReadyCountDownTimerWasRunning = true;
            getReadyCountDownTimer.cancel(); getReadyCountDownTimer=null;
        }
        if(breakCountDownTimer!=null) {
            breakCountDownTimerWasRunning = true;
            breakCountDownTimer.cancel(); breakCountDownTimer=null;
        }
        imageView.setVisibility(View.VISIBLE);
        videoStopPosition = videoView.getCurrentPosition();
        videoView.pause();
        saveTimesInDB();
    }

    /**
     * Writes only the current exercise row, with its completed count, and needs
     * currentWorkoutExercise to be set.
     */
    private void saveTimesInDB() {
        workoutExerciseDao.update(currentWorkoutExercise);
    }

    /**
     * Shows the get-ready dialog with a six-second count-down and a preview of the current
     * exercise. The timer's onFinish does nothing. The phase ends one second after the tick that
     * reads 1, through a posted Runnable that dismisses the dialog, clears the flag and calls
     * resumeWorkout.
     */
    private void startGetReadyCountDownTimer(){

        getReadyCountDownTimer = new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division: a tick with 5990 ms left shows 5, so the visible count runs
                // from 5 down to 1.
                getready_countdowntimer_secondUntilFinished = millisUntilFinished / 1000;
                // The number is not updated while the exit confirmation is open.
                if(backpressedDialog==null || !backpressedDialog.isShowing())getready_countdowntimer_txv.setText(""+(int)getready_countdowntimer_secondUntilFinished);
                if(getready_countdowntimer_secondUntilFinished==1){
                    Handler handlerTimer = new Handler();
                    handlerTimer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A pause in the count-down's last second has already stopped it.
                            if(getReadyCountDownTimer==null) return;
                            // While the exit confirmation is showing, the get-ready dialog stays
                            // up behind it.
                            if((backpressedDialog==null || !backpressedDialog.isShowing()) && dialog_getready!=null) dialog_getready.dismiss();
                            getReadyCountDownTimerWasRunning = false;
                            getReadyCountDownTimer.cancel();
                            getReadyCountDownTimer=null;
                            // With the flag cleared, resumeWorkout falls through to loading and
                            // playing the selected exercise.
                            resumeWorkout();
                        }
                    }, 1000);
                }
            }

            public void onFinish() { }
        };

        if(App.setting.getAnnoucements_enabled()) speak(GETREADY_TEXT,TextToSpeech.QUEUE_FLUSH);

        // Offset 0 previews the exercise about to start; the break dialog looks one exercise
        // ahead.
        int upnextindex = 0;
        if(workoutExercisesList.indexOf(currentWorkoutExercise)+upnextindex < workoutExercisesList.size()){
            WorkoutExercise workoutExercise = workoutExercisesList.get(workoutExercisesList.indexOf(currentWorkoutExercise)+upnextindex);
            Exercise exercise = workoutExercise.getExercise();
            int videoid;
            // The gender setting picks the female or male video map, which turns the exercise's
            // video key into the resource id used in the URI.
            if (App.setting.getGender().equals("female")) {
                videoid = AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f());
            } else {
                videoid = AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());
            }
            Uri videoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoid);
            if (videoURI != null) {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(this, videoURI);
                // The preview is the sync frame at or before 0.1 s, which is 100000 microseconds.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(100000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                getready_upnext_image.setImageBitmap(bitmap);
                // The retriever is released after each frame grab, and a new one is made for each
                // use.
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
            getready_upnext_name.setText(exercise.getName());
            getready_upnext_target.setText(workoutExercise.getTarget() + " Reps");
            getready_upnext_container.setVisibility(View.VISIBLE);
            if (App.setting.getAnnoucements_enabled()){
                // "First Exercise!" is announced only while the running total is still 0; the
                // exercise name is queued after it, behind "Get Ready!".
                if(workoutCountCompleted == 0) {
                    speak(FIRSTEXERCISE_TEXT,TextToSpeech.QUEUE_ADD);
                }else{
                    speak(NEXTEXERCISE_TEXT,TextToSpeech.QUEUE_ADD);
                }
                speak(workoutExercise.getExercise().getName(),TextToSpeech.QUEUE_ADD);
            }
        }

        // The timer starts before the dialog is shown, so its first tick may already have set the
        // number.
        getReadyCountDownTimer.start();
        if(dialog_getready!=null) {
            dialog_getready.show();
        }
    }

    /**
     * Runs the rest period after an exercise meets its target. It pauses first, which saves the
     * finished exercise and stops the video, then counts down breaklength seconds and previews the
     * next exercise. As with get-ready, the Runnable posted at the tick reading 1 ends the phase
     * and calls resumeWorkout, which loads currentSelectedIndex, already advanced by
     * increaseCounts.
     */
    private void startBreakCountDownTimer(){

        pauseWorkout();
        // The extra second makes the first tick show the full length. A 30-second break makes a
        // 31000 ms timer whose first tick, near 30990 ms, reads 30. The dialog runs from 30 down
        // to 1, and the Runnable fires a second later.
        breakCountDownTimer = new CountDownTimer((currentWorkoutExercise.getBreaklength()*1000)+1000, 1000) {
            public void onTick(long millisUntilFinished) {
                break_countdowntimer_secondUntilFinished = millisUntilFinished / 1000;
                if(backpressedDialog==null || !backpressedDialog.isShowing()) break_countdowntimer_txv.setText(Helper.stringFromTimeInterval1(millisUntilFinished / 1000));

                if(break_countdowntimer_secondUntilFinished==1){
                    Handler handlerTimer = new Handler();
                    handlerTimer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A pause in the break's last second has already stopped it.
                            if(breakCountDownTimer==null) return;
                            if((backpressedDialog==null || !backpressedDialog.isShowing()) && dialog_break!=null) dialog_break.dismiss();
                            breakCountDownTimerWasRunning = false;
                            breakCountDownTimer.cancel(); breakCountDownTimer=null;
                            resumeWorkout();
                        }
                    }, 1000);

                }
            }

            public void onFinish() {
            }
        };

        if(App.setting.getAnnoucements_enabled()) speak(BREAKTIME_TEXT,TextToSpeech.QUEUE_FLUSH);

        // Offset 1 previews the exercise after the one just finished. Past the last exercise
        // nothing is previewed, and the container's visibility is left as it was.
        int upnextindex = 1;
        if(workoutExercisesList.indexOf(currentWorkoutExercise)+upnextindex < workoutExercisesList.size()){
            WorkoutExercise workoutExercise = workoutExercisesList.get(workoutExercisesList.indexOf(currentWorkoutExercise)+upnextindex);
            Exercise exercise = workoutExercise.getExercise();

            int videoid;
            if (App.setting.getGender().equals("female")) {
                videoid = AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f());
            } else {
                videoid = AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());
            }
            Uri videoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoid);
            if (videoURI != null) {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(this, videoURI);
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(100000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                break_upnext_image.setImageBitmap(bitmap);
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
            break_upnext_name.setText(exercise.getName());
            break_upnext_target.setText(workoutExercise.getTarget() + " Reps");
            break_upnext_container.setVisibility(View.VISIBLE);
            // The announcement queues behind "Break Time!", which flushed any earlier speech.
            if (App.setting.getAnnoucements_enabled()){
                speak(NEXTEXERCISE_TEXT,TextToSpeech.QUEUE_ADD);
                speak(workoutExercise.getExercise().getName(),TextToSpeech.QUEUE_ADD);
            }
        }

        breakCountDownTimer.start();
        if(dialog_break!=null) {
            dialog_break.show();
        }
    }


    /**
     * Starts counting for the current exercise: it keeps the screen on, sizes both progress bars,
     * hides the still image and plays the video, seeking first to where pauseWorkout left off.
     */
    private void startAnimations() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // progressBar1 counts seconds of video for the whole exercise; 12 reps of a 3000 ms clip
        // give a max of 36.
        progressBar1.setMax((currentWorkoutExercise.getTarget() * (currentVideoDuration))/1000);
        // progressBar2 counts reps, up to the workout's total target.
        progressBar2.setMax(total_target);
        imageView.setVisibility(View.GONE);

        if(videoStopPosition > 0) {
            videoView.seekTo(videoStopPosition);
            startVideo();
        }else {
            startVideo();
        }
    }

    /**
     * Attaches every click and key handler again each time the activity comes to the front. The
     * clickListener field is only a temporary; each view keeps its own listener. Playback does not
     * resume here: a paused workout waits for a tap on the still image or for the pause dialog's
     * button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A new engine is created on every resume, and the previous one is shut down. Until
        // onInit reports success, the language stays at the engine default.
        if(textToSpeech !=null) textToSpeech.shutdown();
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });

        isActive = true;
        // Cleared on return, for example from ShareActivity, which shareOn entered with it set.
        goingForward = false;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means muted, so beep, voice and announcements all turn off. Unchecking
                // turns voice and announcements on but leaves beep off, so the next onCreate still
                // shows the toggle unchecked.
                if(sound_btn.isChecked()){
                    App.setting.setBeep_enabled(false);
                    App.setting.setVoice_enabled(false);
                    App.setting.setAnnoucements_enabled(false);
                }else{
                    App.setting.setVoice_enabled(true);
                    App.setting.setAnnoucements_enabled(true);
                }
                daoSession.getSettingDao().update(App.setting);

            }
        };
        sound_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once every exercise is done, the start button asks before restarting instead of
                // starting.
                if(workout.getCompleted() || isWorkoutCompleted()) {
                    showRestartWorkoutDialog();
                }else{
                    startOrPauseWorkout();
                }
            }
        };
        startBtn.setOnClickListener(clickListener);


        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               fastForward();
            }
        };
        nextexercise_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewind();
            }
        };
        previousexercise_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause popup appears only while reps are running; the options dialog opens
                // either way and pauses again.
                if(!workout.getCompleted() && !isWorkoutCompleted() && workoutIsRunning) showPausePopup();
                showOptionsDialog();
            }
        };
        options_btn.setOnClickListener(clickListener);


        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts without confirmation, unlike the start button on a finished workout.
                restartWorkout();
            }
        };
        restartworkout_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit uses the same back handling, so an unfinished workout still asks for
                // confirmation.
                onBackPressed();
            }
        };
        exitworkout_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no popup type is open.
                currentpopuptype=-1;
                dialog_shareoptions.dismiss();
            }
        };
        closeshareoptions_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a Facebook access token, the login prompt comes first, and sharing then
                // continues from the login callback.
                if(AccessToken.getCurrentAccessToken()==null)loginToFacebookDialog.show();
                else shareOn("Facebook");
            }
        };
        share_fb_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOn("Other Apps");
            }
        };
        share_other_btn.setOnClickListener(clickListener);


        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the get-ready count-down. The timer is cancelled and dropped
                // and the flag cleared, so resumeWorkout goes straight to playback.
                if (getReadyCountDownTimer !=null) getReadyCountDownTimer.cancel();
                if (dialog_getready!=null)dialog_getready.dismiss();
                getReadyCountDownTimerWasRunning = false;
                if(getReadyCountDownTimer!=null) {
                    getReadyCountDownTimer.cancel();getReadyCountDownTimer=null;
                }
                resumeWorkout();
            }
        };
        getready_actionbutton.setOnClickListener(clickListener);

        dialog_getready.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back inside the dialog goes to onBackPressed. Returning true for every key keeps
                // the dialog from handling any key itself.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return true;

            }
        });
        dialog_getready.setCancelable(true);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the break. A Runnable already posted by the last tick returns early once
                // the timer field is null.
                if(dialog_break!=null)dialog_break.dismiss();
                breakCountDownTimerWasRunning = false;
                if(breakCountDownTimer!=null){
                    breakCountDownTimer.cancel();
                    breakCountDownTimer=null;
                }

                // Rebuilds the running total from stored counts up to and including the finished
                // exercise. Completed counts 10, 12 and 0, with the second exercise current, give
                // 22.
                int temp_completed = 0;
                int temp_break = 0;
                for(WorkoutExercise workoutExercise : workoutExercisesList){
                    temp_completed += workoutExercise.getCompleted();
                    temp_break += workoutExercise.getBreaklength();
                    if(workoutExercise == currentWorkoutExercise){
                        break;
                    }
                }
                workoutCountCompleted = temp_completed;
                total_stats_txv.setText(workoutCountCompleted + "/" + total_target);

                resumeWorkout();
            }
        };
        break_actionbutton.setOnClickListener(clickListener);

        dialog_break.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return true;
            }
        });
        dialog_break.setCancelable(true);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog_pause!=null)dialog_pause.dismiss();
                // Resuming from the pause dialog restarts whichever phase was interrupted.
                resumeWorkout();
            }
        };
        pause_actionbutton.setOnClickListener(clickListener);



        dialog_pause.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return true;
            }
        });
        dialog_pause.setCancelable(true);

        // The still image covers the video while paused, so tapping it starts or pauses.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrPauseWorkout();
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called for each touch event the video view reports; returning false leaves the
                // event unconsumed.
                startOrPauseWorkout();
                return false;
            }
        });


    }

    /**
     * Jumps to another exercise and does nothing if it is already selected. The chosen exercise
     * restarts at zero reps, and playback begins at once without a get-ready phase.
     */
    public void selectDifferentWorkoutExercise(int index, boolean startTimer){
        if(index != currentSelectedIndex) {
            startBtn.setVisibility(View.GONE);
            userJustChangedPosition =true;

            // Every exercise before the chosen one is counted at its full target, as if already done.
            workoutCountCompleted = countTheTargetOfAllTheExercisesBeforePosition(index);
            total_stats_txv.setText(workoutCountCompleted + "/" + total_target);

            moveToSelectedWorkoutExercise(index, true);
        }
    }

    /**
     * Moves one exercise ahead with the same bookkeeping as selectDifferentWorkoutExercise. The
     * next button is hidden on the last exercise; an index equal to the list size would open the
     * share dialog instead.
     */
    private void fastForward(){
        startBtn.setVisibility(View.GONE);
        userJustChangedPosition =true;
        workoutCountCompleted = countTheTargetOfAllTheExercisesBeforePosition(currentSelectedIndex + 1);
        total_stats_txv.setText(workoutCountCompleted + "/" + total_target);
        moveToSelectedWorkoutExercise(currentSelectedIndex + 1, true);
    }

    /**
     * Moves one exercise back; the previous button is hidden at index 0.
     */
    private void rewind() {
        startBtn.setVisibility(View.GONE);
        userJustChangedPosition =true;
        workoutCountCompleted = countTheTargetOfAllTheExercisesBeforePosition(currentSelectedIndex - 1);
        total_stats_txv.setText(workoutCountCompleted + "/" + total_target);
        moveToSelectedWorkoutExercise(currentSelectedIndex - 1, true);
    }
    /**
     * Sums the targets at positions 0 to index-1. For targets 10, 15 and 20, index 2 gives 25 and
     * index 0 gives 0. index must not exceed the list size.
     */
    private int countTheTargetOfAllTheExercisesBeforePosition(int index){
        int total =0;
        for(int x = 0; x< index; x++){
            total += workoutExercisesList.get(x).getTarget();
        }
        return total;
    }

    /**
     * Leaving the foreground pauses everything and saves the current exercise.
     */
    @Override
    protected void onPause() {
        super.onPause();

        pauseWorkout();
    }

    /**
     * Pauses and saves, then shuts down speech and releases the tone generator, so speak and
     * playTone must not run after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        isActive = false;

        pauseWorkout();

        if(textToSpeech !=null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        toneGenerator.release();

        startBtn.setOnClickListener(null);
        backbutton.setOnClickListener(null);
    }

    /**
     * Makes the exercise at index current. It updates the arrow buttons, the name and rep text,
     * the video and still frame, the clip length, progressBar1 and the strip's selection, and it
     * starts playback when startTimer is true. An index at or past the end of the list opens the
     * share dialog, and currentSelectedIndex is then left unchanged.
     */
    public void moveToSelectedWorkoutExercise(int index, boolean startTimer) {

        // Arrow visibility is set before the range check, so both arrows follow the requested
        // index even when it is past the end.
        if(index==0){
            previousexercise_btn.setVisibility(View.GONE);
        }else{
            previousexercise_btn.setVisibility(View.VISIBLE);
        }

        if(index==workoutExercisesList.size()-1){
            nextexercise_btn.setVisibility(View.GONE);
        }else{
            nextexercise_btn.setVisibility(View.VISIBLE);
        }


        if(index<workoutExercisesList.size()) {

            currentSelectedIndex = index;
            currentWorkoutExercise = workoutExercisesList.get(index);

            // A jump zeroes the new exercise's rep count once; normal advancement keeps the stored
            // counts.
            if(userJustChangedPosition ) {
                userJustChangedPosition = false;
                currentWorkoutExercise.setCompleted(0);
            }
            exercise_name_txv.setText(currentWorkoutExercise.getExercise().getName());
            current_stats_txv.setText(currentWorkoutExercise.getCompleted() + "/" + currentWorkoutExercise.getTarget());

            int videoid;
            if(App.setting.getGender().equals("female")){
                videoid = AppSpecificConstants.builtin_exercises_ids_f.get(currentWorkoutExercise.getExercise().getVideo_f());
            }else{
                videoid = AppSpecificConstants.builtin_exercises_ids_m.get(currentWorkoutExercise.getExercise().getVideo_m());
            }
            currentVideoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoid);
            videoView.setVideoURI(currentVideoURI);
            videoView.setMediaController(null);
            videoView.requestFocus();

            // isDown starts at the exercise's starting position every time an exercise loads.
            currentExerciseStartingPositionDown = currentWorkoutExercise.getExercise().getStartingposition()==1;
            isDown = currentExerciseStartingPositionDown;

            videoHandler = new Handler();

            // Each completion of the clip is one rep. While reps remain, the clip restarts at
            // once. A rep counts only if at least half a clip length has passed since the last
            // counted rep, so with a 2000 ms clip, a completion 900 ms after the previous count is
            // ignored. prevmillis starts at 0, so the first completion always counts.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (currentWorkoutExercise.getCompleted() < currentWorkoutExercise.getTarget()) {
                        startVideo();

                        difmillis = System.currentTimeMillis() - prevmillis;
                        if (difmillis >= currentVideoDuration/2){
                            increaseCounts();
                            prevmillis = System.currentTimeMillis();
                        }

                    }


                }
            });

            if(currentVideoURI!=null){
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(this, currentVideoURI);
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(100000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                // The duration metadata is a millisecond count stored as text.
                currentVideoDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }

            // Progress is measured in seconds of video: completed reps times this clip's length in
            // ms, divided by 1000. Four reps of a 2500 ms clip give 10.
            progressBar1.setProgress((currentWorkoutExercise.getCompleted() * (currentVideoDuration)/1000));

            workoutExerciseListAdapter.setSelected(currentSelectedIndex);
            workoutExerciseListAdapter.notifyDataSetChanged();

            // Playback starts from 0, since any stored stop position belongs to the previous clip.
            if (startTimer){
                videoStopPosition = 0;
                startAnimations();
            }
        }else{
            //IF FINISHED WORKOUT
            if(index>=workoutExercisesList.size()){
                showShareWorkoutPopup();
            }
        }
    }

    /**
     * Cancels the old up/down monitor before starting playback, so only one monitor polls at a
     * time.
     */
    private void startVideo() {
        if (videoCountDownTimer!=null) videoCountDownTimer.cancel();
        videoView.start();
        startUpDownMonitor();
    }

    /**
     * Polls every 50 ms for one clip length. Passing the midpoint while isDown still equals the
     * starting position flips it and, with voice on, queues "Down" or "Up" for the new state. A
     * position at or under 200 ms with isDown opposite the start flips it back silently. For
     * example, a start-down exercise with a 2000 ms clip says "Up" at 1000 ms and resets when the
     * next loop begins.
     */
    private void startUpDownMonitor() {

        videoCountDownTimer = new CountDownTimer(currentVideoDuration, 50) {
            public void onTick(long millisUntilFinished) {
                if ((videoView.getCurrentPosition() >= (currentVideoDuration/2)) && isDown == currentExerciseStartingPositionDown){
                    isDown = !isDown;
                    //UP OR DOWN ANNOUNCEMENT
                    if(App.setting.getVoice_enabled()) speak(isDown?DOWN_TEXT:UP_TEXT,TextToSpeech.QUEUE_ADD);
                }else if ((videoView.getCurrentPosition() <= 200) && isDown  == !currentExerciseStartingPositionDown){
                    isDown = !isDown;
                }
            }
            // After it ends, the next startVideo from the completion listener creates a new
            // monitor.
            public void onFinish() {
                if(videoCountDownTimer!=null) videoCountDownTimer.cancel();
            }
        };
        videoCountDownTimer.start();

    }

    /**
     * Records one rep: it increments the exercise count and the running total, refreshes both
     * texts and bars, and beeps and speaks the count when enabled. When the exercise reaches its
     * target, it saves the exercise and advances currentSelectedIndex. The workout counts as
     * finished when the running total reaches total_target; otherwise a break or the next exercise
     * follows.
     */
    private void increaseCounts(){
        currentExerciseCompleted = currentWorkoutExercise.getCompleted();
        currentExerciseCompleted++;
        currentWorkoutExercise.setCompleted(currentExerciseCompleted);
        current_stats_txv.setText(currentWorkoutExercise.getCompleted() + "/" + currentWorkoutExercise.getTarget());
        workoutCountCompleted++;
        total_stats_txv.setText(workoutCountCompleted + "/" + total_target);
        progressBar1.setProgress((currentWorkoutExercise.getCompleted() * (currentVideoDuration)/1000));
        progressBar2.setProgress(workoutCountCompleted);

        if(App.setting.getBeep_enabled()) playTone();
        // QUEUE_FLUSH drops any speech still playing, so the count is heard at once.
        if (App.setting.getVoice_enabled()) speak(String.valueOf(currentExerciseCompleted),TextToSpeech.QUEUE_FLUSH);

        if(currentExerciseCompleted == currentWorkoutExercise.getTarget()) {
            workoutCounterWasRunning = false;

            saveTimesInDB();

            currentSelectedIndex++;
            // The finish test uses the running total, so jumps that credit earlier targets count
            // toward it.
            if(workoutCountCompleted >= total_target){
                workout.setCompleted(true);
                workout.update();
                workoutExerciseListAdapter.notifyDataSetChanged();

                if(workout.getFromchallenge()){
                    // A challenge moves to its next day, and its current date is set through
                    // Helper from today at zero time with an offset of 1.
                    challenge.setDaynumber(challenge.getDaynumber()+1);
                    challenge.setCurrentdate(Helper.getPreviousOrNextNDayDate(Helper.getDateWithZeroTime(new Date()), 1));
                    challenge.update();
                }

                showShareWorkoutPopup();
                if(App.setting.getAnnoucements_enabled()){
                    speak(WORKOUTCOMPLETED_TEXT,TextToSpeech.QUEUE_FLUSH);
                }
                // In the completed-workouts setting, null counts as 0.
                App.setting.setCompletedworkouts(App.setting.getCompletedworkouts() != null ? App.setting.getCompletedworkouts() + 1 : 1);
                App.getDaoSession().getSettingDao().update(App.setting);

                Bundle params = new Bundle();
                params.putString("action","Workout Completed");
                // Logs a "ga_event" with the action "Workout Completed" to Firebase Analytics.
                App.mFirebaseAnalytics.logEvent("ga_event", params);

            }else{
                // A break length of zero loads the next exercise at once and keeps playing.
                if(currentWorkoutExercise.getBreaklength() > 0){
                    startBreakCountDownTimer();
                }else{
                    moveToSelectedWorkoutExercise(currentSelectedIndex, true);
                }
            }
        }
    }

    /**
     * Timestamps in ms for the half-clip guard in the completion listener; prevmillis holds the
     * time of the last counted rep.
     */
    long prevmillis = 0, difmillis = 0;

    /**
     * Pauses and shows the combined share and options dialog. The title becomes visible only when
     * every exercise is done; showOptionsDialog sets its text.
     */
    private void showShareWorkoutPopup(){
        pauseWorkout();
        if(isWorkoutCompleted()){
            shareoptions_title_txv.setVisibility(View.VISIBLE);
        }
        if(dialog_shareoptions!=null) {
            dialog_shareoptions.show();
        }
        workoutIsRunning = false;
    }

    /**
     * Pauses and shows the pause dialog, whose button resumes the workout.
     */
    private void showPausePopup(){
        pauseWorkout();
        if(dialog_pause!=null) {
            dialog_pause.show();
        }
    }

    /**
     * Back does nothing while the exit confirmation is showing. A finished workout has its counts
     * zeroed and leaves at once. An unfinished one pauses and asks first: Exit leaves with the
     * same zeroing, and Cancel stays paused.
     */
    @Override
    public void onBackPressed() {
        if(backpressedDialog==null || !backpressedDialog.isShowing()) {
            if (workout.getCompleted() || isWorkoutCompleted()) {
                resetWorkout();
                this.goingBack = true;
                this.goingForward = false;
                super.onBackPressed();
            } else {
                pauseWorkout();
                backpressedDialog = Dialogs.alertDialog2(this, "Exit Workout", "Are you sure you want to exit this workout?", "Exit", "Cancel");

                View.OnClickListener positiveClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (backpressedDialog != null) backpressedDialog.dismiss();
                        resetWorkout();
                        goingBack = true;
                        goingForward = false;
                        backpressedDialog.dismiss();
                        PerformWorkoutActivity.super.onBackPressed();
                    }
                };

                View.OnClickListener negativeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (backpressedDialog != null) backpressedDialog.dismiss();
                    }
                };

                Dialogs.setPositiveClickListerner(backpressedDialog, positiveClickListener);
                Dialogs.setNegativeClickListerner(backpressedDialog, negativeClickListener);
                backpressedDialog.show();
            }
        }
    }

    /**
     * Zeroes every exercise's completed count and writes each row; the workout's completed flag is
     * cleared on the object.
     */
    private void resetWorkout(){
        workout.setCompleted(false);
        for (WorkoutExercise workoutExercise: workoutExercisesList) {
            workoutExercise.setCompleted(0);
            workoutExercise.update();
        }
    }

    /**
     * The confirmation used by the start button once the workout is finished. Restart closes both
     * dialogs and reloads the activity through restartWorkout.
     */
    private void showRestartWorkoutDialog(){
        restartWorkoutDialog = Dialogs.alertDialog2(this, "Restart Workout","Do you want to restart this workout?", "Restart", "Cancel");
        View.OnClickListener positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(restartWorkoutDialog!=null)restartWorkoutDialog.dismiss();
                if(dialog_shareoptions!=null)dialog_shareoptions.dismiss();
                restartWorkout();
            }
        };

        View.OnClickListener negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(restartWorkoutDialog!=null)restartWorkoutDialog.dismiss();
            }
        };

        Dialogs.setPositiveClickListerner(restartWorkoutDialog, positiveClickListener);
        Dialogs.setNegativeClickListerner(restartWorkoutDialog, negativeClickListener);
        restartWorkoutDialog.show();
    }

    /**
     * True when every exercise's completed count is at least its target; an empty list gives true.
     */
    private boolean isWorkoutCompleted() {
        for (WorkoutExercise workoutExercise: workoutExercisesList) {
            if(workoutExercise.getCompleted() < workoutExercise.getTarget()){
                return false;
            }
        }
        return true;
    }

    /**
     * The options and share views are one dialog. The title reads "WORKOUT COMPLETED" only when
     * the workout is finished and is blank otherwise.
     */
    private void showOptionsDialog(){
        currentpopuptype=SHAREOPTIONS_POPUP;
        shareoptions_title_txv.setText("");
        if(workout.getCompleted() || isWorkoutCompleted()) {
            shareoptions_title_txv.setText("WORKOUT COMPLETED");
        }
        showShareWorkoutPopup();
    }

    /**
     * Clears progress and timing fields on the workout's exercises, writes them and the workout,
     * then replaces this activity with a new one built from the same intent. Calling finish()
     * before startActivity, with no animation, makes the swap look like an in-place reset.
     */
    private void restartWorkout() {
        for (WorkoutExercise workoutExercise : workout.getWorkoutExerciseList() ) {
            workoutExercise.setCompleted(0);
            workoutExercise.setChronotimeelapsed(0L);
            workoutExercise.setDuration("00:00:00");
            workoutExerciseDao.update(workoutExercise);
        }
        workout.setStarted(false);
        workout.setCompleted(false);
        workout.setHaschanged(true);
        workout.setChronotimeelapsed(0L);
        workout.setDuration("00:00:00");
        workoutDao.update(workout);

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    /**
     * Hands sharing to ShareActivity with the workout id and the chosen target name, "Facebook" or
     * "Other Apps".
     */
    private void shareOn(String appname) {
        goingForward = true;
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("workoutid", workoutid);
        intent.putExtra("sharingappname", appname);
        startActivity(intent);
    }

    @Override
    public void onHorizontalScrollChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * API 21 and later use the overload that takes a Bundle and an utterance id, both null here;
     * older versions use the HashMap form. textToSpeech is created in onResume and may not have
     * finished initialising on the first calls.
     */
    private void speak(String words, int queue){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(words, queue, null, null);
        } else {
            textToSpeech.speak(words, queue, null);
        }
    }

    /**
     * A 150 ms pip from the generator created in onCreate.
     */
    private void playTone(){
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
    }

}
