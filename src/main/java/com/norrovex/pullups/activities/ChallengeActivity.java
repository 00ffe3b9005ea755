/*
 * Shows one challenge, loaded by the id passed in the starting intent, and lets the user step
 * through its days and start the workout for the viewed day. onCreate binds the views and loads
 * the challenge, then loadOrReloadListView looks up the stored workout for
 * currentlywatched_challengedaynumber. When no such workout exists, a max-reps quiz is shown
 * instead; its save button opens SelectExerciseActivity for a result, and onActivityResult then
 * runs ChallengeWorkoutsCreationTask, which writes one workout per challenge day in the background
 * while filling the loading shield. The recreate button resets the challenge and runs
 * ChallengeWorkoutsDeletionTask, whose reload brings the quiz back. Fields such as maxrep,
 * challengeexercisesids, currentDate and daysloaded are shared between the UI callbacks and both
 * tasks.
 */
package com.norrovex.pullups.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.WorkoutExercisesListAdapter;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.ChallengeDao;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Constants;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.helpers.MyImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

public class ChallengeActivity extends ParentActivity {

	protected LayoutInflater inflater;
	protected LinearLayout main_container, listview_header;
	protected ListView listview;
	private Intent intent;
	private Activity activity;
	private Animation slide_in_from_right, slide_in_from_left;
	private View.OnClickListener clickListener;

	private ImageButton startBtn1, backbutton, restartChallengeBtn;
	private LinearLayout startBtn2, loading_shield;

	private ImageView challenge_imageview, loadingProgressBarBackground;
	private ImageView lock;

	private ProgressBar daysProgressBar,loadingProgressBar;
	private ImageView progressBarBackground;

	private List<WorkoutExercise> workoutExercisesList;
	private WorkoutExercisesListAdapter workoutExercisesListAdapter;
	private TextView empty_list_view;
	private TextView toolbar_title;
	private TextView description, challengedaynumber_txv;
	private ImageView previousday_btn, nextday_btn;
	private EditText maxreps_et;
	private Button maxreps_save_btn;
	private LinearLayout maxreps_quiz;
	private Date currentDate, todaysDate;
	private int maxrep;
	private TextView loadingProgressText;
	private List<String> challengeexercisesids;

