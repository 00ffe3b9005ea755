/*
 * Shows the launch screen, fills the local database with built-in exercises, workouts and
 * challenges on a first run or migrates them after an upgrade, and then opens the home screen.
 * onCreate picks the path: an empty exercise table starts a chain of background tasks (exercises,
 * then workouts, then challenges), each started from the previous task's onPostExecute. An older
 * stored version code instead rewrites media names in place and rebuilds the built-in workouts.
 * Separately, a one-second Handler delay either shows a gender dialog, whose save button stores
 * the choice and opens Home, or opens Home directly. The tasks share the DAOs and the loading
 * overlay held in fields.
 */
package com.norrovex.pullups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.AppLinks;

import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.ParentActivity;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.ChallengeDao;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.SettingDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Constants;
import com.norrovex.pullups.helpers.Helper;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.text.WordUtils;

public class AppFirstScreenActivity extends ParentActivity {
    private TextView error_txv;
    private boolean activityIsActive;
    /**
     * Kept so the background challenge task can pass this screen as the Context for
     * LocalBroadcastManager.
     */
    private Activity thisactivity;
    private LinearLayout loading_shield;
    /**
     * Sum of the first five built-in challenge lengths, computed in onCreate and used as the
     * progress bar's maximum.
     */
    public int max = 0;
    /**
     * Progress bar value, applied once in onCreate from this starting value of 0.
     */
    public int daysloaded = 0;
    private ProgressBar progressBar;
    private TextView progressText;
    private DaoSession daoSession;
    private ExerciseDao exerciseDao;
    private WorkoutDao workoutDao;
    private WorkoutExerciseDao workoutExerciseDao;
    private SettingDao settingDao;
    private ChallengeDao challengeDao;
    private Button remindmelater;
    private CallbackManager callbackManager;
    private boolean finishedLoading;
    private Dialog selectgender_dialog;
    private Button male_btn;
    private Button female_btn;
    private Button savegender_btn;
    /**
     * Set once in onCreate from the stored setting; it decides whether onResume wires the dialog
     * buttons and what onPause tears down.
     */
    private boolean genderIsAvailable;
    /**
     * Holds the single delayed action posted in onCreate; onDestroy clears it, so it must be
     * assigned on both branches before onDestroy can run.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisactivity = this;

        //FB SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The callback manager receives results forwarded from onActivityResult; the inbound
        // intent is also handed to AppLinks to read any target URL it carries.
        callbackManager = CallbackManager.Factory.create();
        AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        activityIsActive = true;
        finishedLoading = false;

        //ONLY PHONES, NEVER TABLETS
        if (!Helper.isTablet()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Inflate the UI
        setContentView(R.layout.activity_firstscreen);
        error_txv = (TextView) findViewById(R.id.error_txv);
        remindmelater = (Button) findViewById(R.id.remindmelater);

        //Loading circle
        loading_shield = (LinearLayout) findViewById(R.id.loading_shield);

        //Select gender dialog
        selectgender_dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        selectgender_dialog.setContentView(R.layout.dialog_select_gender);
        // Not cancelable, so back or an outside tap cannot close it; the only way out is the save
        // button, which leads to Home.
        selectgender_dialog.setCancelable(false);
        male_btn = (Button) selectgender_dialog.findViewById(R.id.male);
        female_btn = (Button) selectgender_dialog.findViewById(R.id.female);
        savegender_btn = (Button) selectgender_dialog.findViewById(R.id.save);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progressText);

        // get the app's session
        daoSession = App.getDaoSession();

        //DAOs
        settingDao = daoSession.getSettingDao();
        exerciseDao = daoSession.getExerciseDao();
        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao=daoSession.getWorkoutExerciseDao();
        challengeDao = daoSession.getChallengeDao();

        //Check if a gender is set
        if (App.setting.getGender() == null || App.setting.getGender().isEmpty()) {
            // A null or empty stored gender means the user must pick one before Home opens.
            genderIsAvailable = false;
            // Both the dialog and the jump to Home wait one second after creation, unless the
            // screen is destroyed first.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(selectgender_dialog != null) {
                        //Show the dialog
                        selectgender_dialog.show();
                    }
                }
            }, 1000);
        } else {
            genderIsAvailable = true;
            //Open Home
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startHomeActivity();
                }
            }, 1000);
        }

        // Only the first five entries of builtin_challenges_length are summed, so the array needs
        // at least five; lengths 30, 30, 60, 90 and 365 would give a maximum of 575.
        for (int l = 0; l < 5; l++) {
            max += AppSpecificConstants.builtin_challenges_length[l];
        }
        progressBar.setMax(max);
        progressBar.setProgress(daysloaded);

        // An empty exercise table marks a first run, and seeding runs in the background. Otherwise
        // the existing rows are migrated according to the version code stored before the upgrade.
        if (exerciseDao.count() == 0) {
            CreateBuiltinExercises createBuiltinExercises = new CreateBuiltinExercises();
            createBuiltinExercises.execute();
        }else {
            //Reassign the exercise videos and challenge images for older versions
            if(App.oldVersionCode < AppSpecificConstants.version_where_we_reassigned_videosids1) {
                // Rows in Id order are matched by position to builtin_exercises. The user's own
                // exercises come after the built-in ones and have no entry, so they are left as
                // they are.
                List<Exercise> exercisestofix = exerciseDao.queryBuilder().orderAsc(ExerciseDao.Properties.Id).list();
                for(int e = 0; e < exercisestofix.size() && e < AppSpecificConstants.builtin_exercises.length; e++) {
                    Exercise exercisetofix = exercisestofix.get(e);
                    // Video names are the entry's third column with a suffix, so a base name of
                    // plank gives plank_m and plank_f; each row is written back with update.
                    exercisetofix.setVideo_m(AppSpecificConstants.builtin_exercises[e][2] + "_m");
                    exercisetofix.setVideo_f(AppSpecificConstants.builtin_exercises[e][2] + "_f");
                    exerciseDao.update(exercisetofix);
                }
                // Challenges are matched by Id order to builtin_challenges_images in the same way,
                // but this loop is bounded only by the number of stored rows.
                List<Challenge> challengestofix = challengeDao.queryBuilder().orderAsc(ChallengeDao.Properties.Id).list();
                for(int c = 0; c < challengestofix.size(); c++) {
                    Challenge challengetofix = challengestofix.get(c);
                    challengetofix.setImage_m(AppSpecificConstants.builtin_challenges_images[c] + "_m");
                    challengetofix.setImage_f(AppSpecificConstants.builtin_challenges_images[c] + "_f");
                    challengeDao.update(challengetofix);
                }
            }
            // This check is separate from the one above, so an upgrade from a low enough version
            // runs both the media fix and the workout rebuild.
            if(App.oldVersionCode < AppSpecificConstants.version_where_we_redesignedworkouts1) {
                recreateBuiltinWorkouts();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager so the SDK sees the results of
        // activities it launched.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // A screen left within its first second shows no dialog and opens no Home.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached on each resume because onPause removes the save listener;
        // attaching them here restores it after the screen returns.
        if(!genderIsAvailable) {
            male_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The two buttons act as a radio pair: selecting one clears the other, and the
                    // save button appears only once a choice exists.
                    male_btn.setSelected(true);
                    female_btn.setSelected(false);
                    savegender_btn.setVisibility(View.VISIBLE);
                }
            } );

            female_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    male_btn.setSelected(false);
                    female_btn.setSelected(true);
                    savegender_btn.setVisibility(View.VISIBLE);
                }
            } );

            savegender_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The save button becomes visible only after one of the two buttons was
                    // pressed, so not-male here means female was chosen.
                    if(male_btn.isSelected()) App.setting.setGender("male");
                    else App.setting.setGender("female");

                    // Persists the shared App.setting object before leaving, so the next launch
                    // takes the genderIsAvailable path and skips the dialog.
                    settingDao.update(App.setting);

                    //Hide the dialog
                    selectgender_dialog.dismiss();

                    //Open Home
                    startHomeActivity();
                }
            } );

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume for the gender case; otherwise it stops Facebook app-event tracking for
        // this screen, marks it inactive and clears the remind-me-later listener.
        if(!genderIsAvailable) {
            savegender_btn.setOnClickListener( null);
        }else {
            AppEventsLogger.deactivateApp(this);
            activityIsActive = false;
            remindmelater.setOnClickListener(null);
        }
    }

    /**
     * Reached from the one-second delay or the gender save button. CLEAR_TOP closes activities
     * above an existing Home instance, and finish removes this screen so back cannot return to it;
     * it also clears App.isFirstLoad.
     */
    public void startHomeActivity() {
        //Start the next activity
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        //Close this
        finish();
        App.isFirstLoad = false;
        //Hide the loading circle
        loading_shield.setVisibility(View.GONE);
    }

