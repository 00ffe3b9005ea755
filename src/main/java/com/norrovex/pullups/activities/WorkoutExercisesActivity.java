/*
 * Shows one stored workout's exercises and lets the user add exercises to custom workouts, start
 * the workout, and pick weekdays for a daily reminder. onCreate loads the workout from the id in
 * the launching intent and builds the views, the reminder dialog and the alarm handle. onResume
 * then wires the click listeners, and onPause detaches most of them again. Adding exercises goes
 * through a separate selection screen; its OK result makes onActivityResult reload the workout's
 * exercise list. Saving reminder days writes them to the workout and to the app-wide setting, then
 * schedules a repeating broadcast to AlarmReceiver.
 */
package com.norrovex.pullups.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.WorkoutExercisesListAdapter;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.AlarmReceiver;
import com.norrovex.pullups.helpers.Helper;

import java.util.Date;
import java.util.List;

public class WorkoutExercisesActivity extends ParentActivity {

    /**
     * onActivityResult branches on these request codes; of the three, only
     * ADDEXERCISETOWORKOUT_REQUEST is sent from this class.
     */
    public static final int ADDEXERCISETOWORKOUT_REQUEST = 1;
    public static final int ADDNOTETOEXERCISE_REQUEST = 0;
    public static final int SELECTWORKOUT_REQUEST = 2;

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    /**
     * Today's date as returned by Helper.getDateWithZeroTime; it is sent to the exercise picker in
     * milliseconds.
     */
    private Date currentDate;

    /**
     * Starts as the exercise list taken from the workout; checkIfListIsEmpty also overwrites this
     * field with whatever list it receives.
     */
    private List<WorkoutExercise> workoutExercisesList;
    private WorkoutExercisesListAdapter workoutExercisesListAdapter;

    private TextView toolbar_title;
    private ImageButton addHeaderButton;
    private TextView empty_list_view;
    private ImageButton menubutton,backbutton;
    private ImageButton reminderBtn;
    private ListView listview;
    private ImageButton startBtn1;
    private LinearLayout startBtn2;

    private Dialog reminderdialog;
    private Button reminderdialog_okBtn;
    protected Toolbar toolbar;

    //DAO
    private DaoSession daoSession;

    private ExerciseDao exerciseDao;
    private WorkoutDao workoutDao;
    private WorkoutExerciseDao workoutExerciseDao;

    private Workout workout;
    /**
     * Replaced in onCreate by the "workoutid" extra, which is -1 when the extra is absent, so the
     * initial 1 is never used for a load.
     */
    private long workoutid = 1;

    /**
     * Scratch slot reused while building the listeners in onResume; afterwards it holds only the
     * last listener built there, the one for the dialog's save button.
     */
    private View.OnClickListener clickListener;