	/**
	 * Request code for the exercise selection screen; onActivityResult acts only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int SELECTCHALLENGEEXERCISES = 0;

	private Challenge challenge;
	private Workout workout;
	private ChallengeDao challengeDao;
	private WorkoutDao workoutDao;

	private DaoSession daoSession;
	private long challengeid;

	/**
	 * The viewed day is 1-based and moved by the previous/next buttons; daysloaded counts the days
	 * the creation task has written and drives its progress display.
	 */
	private int currentlywatched_challengedaynumber = 1,daysloaded=0;
	private ObjectAnimator circluar_animation;
	private boolean finishedLoading=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_challenge);

		toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setTextSize(18);
		
		backbutton = (ImageButton) findViewById(R.id.back_button);
		restartChallengeBtn = (ImageButton) findViewById(R.id.restartBtn);
		
		startBtn1 = (ImageButton) findViewById(R.id.start1);
		startBtn2 = (LinearLayout) findViewById(R.id.start2);
		main_container = (LinearLayout) findViewById(R.id.main_container);
		listview = (ListView) findViewById(R.id.listview);
		challenge_imageview = (ImageView) findViewById(R.id.image);
		// The header image is sized to the full screen width and a third of the screen height.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) challenge_imageview
				.getLayoutParams();
		lp.width = App.screenSize.x;
		lp.height = App.screenSize.y / 3;
		challenge_imageview.setLayoutParams(lp);
		lock = (ImageView) findViewById(R.id.lock);
		lock.setVisibility(View.GONE);

		daysProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBarBackground = (ImageView) findViewById(R.id.progressBarBackground);

		empty_list_view = (TextView) findViewById(R.id.empty_list_view);

		previousday_btn = (ImageView) findViewById(R.id.previousday_btn);
		nextday_btn = (ImageView) findViewById(R.id.nextday_btn);
		challengedaynumber_txv = (TextView) findViewById(R.id.currentdate_txv);

		slide_in_from_right = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_right);
		slide_in_from_left = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_left);

		description = (TextView) findViewById(R.id.description);

		maxreps_quiz = (LinearLayout) findViewById(R.id.maxreps_quiz);
		maxreps_et = (EditText) findViewById(R.id.maxreps_et);
		maxreps_save_btn = (Button) findViewById(R.id.maxreps_save_btn);

		loading_shield = (LinearLayout) findViewById(R.id.loading_shield);
		loadingProgressBar=(ProgressBar)findViewById(R.id.loadingProgressBar);
		loadingProgressText=(TextView)findViewById(R.id.loadingProgressText);
		loadingProgressBarBackground = (ImageView) findViewById(R.id.loadingProgressBarBackground);
		// Darkens the background behind the loading progress with a translucent black filter.
		loadingProgressBarBackground.setColorFilter(Helper.getColor(this,R.color.transparent_black2));

		intent = getIntent();
		// Falls back to id 1 when the intent carries no challenge id.
		challengeid = intent.getLongExtra("challengeid", 1);

		daoSession = App.getDaoSession();

		// LOAD CHALLENGE FROM DATABASE
		challengeDao = daoSession.getChallengeDao();
		// The id is expected to name a stored challenge, because its values are read directly in
		// the lines below.
		challenge = challengeDao.load(challengeid);
		// The list opens on the day stored as the challenge's current day, not on day 1.
		currentlywatched_challengedaynumber = challenge.getDaynumber();

		toolbar_title.setText(challenge.getName());
		description.setText(challenge.getDescription());
		
		// Max equals the number of days, so each day written by the creation task advances the bar
		// by one step.
		loadingProgressBar.setMax(challenge.getLength());

		// show currently watched day number
		if ((!challenge.getStarted() && currentlywatched_challengedaynumber == 1)
				|| ((currentlywatched_challengedaynumber == challenge
						.getDaynumber())
						&& (challenge.getCurrentdate()).equals(Helper
								.getDateWithZeroTime(new Date())))) {
			// "(Today)" is added in two cases: the challenge has not started and day 1 is shown,
			// or the shown day is the stored day and the stored date equals today at midnight. For
			// example, stored day 4 dated today gives "Day 4 of 30 (Today)".
			challengedaynumber_txv.setText("Day "
					+ currentlywatched_challengedaynumber + " of "
					+ challenge.getLength() + " (Today)");
		} else {
			challengedaynumber_txv.setText("Day "
					+ currentlywatched_challengedaynumber + " of "
					+ challenge.getLength());
		}

		workoutDao = daoSession.getWorkoutDao();
		todaysDate = Helper.getDateWithZeroTime(new Date());
		// Starts at today at midnight; the day buttons shift it by one day, and the creation task
		// stamps it on every generated workout and set.
		currentDate = todaysDate;

		int imageid;
		// The gender setting chooses both the image map and which image key of the challenge is
		// looked up.
		if (App.setting.getGender().equals("female")) {
			imageid = AppSpecificConstants.builtin_challenges_images_ids_f.get(challenge
					.getImage_f());
		} else {
			imageid = AppSpecificConstants.builtin_challenges_images_ids_m.get(challenge
					.getImage_m());
		}

		// The resource id is prefixed with the image loader's drawable scheme so the loader reads
		// it from the app's resources.
		MyImageLoader.imageLoader.displayImage("drawable://" + imageid,
				challenge_imageview);

		daysProgressBar.setMax(challenge.getLength());
		// This first load decides whether the day view or the max-reps quiz is shown.
		loadOrReloadListView();
	}

	/**
	 * Listeners are attached on every resume, and onPause clears some of them; the single
	 * clickListener field is reused as a temporary for each new listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		backbutton.setOnClickListener(clickListener);

		// previous day button
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back moves the date and the day number together. The previous button is
				// hidden on day 1, so the buttons keep the day number at 1 or above.
				currentDate = Helper.getPreviousOrNextNDayDate(currentDate, -1);
				currentlywatched_challengedaynumber--;
				listview.startAnimation(slide_in_from_left);
				loadOrReloadListView();
			}
		};
		previousday_btn.setOnClickListener(clickListener);

		// next day button
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button is hidden on the last day, so the buttons keep the day number at
				// or below the challenge length.
				currentDate = Helper.getPreviousOrNextNDayDate(currentDate, 1);
				currentlywatched_challengedaynumber++;

				listview.startAnimation(slide_in_from_right);
				loadOrReloadListView();
			}
		};
		nextday_btn.setOnClickListener(clickListener);

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChallenge();
			}
		};
		// Both start controls call startChallenge, which decides whether a day change must be
		// confirmed first.
		startBtn1.setOnClickListener(clickListener);

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChallenge();
			}
		};
		startBtn2.setOnClickListener(clickListener);
		
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recreateChallengeWorkouts();
			}
		};
		restartChallengeBtn.setOnClickListener(clickListener);

		maxreps_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done and IME_NULL (sent for Enter from a hardware keyboard) act like pressing
				// the save button.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					maxreps_save_btn.performClick();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
        // set listeners to null
		backbutton.setOnClickListener(null);
		startBtn1.setOnClickListener(null);
		startBtn2.setOnClickListener(null);
		restartChallengeBtn.setOnClickListener(null);		
	}

	/**
	 * Looks up the viewed day's workout and switches the screen between the day view and the
	 * max-reps quiz. Callers change currentlywatched_challengedaynumber first, because the query,
	 * the label and the button visibility all read it.
	 */
	private void loadOrReloadListView() {

		// Progress equals the day number; with a maximum of 30 (the challenge length), day 5 fills
		// 5 of 30 steps.
		daysProgressBar.setProgress(currentlywatched_challengedaynumber);

        // Matches on challenge id, the from-challenge flag and the day number; unique() returns
        // null when nothing matches, which selects the quiz branch below.
        workout=workoutDao
						.queryBuilder()
						.where(WorkoutDao.Properties.Challengeid
								.eq(challengeid),
								WorkoutDao.Properties.Fromchallenge
										.eq(true),
								WorkoutDao.Properties.Challengedaynumber
										.eq(currentlywatched_challengedaynumber))
						.orderAsc(WorkoutDao.Properties.Id).unique();
		
		if (workout != null) {

			startBtn1.setVisibility(View.VISIBLE);
			startBtn2.setVisibility(View.VISIBLE);
			previousday_btn.setVisibility(View.VISIBLE);
			nextday_btn.setVisibility(View.VISIBLE);
			daysProgressBar.setVisibility(View.VISIBLE);
			challengedaynumber_txv.setVisibility(View.VISIBLE);
			progressBarBackground.setVisibility(View.VISIBLE);
			restartChallengeBtn.setVisibility(View.VISIBLE);
			
			// A new adapter is built on every reload and bound to the day's workout in challenge
			// mode.
			workoutExercisesListAdapter = new WorkoutExercisesListAdapter(this,
					workout);
			workoutExercisesListAdapter.setInChallengeMode(true);
			// Kept in a field so the deletion task can clear it before it reloads.
			workoutExercisesList = workout.getWorkoutExerciseList();
			listview.setAdapter(workoutExercisesListAdapter);

			// show currently watched day number
			if ((!challenge.getStarted() && currentlywatched_challengedaynumber == 1)
					|| ((currentlywatched_challengedaynumber == challenge
							.getDaynumber())
							&& (challenge.getCurrentdate())
									.equals(Helper.getDateWithZeroTime(new Date())))) {
				challengedaynumber_txv.setText("Day "
						+ currentlywatched_challengedaynumber + " of "
						+ challenge.getLength() + " (Today)");
			} else {
				challengedaynumber_txv.setText("Day "
						+ currentlywatched_challengedaynumber + " of "
						+ challenge.getLength());
			}

			// hide previous or next buttons if necessary
			if (currentlywatched_challengedaynumber == 1) {
				previousday_btn.setVisibility(View.GONE);
			} else {
				previousday_btn.setVisibility(View.VISIBLE);
			}

			if (currentlywatched_challengedaynumber == challenge.getLength()) {
				nextday_btn.setVisibility(View.GONE);
			} else {
				nextday_btn.setVisibility(View.VISIBLE);
			}

			// The final day's label is drawn in the theme colour, and every other day in white.
			if (currentlywatched_challengedaynumber == challenge.getLength()) {
				challengedaynumber_txv.setTextColor(Helper.getColor(this, R.color.theme_color));
			} else {
				challengedaynumber_txv.setTextColor(Helper.getColor(this, R.color.white));
			}

		} else {
			// With no workout for this day, all day controls are hidden and the quiz is shown in
			// their place.
			startBtn1.setVisibility(View.GONE);
			startBtn2.setVisibility(View.GONE);
			previousday_btn.setVisibility(View.GONE);
			nextday_btn.setVisibility(View.GONE);
			daysProgressBar.setVisibility(View.GONE);
			challengedaynumber_txv.setVisibility(View.GONE);
			progressBarBackground.setVisibility(View.GONE);
			restartChallengeBtn.setVisibility(View.GONE);			
			
			maxreps_quiz.setVisibility(View.VISIBLE);

			// The save listener is set again each time an empty day is loaded.
			maxreps_save_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String result = Helper.getTextFromTextView(maxreps_et);
					Helper.closeKeyBoard(activity);
					// The pattern accepts only 1 to 3 digits, so the parsed value lies between 0
					// and 999.
					boolean validmaxreps = Helper.isValidInput(result,
							"^[0-9]{1,3}$");

					if (validmaxreps && result != null
							&& !Helper.isEmptyString(result)) {

						maxrep = Integer.parseInt(result);

						// With a target of 100, "45" opens exercise selection, "100" shows the
						// too-strong message, and "0" shows the invalid-entry message.
						if (maxrep < challenge.getTarget() && maxrep > 0) {
							Intent intent = new Intent(activity,
									SelectExerciseActivity.class);
							// These extras ask SelectExerciseActivity to pick challenge exercises
							// and send the chosen ids back in the result.
							intent.putExtra("inSelectionMode", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra("action", "selectchallengeexercises");
							activity.startActivityForResult(intent,
									SELECTCHALLENGEEXERCISES);
						} else if (maxrep >= challenge.getTarget()) {
							Helper.showErrorMsgPopup(
									"You're too strong for this challenge! \n\n The Max reps for this challenge needs to be less than "
											+ challenge.getTarget(), activity);
						} else {
							Helper.showErrorMsgPopup(
									"Invalid Entry \n\n The Max reps for this challenge needs to be greater than 0",
									activity);
						}

					} else {
						Helper.showErrorMsgPopup("Please enter your max reps",
								activity);
					}
				}
			});
		}
	}

	/**
	 * Handles the return from exercise selection. It stores the chosen ids and starts generating
	 * every day's workout.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Helper.closeKeyBoard(this);
		if (resultCode == RESULT_OK && requestCode == SELECTCHALLENGEEXERCISES) {
			String exercisesids = data.getStringExtra("exercisesids");
			// The first and last characters are cut off and the rest is split on commas; a value
			// shaped like "[3, 7, 12]" gives "3", " 7" and " 12", and the creation task trims each
			// one before parsing.
			challengeexercisesids =new ArrayList<>(Arrays.asList(exercisesids.substring(
					1, exercisesids.length() - 1).split(",")));
			// The quiz is swapped for the loading shield, which is hidden again when the progress
			// reaches 100% or the task finishes.
			maxreps_quiz.setVisibility(View.GONE);
			loading_shield.setVisibility(View.VISIBLE);
			(new ChallengeWorkoutsCreationTask()).execute();
		}
	}

	/**
	 * Starts the viewed day's workout directly when that day is the stored current day. Otherwise
	 * a dialog first asks to move the challenge's current day to the viewed day.
	 */
	private void startChallenge() {
		if (currentlywatched_challengedaynumber == challenge.getDaynumber()) {
			startWorkout();
		}else{
			// ask before changing the challenge day
			final Dialog changeDayNumberDialog = Dialogs.alertDialog2(this, "Change  Day?",
					"The Challenge day will be changed", "OK", "Cancel");
			View.OnClickListener positiveClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeDayNumberDialog != null) {
						changeDayNumberDialog.dismiss();
					}
					challengedaynumber_txv.setText("Day " + currentlywatched_challengedaynumber + " of "
									+ challenge.getLength() + " (Today)");
					
					// The viewed day becomes the stored current day and is saved before the
					// workout opens.
					challenge.setDaynumber(currentlywatched_challengedaynumber);
					challenge.update(); // change daynumber to the current workout day
					startWorkout();
				}

			};

			View.OnClickListener negativeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeDayNumberDialog != null) {
						changeDayNumberDialog.dismiss();
					}
				}
			};

			Dialogs.setPositiveClickListerner(changeDayNumberDialog, positiveClickListener);
			Dialogs.setNegativeClickListerner(changeDayNumberDialog, negativeClickListener);
			changeDayNumberDialog.show();

		}	
	}
	
	/**
	 * Marks the challenge as started today and opens the workout screen for the viewed day. The
	 * start controls are visible only when that day's workout was found, so workout is set
	 * whenever they are tapped.
	 */
	private void startWorkout(){		
		// set date started and started to true
		currentDate = Helper.getDateWithZeroTime(new Date());
		// The date is saved at midnight so the "(Today)" test in loadOrReloadListView can compare
		// it with today's zero-time date.
		challenge.setCurrentdate(currentDate);
		challenge.setStarted(true);
		challenge.update();
		// go the activity where the exercises in the workout can be performed
		Intent intent = new Intent(this, PerformWorkoutActivity.class);
		// The workout screen receives the day workout's id and a "start" status.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("workoutid", workout.getId());
		intent.putExtra("status", "start");
		startActivity(intent);		
	}
	
	private void reStartChallenge(){
	}

	/**
	 * Asks for confirmation only when the stored day is past day 1; on day 1 the reset is applied
	 * at once.
	 */
	private void restartChallenge() {
		if (challenge.getDaynumber() > 1) {

			// ask before restarting the challenge
			final Dialog restartChallengeDialog = Dialogs.alertDialog2(this, "Restart Challenge?",
					"The Challenge will restart from day 1", "OK", "Cancel");
			View.OnClickListener positiveClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (restartChallengeDialog != null) {
						restartChallengeDialog.dismiss();
					}
					applyChallengeRestart();
				}

			};

			View.OnClickListener negativeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (restartChallengeDialog != null) {
						restartChallengeDialog.dismiss();
					}
				}
			};

			Dialogs.setPositiveClickListerner(restartChallengeDialog,
					positiveClickListener);
			Dialogs.setNegativeClickListerner(restartChallengeDialog,
					negativeClickListener);

			restartChallengeDialog.show();
		} else {
			applyChallengeRestart();
		}
	}
	
	private void applyChallengeRestart(){
		// Resets the progress fields of the loaded challenge to day 1 and reloads, so the list
		// shows day 1 again.
		challengedaynumber_txv.setText("Day 1 of " + challenge.getLength() + " (Today)");
		currentlywatched_challengedaynumber=1;
		challenge.setStarted(false);
		challenge.setDaynumber(currentlywatched_challengedaynumber); // between 1 and challenge.Length;
		challenge.setCompleted(false);
		challenge.setDayscompleted(0);// number of completed days
		loadOrReloadListView();
	}
	
	/**
	 * Confirms, then resets and saves the challenge's progress and deletes all its workouts. The
	 * deletion task's reload finds no workout and so shows the max-reps quiz, which leads to a
	 * fresh generation.
	 */
	private void recreateChallengeWorkouts(){
		final Dialog challengeWorkoutRecreationDialog =Dialogs.alertDialog2(this, "Re-Create All Workouts?",
		"All of this challenge's workouts will be recreated!", "OK", "Cancel");
		View.OnClickListener positiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Progress is reset and stored, with the watched day and the creation count, before the
			// deletion task runs. Once that task has removed the workouts, the reload finds no
			// workout and the quiz is shown again.
			challenge.setStarted(false);
			challenge.setDaynumber(1);
			challenge.setCompleted(false);
			challenge.setDayscompleted(0);
			challenge.update();
			currentlywatched_challengedaynumber = 1;
			daysloaded = 0;
			(new ChallengeWorkoutsDeletionTask()).execute();
			// The dialog is dismissed after the task is started; the task itself runs on its own.
			challengeWorkoutRecreationDialog.dismiss();
	   }

	};
	View.OnClickListener negativeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			challengeWorkoutRecreationDialog.dismiss();
		}
	};

	Dialogs.setPositiveClickListerner(challengeWorkoutRecreationDialog,
			positiveClickListener);
	Dialogs.setNegativeClickListerner(challengeWorkoutRecreationDialog,
			negativeClickListener);
	challengeWorkoutRecreationDialog.show();
	}

	/**
	 * Deletes every workout of this challenge and their exercise rows in the background, then
	 * refreshes the screen on the UI thread.
	 */
	class ChallengeWorkoutsDeletionTask extends AsyncTask<Integer , Integer, String> {

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected String doInBackground(Integer... params) {
	   
	    	WorkoutDao workoutDao= daoSession.getWorkoutDao();
			WorkoutExerciseDao workoutExerciseDao=daoSession.getWorkoutExerciseDao();

			List<Workout> challengeWorkouts = new ArrayList<Workout>();
			// The query filters only on the challenge id, so every workout with this challenge id
			// is removed.
			challengeWorkouts.addAll(workoutDao.queryBuilder().where(WorkoutDao.Properties.Challengeid.eq(challengeid)).list());
			// Each workout's exercise rows are deleted in bulk before the workout itself. The bulk
			// delete leaves already-loaded entity objects in the session cache.
			for(Workout workout:challengeWorkouts){
				// delete the workout's exercises
				 workoutExerciseDao.queryBuilder().where(WorkoutExerciseDao.Properties.Workoutid.eq(workout.getId())).
				  buildDelete().executeDeleteWithoutDetachingEntities();
			
				workout.delete();
				}		
	        // The returned text only reaches onPostExecute, which does not read it.
	        return "Task Completed.";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// all challenge workouts deleted
	    	workout=null;
	    	// The old day list is emptied and the adapter notified before the reload, which now
	    	// finds no workout and shows the quiz.
	    	workoutExercisesList.clear();
			workoutExercisesListAdapter.notifyDataSetChanged(); 	
			loadOrReloadListView();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    }
	}

	
	/**
	 * Generates a workout for every day of the challenge, splitting the challenge target into sets
	 * drawn from the chosen exercises. Each day's workout is inserted first, so its id exists for
	 * the sets, and its sets are inserted after the day's loop ends. Progress is published once
	 * per finished day.
	 */
	class ChallengeWorkoutsCreationTask extends AsyncTask<Integer , Integer, String> {

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected String doInBackground(Integer... params) {
	   
	    	ExerciseDao exerciseDao = daoSession.getExerciseDao();
			WorkoutDao workoutDao = daoSession.getWorkoutDao();
			WorkoutExerciseDao workoutExerciseDao = daoSession.getWorkoutExerciseDao();

			// rep range derived from the reps the user can do (maxrep)
			Random rnd = new Random();
			// Rep range for random sets. When maxrep minus the offset is below 2, minreps becomes
			// 2; maxrep 1 then swaps to min 1 and max 2, and maxrep 2 gives min 2 and max 2, which
			// the equal case turns into min 2 and max 3.
			int maxreps, minreps;
			maxreps = maxrep ;
			minreps = maxrep - Constants.MIN_MAX_OFFSET;
			if (minreps < 2) {
				minreps = 2;
			}
			if (maxreps < minreps) {
				int temp = maxreps;
				maxreps = minreps;
				minreps = temp;
			}

			// Keeping minreps below maxreps matters, because Random.nextInt needs a positive bound
			// when random reps are drawn below.
			if (minreps == maxreps) {
				minreps--;
				if (minreps <= 1) {
					minreps++;
					maxreps++;
				}
			}
			
			//for each day in the challenge create a workout
			for (int dayNumber = 1; dayNumber <= challenge.getLength(); dayNumber++) {

				// All days get the same date and formatted date, taken from currentDate.
				Workout workout = new Workout();
				workout.setUnlocked(App.setting.getUnlocked());
				workout.setName("Day "+dayNumber);
				workout.setChallenge(challenge);
				workout.setChallengeid(challengeid);
				workout.setChallengedaynumber(dayNumber);
				workout.setIntensity(challenge.getIntensity());
				workout.setCustom(false);
				workout.setFromchallenge(true);
				workout.setDate(Helper.getDateWithZeroTime(currentDate));
				workout.setStarted(false);
				workout.setCompleted(false);
				workout.setChronotimeelapsed(0L);
				workout.setDuration("00:00:00");
				workout.setUploaded(false);
				workout.setHaschanged(false);
				workout.setFormateddate(Helper.formatDateToMMddyyyy(currentDate));
				// The insert returns the new row id, which is set on the object so the sets can
				// refer to the workout.
				long workoutid = workoutDao.insert(workout);
				workout.setId(workoutid);
				
							
				int num_exo_on_dayX,total_days=challenge.getLength(),reps_left_for_dayX;
				
				// Progressive days use ceil(10 - 9 * day / length); with 30 days, day 1 gives 10,
				// day 15 gives 6 and day 30 gives 1. Other progress types use 5 or 6.
				if (challenge.getProgresstype().equals("progressive")) {
					 int num_exo_on_day1 = 10;    
					// decreases linearly from 10 over the challenge length, y = mx + b
					num_exo_on_dayX = (int) Math.ceil((-(float) 9 / total_days)* (dayNumber) + num_exo_on_day1);
				} else {
					int minexo = 5; // 5 or 6 exercises in a workout
					num_exo_on_dayX = minexo + rnd.nextInt(2);
				}

				// Each day's sets are carved out of the full challenge target until nothing is
				// left.
				reps_left_for_dayX = challenge.getTarget();
				int reps,breaklength,randomexerciseid,setNumber = 1;
				int nextexercisereps=0,nextexerciseid=0;
				Exercise exercise ;
				List<Integer> inserted_exercises_ids = new ArrayList<Integer>();
				List<Integer> inserted_exercises_reps = new ArrayList<Integer>();
				List<WorkoutExercise> tempWorkoutExercises=new ArrayList<WorkoutExercise>();
				WorkoutExercise workoutExercise,previousWorkoutExo;
				// while there are still reps left for day X
				while (reps_left_for_dayX > 0) {
					// select a random exercise from the chosen challenge exercises
					randomexerciseid = Integer.parseInt(challengeexercisesids
							.get(rnd.nextInt(challengeexercisesids.size())).trim());
			
					if(nextexerciseid!=0){
						randomexerciseid=nextexerciseid;
					}
										
					workoutExercise = new WorkoutExercise();
					exercise=exerciseDao.load((long) randomexerciseid);
					workoutExercise.setExercise(exercise);
					workoutExercise.setUnlocked(true);					
					workoutExercise.setChallengeid(challenge.getId());
					workoutExercise.setChallenge(challenge);					
					workoutExercise.setWorkout(workout);
					workoutExercise.setWorkoutid(workout.getId());
				
					// The first progressive set grows with the day: ceil((target - minreps) /
					// length * day). With target 100, minreps 8 and 30 days, day 15 gives 46, and
					// day 1 gives 4, which is raised to 8.
					if (challenge.getProgresstype().equals("progressive") && setNumber == 1) {
						reps = (int) Math.ceil(((float)challenge.getTarget() -  minreps) / challenge.getLength() * (dayNumber));					
						// To set minimum reps for day 1
						if (reps < minreps) {
							reps = minreps;
						}
					} else {						
						// nextInt returns 0 up to bound minus 1, so these reps lie between minreps
						// and maxreps minus 1; min 2 and max 3 always give 2.
						reps = minreps + rnd.nextInt(maxreps - minreps); 
					}

					if(nextexercisereps!=0){
						reps=nextexercisereps;
					}
					
					// A set never takes more than the reps still left for the day.
					if (reps > reps_left_for_dayX) {
						reps = reps_left_for_dayX;
					}

					// After subtraction, a remainder of 3 or less is folded into this set so no
					// tiny set is left over; with 3 left, a 10-rep set becomes 13 and the day
					// closes.
					reps_left_for_dayX -= reps;
									
					// if 3 or fewer reps are left for day X, add them to this exercise
					if (reps_left_for_dayX <= 3) {
						reps = reps + reps_left_for_dayX;
						reps_left_for_dayX = 0;
					}

					if (challenge.getProgresstype().equals("progressive")) {

						// A set that would hold the whole target before the last day is cut by the
						// days still remaining. With target 100, 30 days and day 28, the set drops
						// to 98 and 2 reps go back to the remaining count.
						if (reps == challenge.getTarget() && dayNumber < challenge.getLength()) {

							reps_left_for_dayX += reps;
							reps -= challenge.getLength() - (dayNumber);
							reps_left_for_dayX -= reps;

							
						}
						
						// On a day that needs a single exercise, this set takes the full target
						// and the day ends.
						if (num_exo_on_dayX == 1) {
							reps = challenge.getTarget();
							reps_left_for_dayX = 0;
						}
						
						// 120 + dayNumber * 2 seconds, rounded up to a multiple of 5
						breaklength = (int) Math.ceil((120 + dayNumber * 2) / 5.0) * 5;

					} else {
						// Progressive breaks are ceil((120 + 2 * day) / 5) * 5 seconds, so day 1
						// gives 125 and day 15 gives 150; other progress types use a flat 90.
						breaklength = 90;

					}

					// Earlier adjustments can push reps down to zero or below. The set is then
					// forced to 2, and the difference is booked into reps_left_for_dayX so the day
					// total still adds up.
					if (reps <= 0) {
						reps_left_for_dayX += reps;
						reps = 2;
						reps_left_for_dayX -= reps;
					}

					workoutExercise.setTarget(reps);
					workoutExercise.setBreaklength((long) breaklength);
					workoutExercise.setCompleted(0);
					workoutExercise.setChronotimeelapsed(0L);
					workoutExercise.setDuration("00:00:00");
					workoutExercise.setDate(currentDate);
					
					nextexercisereps=0;
					nextexerciseid=0;
					// The previous set and the one before it are used to detect a one-sided
					// exercise that needs its twin, and to avoid two pairs in a row.
					int previousExoId=0;
					previousWorkoutExo=null;
					boolean justHadAPair=false;
					
					if(tempWorkoutExercises.size()>0){
						previousWorkoutExo=tempWorkoutExercises.get(tempWorkoutExercises.size()-1);
						previousExoId=previousWorkoutExo.getExercise().getId().intValue();
					}
					
					//checking if just had a pair, so not to have more than one pair in a row
					if(tempWorkoutExercises.size()>1){
						WorkoutExercise previousPreviousWorkoutExo=tempWorkoutExercises.get(tempWorkoutExercises.size()-2);
						String exo1=previousWorkoutExo.getExercise().getName();
						String exo2=previousPreviousWorkoutExo.getExercise().getName();
						// Two sets count as a pair when the later name starts with the first five
						// characters of the earlier one, so exercise names must be at least five
						// characters long.
						if(exo1.startsWith(exo2.substring(0,5))){
							justHadAPair=true;
						}
					}
					
									
					// check if previous exercise is one-sided, then pick its twin
					if (previousWorkoutExo!=null &&  ArrayUtils.contains(
							AppSpecificConstants.builtin_onesided_exercises_ids, previousExoId) && (!justHadAPair || tempWorkoutExercises.size() == 1)) {
						// The twin is a neighbouring id. An even id first tries id - 1 and an odd
						// id tries id + 1; if that name does not share the first five characters,
						// the other neighbour is used, so 14 tries 13 and then 15.
						if (previousExoId % 2 == 0) {
							randomexerciseid = previousExoId - 1;
						} else {
							randomexerciseid = previousExoId + 1;
						}
						
						Exercise tempexercise = exerciseDao.load((long) randomexerciseid);
						if (!tempexercise.getName().startsWith(previousWorkoutExo.getExercise().getName().substring(0, 5))) {
							// the twin is on the other side of the previous id
							if (previousExoId % 2 == 0) {
								randomexerciseid = previousExoId + 1;
							} else {
								randomexerciseid = previousExoId - 1;
							}
						}
						

						// When the previous set has no more reps than this one, this set takes the
						// previous target and the surplus goes back to the remaining count;
						// previous 10, this 12 and 20 left become 10 and 22 left.
						if (previousWorkoutExo.getTarget() <= reps) {
							reps_left_for_dayX = reps_left_for_dayX + reps - previousWorkoutExo.getTarget();
							reps = previousWorkoutExo.getTarget();
							workoutExercise.setTarget(reps);
						}
						
						// When the previous target is larger than what remains, it is lowered to
						// the average of the two, so 10 with 4 left becomes 7.
						if(previousWorkoutExo.getTarget()>reps_left_for_dayX){
							previousWorkoutExo.setTarget((previousWorkoutExo.getTarget() + reps_left_for_dayX)/2);
							workoutExercise.setTarget(previousWorkoutExo.getTarget());
						}
							// This line sets the twin's target to the previous set's target on
							// every path.
							workoutExercise.setTarget(previousWorkoutExo.getTarget());
					}


					// Handles a set whose chosen exercise, random or twin, is one-sided.
					if (ArrayUtils.contains(AppSpecificConstants.builtin_onesided_exercises_ids,
							randomexerciseid) ) {
					
						// With 2 or fewer reps left, a one-sided set either switches to a
						// two-sided exercise (first set or just after a pair) or becomes the
						// previous set's twin, so the day does not end on an unpaired side.
						if (reps_left_for_dayX <= 2) {
							// a one-sided exercise near the end must pair with the previous one, otherwise pick a two-sided one
							if (justHadAPair || tempWorkoutExercises.size() == 0) {
								// Keeps drawing from the chosen ids and leaves the loop only when
								// a draw lands outside the one-sided list.
								while (true) {
									
									randomexerciseid = Integer.parseInt(challengeexercisesids
											.get(rnd.nextInt(challengeexercisesids.size())).trim());

									if (!ArrayUtils.contains(AppSpecificConstants.builtin_onesided_exercises_ids, randomexerciseid)) {
										break;
									}
								}
							
							} else {
									
								// Here the twin is chosen by parity alone, with no name check, and
								// its target is matched as in the block above.
								if (previousExoId % 2 == 0) {
									randomexerciseid = previousExoId - 1;
								} else {
									randomexerciseid = previousExoId + 1;
								}

								if (previousWorkoutExo.getTarget() <= reps) {
									reps_left_for_dayX = reps_left_for_dayX + reps - previousWorkoutExo.getTarget();
									reps = previousWorkoutExo.getTarget();
									workoutExercise.setTarget(reps);
								}
								
								if(previousWorkoutExo.getTarget()>reps_left_for_dayX){
									previousWorkoutExo.setTarget((previousWorkoutExo.getTarget() + reps_left_for_dayX)/2);
									workoutExercise.setTarget(previousWorkoutExo.getTarget());
								}
									workoutExercise.setTarget(previousWorkoutExo.getTarget());
								
							}
							
							// When this is only the second set, the two halves share the target
							// equally; a target of 25 gives each 12 through integer division.
							if (tempWorkoutExercises.size() == 1) {
								WorkoutExercise firstworkoutexo = tempWorkoutExercises.get(0);	
								firstworkoutexo.setTarget(challenge.getTarget() / 2);
								workoutExercise.setTarget(challenge.getTarget() / 2);
							
							}
						} else if (justHadAPair) {

								// avoid a second pair in a row: pick a two-sided exercise
								while (true) {
									
									// A one-sided draw right after a pair is replaced with a
									// two-sided exercise, so pairs do not chain.
									randomexerciseid = Integer.parseInt(challengeexercisesids
											.get(rnd.nextInt(challengeexercisesids.size())).trim());

									if (!ArrayUtils.contains(AppSpecificConstants.builtin_onesided_exercises_ids, randomexerciseid)) {
										break;
									}
								}
						}
	
					}
					 
					// The exercise is loaded again because randomexerciseid may have changed since
					// the set was first given an exercise.
					exercise=exerciseDao.load((long)randomexerciseid);
					
					workoutExercise.setExercise(exercise);
					
					// Sets stay in memory until the day is done, because later sets can still
					// change the targets of earlier ones.
					tempWorkoutExercises.add(workoutExercise);
					
					inserted_exercises_ids.add(randomexerciseid);
					inserted_exercises_reps.add(reps);

					// setNumber also marks the first set, which the progressive rep formula uses.
					setNumber++;

					// safety stop for the set generation
					if (setNumber > 50) {
						// After 50 sets the remaining reps are zeroed, so the loop ends even when
						// every set is small.
						reps_left_for_dayX = 0;
					}
				}
				
				// Inserting after the loop stores the final targets, including changes made to
				// earlier sets by twin matching or halving.
				for(WorkoutExercise workoutExercise1:tempWorkoutExercises){
					workoutExerciseDao.insert(workoutExercise1);
				}
				
				// publishProgress hands the day count to onProgressUpdate on the UI thread.
				daysloaded++;
				publishProgress(daysloaded);
			}
	        return "Task Completed.";
	    }
		

	    /**
	     * Hides the loading shield when the task ends.
	     */
	    @Override
	    protected void onPostExecute(String result) {
	    	//	ALL WORKOUTS CREATED SUCCESSFULLY 
			loading_shield.setVisibility(View.GONE);
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
			// The bar's maximum is the challenge length, so the value passed here is the number of
			// days written.
			loadingProgressBar.setProgress(values[0]);
				
			// Percentage of days written, rounded up; 7 of 30 gives 23.3, shown as 24%.
			int p=(int)Math.ceil ((float)values[0] / (float)challenge.getLength() * 100);

			loadingProgressText.setText(p+"%");
			
			// Once the percentage reaches 100, the list is reloaded and now finds the viewed day's
			// workout, and the shield is hidden.
			if (p==100){
				finishedLoading=true;
				loadOrReloadListView();
				loading_shield.setVisibility(View.GONE);
			} 
	    }
	}
    
}
