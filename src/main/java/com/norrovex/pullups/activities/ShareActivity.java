/*
 * Shows a finished workout as a card that the user can share. onCreate loads the workout named by
 * the intent's id, lists its exercises in a horizontal list and totals their targets and completed
 * counts. It also asks BitlyUtility to shorten the app URL, and the result comes back in
 * onSuccess, which fills the editable share text. selectHorizontalListItem puts a video frame of
 * the chosen exercise in the large square image. The share button, wired in onResume and cleared
 * in onPause, leads through snapScreenShot (after any storage permission request), which renders
 * the snapshot area to a bitmap and a file and then calls shareOn to send it to Facebook or to a
 * system chooser.
 */
package com.norrovex.pullups.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.HorizontalWorkoutExerciseListAdapter;
import com.norrovex.pullups.customviews.HorizontalListView;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.helpers.bitly.BitlyCallback;
import com.norrovex.pullups.helpers.bitly.BitlyUtility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import freemarker.template.utility.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends ParentActivity implements BitlyCallback{

    protected Toolbar toolbar;
    private ShareDialog shareDialog;
    private View.OnClickListener clickListener;
    private CallbackManager callbackManager;
    private WorkoutExercise currentWorkoutExercise;

    /**
     * App name from the intent; it sets the toolbar title and picks the share route in shareOn.
     */
    private String sharingappname;

    private DaoSession daoSession;
    private Workout workout;
    private WorkoutDao workoutDao;
    private MediaMetadataRetriever mediaMetadataRetriever;

    private LinearLayout areatosnap;
    private EditText share_et;
    private TextView toolbar_title;
    private TextView exercise_name_txv;
    private TextView repscompleted_label;
    private ImageButton menubutton;
    private ImageButton backbutton;
    private ImageView bigimage ;
    private ImageView screenshot ;
    private Button sharebtn;

    private List<WorkoutExercise> workoutExercisesList;
    private HorizontalWorkoutExerciseListAdapter workoutExerciseListAdapter;
    private HorizontalListView horizontalListView;
    private WorkoutExerciseDao workoutExerciseDao;
    private Activity thisactivity;
    /**
     * Sums over every exercise of the workout, computed once in onCreate.
     */
    private int total_target = 0;
    private int total_completed = 0;
    private int total_remaining = 0;
    /**
     * Index of the exercise shown in the large image and marked selected in the adapter.
     */
    private int currentposition = 0;
    private File imageFile;

    /**
     * File written by the latest capture; shareOnOtherApps reads it, so a capture must run first.
     */
    private File finalimagefile;

    /**
     * Latest captured snapshot; shareOnFacebook sends this bitmap, not the file.
     */
    private Bitmap imagebitmap;
    private boolean firstLaunch = true;
    private long workoutid;
    private boolean isOnExternalStorage = false;
    private TextView total_completed_txv;

    /**
     * Starts as the long app URL from resources and is replaced by the shortened one in onSuccess.
     */
    private String short_appurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisactivity = this;
        setContentView(R.layout.activity_share);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0,0);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Helper.getColor(this,R.color.dark_gray));
        menubutton = (ImageButton) findViewById(R.id.menu_button);
        menubutton.setVisibility(View.GONE);
        backbutton = (ImageButton) findViewById(R.id.back_button);
        backbutton.setVisibility(View.VISIBLE);

        bigimage = (ImageView) findViewById(R.id.bigimage);
        repscompleted_label = (TextView) findViewById(R.id.repscompleted_label);
        // The label comes from the exercise type: a type of "pullup" gives "Pullup" plus "s
        // Completed:".
        repscompleted_label.setText(StringUtil.capitalize(AppSpecificConstants.exerciseType)+ "s Completed:");

        //Width and Height must be same
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bigimage.getLayoutParams();
        // Both sides take the screen width, so a 1080 px wide screen gives a 1080 x 1080 image.
        lp.width = App.screenSize.x;
        lp.height = App.screenSize.x ;
        bigimage.setLayoutParams(lp);

        screenshot = (ImageView) findViewById(R.id.screenshot);
        areatosnap = (LinearLayout) findViewById(R.id.areatosnap);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
        total_completed_txv = (TextView) findViewById(R.id.total_completed_txv);
        share_et = (EditText) findViewById(R.id.share_text);

        sharebtn = (Button) findViewById(R.id.sharebtn);

        short_appurl = this.getResources().getString(R.string.app_url);

        daoSession = App.getDaoSession();
        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();

        Intent intent = getIntent();
        // -1 stands for a missing extra; only a real id loads the workout and fills the list.
        workoutid = intent.getLongExtra("workoutid", -1L);
        sharingappname = intent.getStringExtra("sharingappname");

        if (workoutid != -1L) {
            workout = workoutDao.load(workoutid);
            toolbar_title.setText("Share On " + sharingappname);

            workoutExercisesList = new ArrayList<>();

            workoutExercisesList.addAll(workout.getWorkoutExerciseList());

            workoutExerciseListAdapter = new HorizontalWorkoutExerciseListAdapter(this, workoutExercisesList);
            workoutExerciseListAdapter.setInSharingMode(true);
            horizontalListView.setAdapter(workoutExerciseListAdapter);

            // Example: targets 10 and 15 with 8 and 20 completed give total_target 25 and
            // total_completed 28. Since 28 > 25, total_remaining stays 0, and the label reads
            // "28/25".
            for (WorkoutExercise workoutExercise : workoutExercisesList) {
                total_target += workoutExercise.getTarget();
                total_completed += workoutExercise.getCompleted();
            }
            total_remaining = 0;
            if (total_completed <= total_target){
                total_remaining = total_target - total_completed ;
            }
            total_completed_txv.setText(String.valueOf(total_completed) + "/" + String.valueOf(total_target));
            // Until the shortened URL arrives in onSuccess, the share text field stays as laid
            // out.
            shortentURL(short_appurl);
        }

        // The first exercise is shown and selected by default.
        selectHorizontalListItem(0);

    }

    private void snapScreenShot(final String sharingappname) {
        // Posting runs the capture later on the UI thread's queue rather than inside the click
        // handler.
        screenshot.post(new Runnable() {
            public void run() {
                // Kept in the field because shareOnFacebook shares this bitmap.
                imagebitmap = Helper.loadBitmapFromView(areatosnap);
                screenshot.setImageBitmap(imagebitmap);

                // External storage is tried first and internal storage is the fallback.
                // isOnExternalStorage then decides how shareOnOtherApps builds the URI. Each
                // capture chooses its file anew.
                finalimagefile = null;
                if (Helper.isExternalStorageAvailable() && Helper.isExternalStorageWriteable()) {
                    finalimagefile = Helper.getOutputMediaFile(1, "externalStorage", true);
                }
                if (finalimagefile == null && Helper.isInternalStorageAvailable()) {
                    isOnExternalStorage = false;
                    finalimagefile = Helper.getOutputMediaFile(1, "internalStorage", true);
                }else {
                    isOnExternalStorage = true;
                }
                // The bitmap is written before shareOn, so shareOnOtherApps finds a file with the
                // image; with no usable file, only the error dialog appears.
                if (finalimagefile != null && finalimagefile.exists()) {
                    Helper.saveBitmapToFile(imagebitmap, finalimagefile);
                    shareOn(sharingappname);
                } else {
                    final Dialog dialog = Dialogs.alertDialog(thisactivity, "Error", "Storage Unavailable");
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
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached on each resume and detached in onPause, so taps act only while
        // the activity is in the foreground.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the storage permission is granted at runtime. Without it, the storage
                // request is sent, and the capture continues in onRequestPermissionsResult. Older
                // versions go straight to the capture.
                if (!Helper.hasStoragePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.hasStoragePermission()) {
                        ActivityCompat.requestPermissions(thisactivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, App.PERMISSIONS_REQUEST_STORAGE);
                    }
                } else {
                    snapScreenShot(sharingappname);
                }
            }
        };
        sharebtn.setOnClickListener(clickListener);

        // The same field is reused for the back button's listener, which just runs the normal back
        // behaviour.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharebtn.setOnClickListener(null);
        backbutton.setOnClickListener(null);
    }

    private void shortentURL(String longurl){
        // This activity is passed as the BitlyCallback, which is how the shortened URL reaches
        // onSuccess.
        BitlyUtility bitlyUtility = new BitlyUtility(longurl,this);
        bitlyUtility.getBitlyURL();
    }

    @Override
    public void onSuccess(String url) {
        short_appurl = url;
        String sharetext = "I just completed " + total_completed + " " + getResources().getString(R.string.app_exercise_type) + "s on " + getResources().getString(R.string.companyname) + " " + getResources().getString(R.string.app_name) + "\n " +  short_appurl;
        share_et.setText(sharetext);
        // Moves the cursor to the end of the text so the user can keep typing after the URL.
        share_et.setSelection(share_et.getText().length());
    }

    private void shareOn(String sharingappname) {
        Bundle params = new Bundle();
        params.putString("action", "Share App");
        // An analytics event is logged on every share attempt, before the route is chosen.
        App.mFirebaseAnalytics.logEvent("ga_event", params);
        // "Other Apps" uses the system chooser; "Facebook" and any other name go to Facebook.
        switch (sharingappname) {
            case "Facebook":
                shareOnFacebook();
                break;
            case "Other Apps":
                shareOnOtherApps();
                break;
            default:
                shareOnFacebook();
        }

    }

    public void selectHorizontalListItem(int position) {
        currentposition = position;
        // A position past the end only updates currentposition; the image and selection stay
        // unchanged.
        if (position < workoutExercisesList.size()) {
            currentWorkoutExercise = workoutExercisesList.get(position);

            int videoid = -1;
            // The gender setting chooses between the female and male maps, which turn the
            // exercise's video name into a resource id.
            if (App.setting.getGender().equals("female")) {
                videoid = AppSpecificConstants.builtin_exercises_ids_f.get(currentWorkoutExercise.getExercise().getVideo_f());
            }else {
                videoid = AppSpecificConstants.builtin_exercises_ids_m.get(currentWorkoutExercise.getExercise().getVideo_m());
            }
            // An android.resource URI points at that packaged video resource, which the retriever
            // then opens.
            String videopath = "android.resource://" + activity.getPackageName() + "/" + videoid;
            Uri videoURI = Uri.parse(videopath);

            if (videoURI != null) {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(this, videoURI);
                // The time is in microseconds, so 100000 is 0.1 s: the nearest sync frame at or
                // before it.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                bigimage.setImageBitmap(bitmap);
                // The retriever is released right after the one frame is taken.
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }

            // The adapter is told which item is selected and redrawn so the highlight moves.
            workoutExerciseListAdapter.setSelected(currentposition);
            workoutExerciseListAdapter.notifyDataSetChanged();

        }

    }

    private void shareOnFacebook() {


        // A new callback manager is made for each share, and onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });


        // The dialog is shown only if it can handle photo content; otherwise the share does
        // nothing.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(imagebitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();


            shareDialog.show(this, content);

        }

    }

    private void shareByEmail() {
        // The message/rfc822 type steers the chooser toward email apps; the mail carries only the
        // text, without the image.
        String mimeType = "message/rfc822";
        String text = share_et.getText().toString().trim();
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType(mimeType);
        mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Workout Completed");
        mail.putExtra(Intent.EXTRA_TEXT, text);
        Intent mailer = Intent.createChooser(mail, null);
        startActivity(mailer);
    }


    private void shareOnOtherApps() {
        if (finalimagefile.exists()) {

            Uri uri = null;
            // A file URI is used for external storage and a FileProvider content URI for internal
            // storage.
            if (isOnExternalStorage) {
                uri = Uri.fromFile(finalimagefile);
            } else {
                uri = FileProvider.getUriForFile(this, "com.norrovex.abs.activities.ShareActivity", finalimagefile);
            }

            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("image/png");
            shareintent.putExtra(Intent.EXTRA_STREAM, uri);
            shareintent.putExtra(Intent.EXTRA_TEXT, share_et.getText().toString().trim());
            // The read grant lets the receiving app open the content URI built for the internal
            // file.
            shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareintent, "Share with "));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook callback manager so the share dialog's outcome
        // reaches the callback registered in shareOnFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The storage request sent in onResume. An empty grantResults means the request was
            // interrupted, and nothing is captured.
            case App.PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    snapScreenShot(sharingappname);

                }
                return;
            }
            default:
                // Do nothing
        }
    }
}