    /**
     * Runs on the calling thread. It deletes every workout that is neither custom nor from a
     * challenge, removing its WorkoutExercise rows before the workout itself, then starts the
     * background rebuild with false so challenges are left untouched.
     */
    protected void recreateBuiltinWorkouts() {
        //Delete the builtin workouts with their exercises, then recreate them
        List<Workout> builtinWorkoutsFromLocalDB = workoutDao.queryBuilder().where(
                WorkoutDao.Properties.Custom.eq( false) , WorkoutDao.Properties.Fromchallenge.eq( false)
        ).build().list();
        for(Workout builtinWorkoutToDelete : builtinWorkoutsFromLocalDB){
            List<WorkoutExercise> workoutexercises = builtinWorkoutToDelete.getWorkoutExerciseList();
            for(WorkoutExercise workoutexercise : workoutexercises){
                workoutexercise.delete();
            }
            builtinWorkoutToDelete.delete();
        }
        CreateBuiltinWorkouts createBuiltinWorkouts = new CreateBuiltinWorkouts();
        createBuiltinWorkouts.execute(false);
    }

    /**
     * Inserts one Exercise row per builtin_exercises entry, reading fixed columns by index: 0 id,
     * 1 name stem, 2 video base name, 3 starting position, 4 description, 5 intensity, 6 tempo, 7
     * target muscle, 8 speed. Numeric columns go through parseInt or parseFloat, which throw
     * NumberFormatException on non-numeric text.
     */
    class CreateBuiltinExercises extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            for (int i = 0; i < AppSpecificConstants.builtin_exercises.length; i++) {
                //Create the exercise
                Exercise exercise = new Exercise();
                exercise.setBuiltin(true);
                exercise.setUnlocked(true);
                exercise.setExerciseid(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][0]));
                // WordUtils.capitalize upper-cases the first letter of each space-separated word,
                // so a stem of wide grip becomes Wide Grip followed by the capitalized plural
                // word.
                exercise.setName(WordUtils.capitalize(AppSpecificConstants.builtin_exercises[i][1]+" "+AppSpecificConstants.exerciseTypePlural));
                exercise.setVideo_m(AppSpecificConstants.builtin_exercises[i][2] + "_m");
                exercise.setVideo_f(AppSpecificConstants.builtin_exercises[i][2] + "_f");
                exercise.setStartingposition(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][3]));
                exercise.setDescription(AppSpecificConstants.builtin_exercises[i][4]);
                exercise.setIntensity(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][5]));
                exercise.setTempo(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][6]));
                exercise.setTargetmuscle(AppSpecificConstants.builtin_exercises[i][7]);
                exercise.setSpeed(Float.parseFloat(AppSpecificConstants.builtin_exercises[i][8]));
                exercise.setFavorite(false);
                exercise.setCurrentbest(0);
                // Every seeded row gets today's date with the time part zeroed.
                exercise.setDate(Helper.getDateWithZeroTime(new Date()));
                //SAVE IT ON DB
                exerciseDao.insert(exercise);
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            //Now create the builtin workouts
            CreateBuiltinWorkouts createBuiltinWorkouts = new CreateBuiltinWorkouts();
            // Passes true because this is the first-run chain: workouts draw their sets from the
            // exercises just inserted, and challenges must follow them.
            createBuiltinWorkouts.execute(true);
        }

    }

    /**
     * Points workout exercises whose exercise id appears in oldUnwantedExercises at the exercise
     * stored under key 2, then deletes the unwanted rows by key. It then inserts exercises from
     * builtin_exercises for as many indices as builtin_newexercises has entries; these new rows
     * get no video names. When done it hides the loading overlay.
     */
    class ImproveBuiltinExercises extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {

            //Ex1 - Replace the "UNWANTED" exercises in workouts with exercise ID 2
            List<WorkoutExercise> everyWorkoutExercises = new ArrayList<WorkoutExercise>();
            // Row key 2 is the replacement target for every matching workout exercise.
            Exercise exercise = exerciseDao.load(2L);
            for(WorkoutExercise workoutExercise : everyWorkoutExercises) {
                if(ArrayUtils.contains(AppSpecificConstants.oldUnwantedExercises,workoutExercise.getExercise().getExerciseid())) {
                    workoutExercise.setExercise(exercise);
                }
            }

            //Ex2 - Delete EXERCISES in DB
            for(int unwantedExerciseId : AppSpecificConstants.oldUnwantedExercises) {
                // Each unwanted id is used directly as the row key to load and delete.
                Exercise exerciseToDelete = exerciseDao.load((long) unwantedExerciseId);
                exerciseDao.delete(exerciseToDelete);
            }

            for (int i = 0; i < AppSpecificConstants.builtin_newexercises.length; i++) {
                //Create the exercise
                Exercise exercise1 = new Exercise();
                exercise1.setBuiltin(true);
                exercise1.setUnlocked(true);
                exercise1.setExerciseid(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][0]));
                exercise1.setName(WordUtils.capitalize(AppSpecificConstants.builtin_exercises[i][1]+" "+AppSpecificConstants.exerciseTypePlural));
                exercise1.setStartingposition(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][3]));
                exercise1.setDescription(AppSpecificConstants.builtin_exercises[i][4]);
                exercise1.setIntensity(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][5]));
                exercise1.setTempo(Integer.parseInt(AppSpecificConstants.builtin_exercises[i][6]));
                exercise1.setTargetmuscle(AppSpecificConstants.builtin_exercises[i][7]);
                exercise1.setSpeed(Float.parseFloat(AppSpecificConstants.builtin_exercises[i][8]));
                exercise1.setFavorite(false);
                exercise1.setCurrentbest(0);
                exercise1.setDate(Helper.getDateWithZeroTime(new Date()));
                //SAVE IT ON DB
                exerciseDao.insert(exercise1);
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            //Hide the loading circle
            loading_shield.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {

        }

    }

    /**
     * Builds every built-in workout and its sets on a background thread. It must be executed with
     * exactly one Boolean: true on a first run so challenge creation follows, false when only
     * rebuilding workouts after an upgrade.
     */
    class CreateBuiltinWorkouts extends AsyncTask<Boolean, Integer, String> {
        private boolean createChallengesToo;

        @Override
        protected String doInBackground(Boolean... params) {
            // Stored in a field so onPostExecute, which runs on the main thread after this method
            // returns, can read it.
            createChallengesToo = params[0];

            Date builtinWorkoutDate = Helper.getDateWithZeroTime(new Date());
            //Loop through the workouts! Then start inserting exercises into it and inset the workout to DB
            for(int a = AppSpecificConstants.builtin_workouts_names.length - 1; a >= 0; a--) {
                //Workout
                Workout workout = new Workout();
                // Indices run from the last name to the first, so the first names are inserted
                // last. Workouts at indices 0 to 5 are always unlocked, and the rest follow the
                // stored unlocked setting.
                if(a<6) workout.setUnlocked(true);
                else workout.setUnlocked(App.setting.getUnlocked());
                workout.setName(AppSpecificConstants.builtin_workouts_names[a]);
                workout.setIntensity(AppSpecificConstants.builtin_workouts_intensity[a]);
                workout.setFromchallenge(false);
                workout.setCustom(false);
                workout.setDate(Helper.getDateWithZeroTime(builtinWorkoutDate));
                workout.setStarted(false);
                workout.setCompleted(false);
                workout.setChronotimeelapsed(0L);
                workout.setDuration("00:00:00");
                workout.setUploaded(false);
                workout.setHaschanged(false);
                workout.setFormateddate(Helper.formatDateToMMddyyyy(builtinWorkoutDate));
                //Save the workout into the DB and use the id to create the relation with all the sets
                long workoutid = workoutDao.insert(workout);
                // The id returned by insert is copied onto the object so each set can reference
                // the workout both by id and by object.
                workout.setId(workoutid);

                //Now create the sets with exercises linking to the workout in the db, from the total number of reps and the break length
                int total_reps = AppSpecificConstants.builtin_workouts_total_reps[a];
                int breaks = AppSpecificConstants.builtin_workouts_breaks[a];

                int reps_left = total_reps;

                //max reps per set
                int maxrep = (int) (total_reps / 5.0f);
                // A fifth of the total, rounded down: 52 total reps give 10.
                int maxreps = maxrep;

                //Other limitation
                int minreps = maxreps - Constants.MIN_MAX_OFFSET;
                // minreps is the maximum less MIN_MAX_OFFSET, raised to 2 if it falls lower.
                if (minreps < 2) minreps = 2;
                // When the maximum is below 2 the limits are swapped so maxreps stays above
                // minreps: a maximum of 1 gives maxreps 2 and minreps 1.
                if (maxreps < minreps) {
                    maxreps = minreps;
                    minreps = maxrep;
                }
                // Random.nextInt needs a positive bound, so equal limits are pulled apart. With
                // both at 2, minreps drops to 1, which is too low, so both move up to 2 and 3.
                if (minreps == maxreps) { minreps -= 1; if(minreps <= 1) {minreps += 1; maxreps += 1;} }

                Random rnd = new Random();

                int nextexercisereps = 0;
                int nextexerciseid = 0;

                // Each pass inserts one set, and the loop ends once reps_left reaches 0. Reps fall
                // from minreps inclusive to maxreps exclusive, so limits of 8 and 10 give a set of
                // 8 or 9.
                while(reps_left > 0) {
                    //get a random exercise id
                    int randomexerciseid = Helper.getRandomWithExclusion(1,AppSpecificConstants.builtin_exercises.length,AppSpecificConstants.challenges_excluded_exo);
                    if(nextexerciseid != 0) randomexerciseid = nextexerciseid;

                    WorkoutExercise workoutExercise = new WorkoutExercise();
                    // The value from Helper.getRandomWithExclusion, called with 1, the built-in
                    // exercise count and challenges_excluded_exo, is used directly as the row key
                    // of the exercise to load.
                    Exercise exercise = exerciseDao.load((long) randomexerciseid);
                    workoutExercise.setExercise(exercise);
                    workoutExercise.setUnlocked(true);
                    workoutExercise.setWorkout(workout);
                    workoutExercise.setWorkoutid(workout.getId());

                    //get a random number within the range
                    int reps = minreps + rnd.nextInt(maxreps - minreps);
                    if(nextexercisereps != 0) reps = nextexercisereps;
                    // A set never exceeds what remains, and a remainder of 3 or fewer is then
                    // merged into it. With 10 left and 8 drawn, 2 remain, so the set becomes 10
                    // and the loop ends.
                    if(reps > reps_left) reps = reps_left;
                    reps_left -= reps;

                    //If only a few reps are left, add them to this set rather than creating a new one
                    if(reps_left <= 3) {
                        reps += reps_left;
                        reps_left = 0;
                    }
                    workoutExercise.setTarget(reps);

                    // Every set of a workout uses the same break length from
                    // builtin_workouts_breaks.
                    workoutExercise.setBreaklength((long) breaks);
                    workoutExercise.setCompleted(0);
                    workoutExercise.setChronotimeelapsed(0L);
                    workoutExercise.setDuration("00:00:00");
                    nextexerciseid = 0;
                    nextexercisereps = 0;
                    //Store the workoutexercise in the DB
                    workoutExerciseDao.insert(workoutExercise);
                }

            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            //Start creating the challenges, but ONLY if I'm at first load
            if (createChallengesToo) {
                CreateBuiltinChallenges createBuiltinChallenges = new CreateBuiltinChallenges();
                createBuiltinChallenges.execute();
            }

        }
    }

    /**
     * Creates one Challenge per entry of builtin_challenges_length and reads the same index from
     * the images, intensity, target and progress type arrays, so those arrays must be at least as
     * long.
     */
    class CreateBuiltinChallenges extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            //NOW create the builtin challenges
            for (int i = 0; i < AppSpecificConstants.builtin_challenges_length.length; i++) {
                Challenge challenge = new Challenge();
                //the first, second and fifth challenges are always unlocked
                if(i == 0 || i == 1 || i == 4) challenge.setUnlocked(true);
                else challenge.setUnlocked(App.setting.getUnlocked());
                challenge.setDaynumber(1);
                challenge.setStarted(false);
                challenge.setCompleted(false);
                challenge.setDayscompleted(0);
                challenge.setImage_m(AppSpecificConstants.builtin_challenges_images[i] + "_m");
                challenge.setImage_f(AppSpecificConstants.builtin_challenges_images[i] + "_f");
                challenge.setIntensity(AppSpecificConstants.builtin_challenges_intensity[i]);
                challenge.setTarget(AppSpecificConstants.builtin_challenges_target[i]);
                challenge.setLength(AppSpecificConstants.builtin_challenges_length[i]);
                String name = null, description, days = null;
                // A progresstype of progressive names the challenge REACH plus the target; any
                // other type gives target-A-DAY, so 50 becomes 50-A-DAY.
                if(AppSpecificConstants.builtin_challenges_progresstype[i].equals("progressive")) name = "REACH "+ AppSpecificConstants.builtin_challenges_target[i];
                else name = AppSpecificConstants.builtin_challenges_target[i]+"-A-DAY";
                challenge.setName(name);
                // A length of exactly 365 reads 1 Year; any other length reads as days, for
                // example 30 Days.
                if (AppSpecificConstants.builtin_challenges_length[i] == 365)
                    days = "1 Year";
                else
                    days = AppSpecificConstants.builtin_challenges_length[i] + " Days";
                // With target 100 and 30 days, a progressive challenge reads Reach 100, the plural
                // word, in 30 Days; other types read Do 100, the plural word, every day for 30
                // Days.
                if(AppSpecificConstants.builtin_challenges_progresstype[i].equals("progressive")) description = "Reach " + AppSpecificConstants.builtin_challenges_target[i] + " "+AppSpecificConstants.exerciseTypePlural+" in " + days;
                else description = "Do " + AppSpecificConstants.builtin_challenges_target[i] + " "+AppSpecificConstants.exerciseTypePlural+" every day for " + days;
                challenge.setDescription(description);
                challenge.setProgresstype(AppSpecificConstants.builtin_challenges_progresstype[i]);
                // insert returns the new row id, which is copied onto the object. After each
                // insert, an intent with action challenges-loading-completed goes out through
                // LocalBroadcastManager, which delivers only to receivers registered in this
                // process.
                long id = challengeDao.insert(challenge);
                challenge.setId(id);

                //Send broadcast for the loading of each challenge
                Intent intent = new Intent("challenges-loading-completed");
                //Send it across the application
                LocalBroadcastManager.getInstance(thisactivity).sendBroadcast(intent);
            }
            return "Task Completed.";
        }

        /**
         * Ends the first-run chain by hiding the loading overlay on the main thread.
         */
        @Override
        protected void onPostExecute(String result) {
            //Hide the loading circle
            loading_shield.setVisibility(View.GONE);
        }
    }

}