    private CheckBox checkbox_mon,checkbox_tue,checkbox_wed,checkbox_thu,checkbox_fri,checkbox_sat,checkbox_sun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workoutexercises);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0,0);


        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        addHeaderButton = (ImageButton) toolbar.findViewById(R.id.add_headerbutton);
        empty_list_view = (TextView) findViewById(R.id.empty_list_view);
        menubutton = (ImageButton) findViewById(R.id.menu_button);
        menubutton.setVisibility(View.GONE);
        backbutton = (ImageButton) findViewById(R.id.back_button);
        backbutton.setVisibility(View.VISIBLE);
        reminderBtn = (ImageButton) findViewById(R.id.reminder);
        reminderBtn.setVisibility(View.VISIBLE);
        listview = (ListView) findViewById(R.id.listview);
        startBtn1 = (ImageButton) findViewById(R.id.start1);
        startBtn2 = (LinearLayout) findViewById(R.id.start2);

        // Built once and reused for every opening. It is cancelable, so back closes it without
        // saving; only its save button writes reminder days.
        reminderdialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        reminderdialog.setContentView(R.layout.dialog_reminder);
        reminderdialog.setCancelable(true);
        reminderdialog_okBtn = (Button) reminderdialog.findViewById(R.id.save);
        checkbox_mon= (CheckBox) reminderdialog.findViewById(R.id.checkbox_mon);
        checkbox_tue=(CheckBox) reminderdialog.findViewById(R.id.checkbox_tue);
        checkbox_wed=(CheckBox) reminderdialog.findViewById(R.id.checkbox_wed);
        checkbox_thu=(CheckBox) reminderdialog.findViewById(R.id.checkbox_thu);
        checkbox_fri=(CheckBox) reminderdialog.findViewById(R.id.checkbox_fri);
        checkbox_sat=(CheckBox) reminderdialog.findViewById(R.id.checkbox_sat);
        checkbox_sun=(CheckBox) reminderdialog.findViewById(R.id.checkbox_sun);


        // setup the alarm
        alarmManager = (AlarmManager) App.context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0, flags 0 and the same explicit intent give every instance of this screen
        // a matching PendingIntent. A later setRepeating with it therefore replaces the earlier
        // alarm instead of adding a second one.
        alarmIntent = PendingIntent.getBroadcast(App.context, 0, new Intent(App.context, AlarmReceiver.class), 0);




        daoSession = App.getDaoSession();

        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();
        exerciseDao = daoSession.getExerciseDao();

        // Callers must pass the workout's row id as "workoutid". The loaded workout is
        // dereferenced right away, so it has to exist.
        workoutid = getIntent().getLongExtra("workoutid",-1);
        workout = workoutDao.load(workoutid);

        // Only custom workouts show the add button, so exercises can be added from here only to
        // custom workouts.
        addHeaderButton.setVisibility(workout.getCustom() ? View.VISIBLE : View.GONE);
        toolbar_title.setText(workout.getName());


        currentDate = Helper.getDateWithZeroTime(new Date());


        workoutExercisesListAdapter = new WorkoutExercisesListAdapter(this , workout);

        workoutExercisesList = workout.getWorkoutExerciseList();

        listview.setAdapter(workoutExercisesListAdapter);

        // Chooses between the list and the empty message before the first draw.
        checkIfListIsEmpty(workoutExercisesList);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are built here rather than in onCreate, and onPause removes the back, add and
        // both start listeners again.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);


        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExerciseToWorkout(workout);


            }
        };

        addHeaderButton.setOnClickListener(clickListener);
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWorkout();


            }
        };

        // The start icon and the start bar both launch the same workout.
        startBtn1.setOnClickListener(clickListener);
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWorkout();


            }
        };

        startBtn2.setOnClickListener(clickListener);
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReminderPopup();


            }
        };

        reminderBtn.setOnClickListener(clickListener);
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRepeatDays();


            }
        };

        reminderdialog_okBtn.setOnClickListener(clickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        backbutton.setOnClickListener(null);
        addHeaderButton.setOnClickListener(null);
        startBtn1.setOnClickListener(null);
        startBtn2.setOnClickListener(null);

    }


    /**
     * Opens the exercise picker in selection mode with an "action" tag, the workout id and today's
     * date. Its RESULT_OK comes back under ADDEXERCISETOWORKOUT_REQUEST.
     */
    private void addExerciseToWorkout(Workout workout) {
        Intent intent = new Intent(this, SelectExerciseActivity.class);
        intent.putExtra("inSelectionMode", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("action", "addexercisetoworkout");
        intent.putExtra("workoutid",workout.getId());
        intent.putExtra("currentdate",currentDate.getTime());
        startActivityForResult(intent, ADDEXERCISETOWORKOUT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled returns change nothing here.
        if (resultCode == RESULT_OK) {

            if (requestCode == ADDEXERCISETOWORKOUT_REQUEST) {

                // Resets the workout's cached exercise relation first, so the get below reads the
                // store again and includes what the picker added. The list object this activity
                // holds is then refilled in place instead of being replaced.
                workout.resetWorkoutExerciseList();
                workoutExercisesList.clear();
                workoutExercisesList.addAll(workout.getWorkoutExerciseList());
                workoutExercisesListAdapter.notifyDataSetChanged();

                checkIfListIsEmpty(workoutExercisesList);

            }
            else if (requestCode == ADDNOTETOEXERCISE_REQUEST) {
                data.getLongExtra("noteid",-1);

            }
            else if (requestCode == SELECTWORKOUT_REQUEST) {
                // Rows are only redrawn; the list contents are not re-read for this result.
                workoutExercisesListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * A null list falls to the else branch, which shows the list view and the start bar. Only a
     * non-null empty list shows the message and hides the start bar. startBtn1 is left as it is in
     * both cases.
     */
    public void checkIfListIsEmpty(List<WorkoutExercise> workoutExercisesList) {
        this.workoutExercisesList = workoutExercisesList;
        if (workoutExercisesList!=null && workoutExercisesList.size()==0) {
            showEmptyListMessage();
            startBtn2.setVisibility(View.GONE);
        }
        else {
            hideEmptyListMessage();
            startBtn2.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyListMessage() {
        listview.setVisibility(View.GONE);
        empty_list_view.setVisibility(View.VISIBLE);
    }

    private void hideEmptyListMessage() {
        listview.setVisibility(View.VISIBLE);
        empty_list_view.setVisibility(View.GONE);
    }


    /**
     * Started with startActivity and status "start", so nothing from it comes back to
     * onActivityResult.
     */
    private void startWorkout() {
        Intent intent = new Intent(this,PerformWorkoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("workoutid",workout.getId());
        intent.putExtra("status","start");
        startActivity(intent);
    }

    /**
     * Day codes run 1 = Sunday to 7 = Saturday, the same numbering as java.util.Calendar's day
     * constants. The boxes are cleared first, so only the saved days show as checked.
     */
    private void openReminderPopup() {

        checkbox_sun.setChecked(false); checkbox_mon.setChecked(false); checkbox_tue.setChecked(false); checkbox_wed.setChecked(false);
        checkbox_thu.setChecked(false); checkbox_fri.setChecked(false); checkbox_sat.setChecked(false);
        // The stored value is the comma list written by saveRepeatDays, for example "2,4," for
        // Monday and Wednesday. Null means no days were ever saved and leaves every box unchecked.
        String repeat_days = workout.getRepeatdays();
        if(repeat_days!=null) {
            List<String> daysarray = Helper.stringToArray(repeat_days);
            if(daysarray.contains("1")) {checkbox_sun.setChecked(true);}

            if(daysarray.contains("2")) {checkbox_mon.setChecked(true);}

            if(daysarray.contains("3")) {checkbox_tue.setChecked(true);}

            if(daysarray.contains("4")) {checkbox_wed.setChecked(true);}

            if(daysarray.contains("5")) {checkbox_thu.setChecked(true);}

            if(daysarray.contains("6")) {checkbox_fri.setChecked(true);}

            if(daysarray.contains("7")) {checkbox_sat.setChecked(true);}
        }

        reminderdialog.show();
    }

    private void saveRepeatDays() {

        // The dialog is dismissed before anything is written, so it closes even if a later step
        // throws.
        reminderdialog.dismiss();

        // Appends codes in Sunday-to-Saturday order, each followed by a comma; with Monday,
        // Wednesday and Friday checked the result is "2,4,6,". With no box checked it stays an
        // empty string, which is still saved.
        String repeat_days = "";
        if(checkbox_sun.isChecked()){
            repeat_days+="1,";
        }
        if(checkbox_mon.isChecked()){
            repeat_days+="2,";
        }
        if(checkbox_tue.isChecked()){
            repeat_days+="3,";
        }
        if(checkbox_wed.isChecked()){
            repeat_days+="4,";
        }
        if(checkbox_thu.isChecked()){
            repeat_days+="5,";
        }
        if(checkbox_fri.isChecked()){
            repeat_days+="6,";
        }
        if(checkbox_sat.isChecked()){
            repeat_days+="7,";
        }

        workout.setRepeatdays(repeat_days);
        // Persists the new repeat days on the workout's database row.
        workout.update();

        // The same string also goes into the app-wide setting, so the setting holds the days from
        // the most recent save made on any workout.
        App.setting.setAlarms(repeat_days);
        // Writes the in-memory setting row back; the alarm is armed only after both records are
        // stored. Its first trigger is one full day after saving, not a fixed time of day, and it
        // is set even when no day is checked.
        App.getDaoSession().getSettingDao().update(App.setting);
        // AlarmReceiver runs once a day from now on and posts the reminder on the stored days.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);


    }

}
