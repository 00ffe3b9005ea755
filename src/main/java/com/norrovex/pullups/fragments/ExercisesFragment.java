/*
 * Lists the stored exercises through greenDAO and filters them by name from the toolbar search;
 * when the running class is FavoritesFragment, only favorites are listed. An inSelectionMode flag
 * in the hosting activity's intent, together with its "action" extra, picks a selection flow. The
 * flow either returns one exercise id for a note, toggles a set of challenge exercise ids, or
 * builds workout exercises through a sets/reps/rest dialog and inserts them into a workout.
 * onCreateView builds the views, the dialog and the DAOs and does the first load. onResume reloads
 * the list and attaches the listeners, and onPause detaches most of them, so the two stay paired.
 * Results from the create/edit exercise screen come back through onActivityResult and patch the
 * in-memory list.
 */
package com.norrovex.pullups.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.SelectExerciseActivity;
import com.norrovex.pullups.activities.ViewExerciseActivity;
import com.norrovex.pullups.adapters.ExerciseGridAdapter;
import com.norrovex.pullups.customviews.MinutesSecondsTextViewDialog;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.google.gson.Gson;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExercisesFragment extends ParentFragment{
	
	private Workout workout;
	/**
	 * Exercise whose sets/reps/rest dialog is open; set by addToSelectedExercises and read when
	 * that dialog saves.
	 */
	private Exercise exercisetoadd;
	
	/**
	 * Exercise sent to the edit screen, kept so the edit result can replace the same list row;
	 * null when creating.
	 */
	protected Exercise exerciseBeingEdited;
	
	/**
	 * Task codes for getExercises; the favorites code is used only when the running class is
	 * FavoritesFragment.
	 */
	protected static final int GET_MY_EXERCISES = 0;
	protected static final int GET_MY_FAVORITES = 1;
	protected long workoutid;
	/**
	 * Request codes for ViewExerciseActivity; onActivityResult tells a create result (0) from an
	 * edit result (1) by them.
	 */
	protected static int CREATEEXERCISE_REQUEST = 0;
	protected static int EDITEXERCISE_REQUEST = 1;
	protected WorkoutDao workoutDao;
	protected ExerciseDao exerciseDao;
	/**
	 * Set back to false by the data set observer each time the adapter reports a change.
	 */
	protected boolean exerciselistadapter_hasbeen_notified = false;
	/**
	 * String form of the runtime class, compared with FavoritesFragment's to choose between the
	 * two queries.
	 */
	protected String classname;
	private long lastloadedcollectionid = 0;
	protected AbsListView.OnScrollListener scrollListener;
	protected LinearLayout footer_loading;
	protected boolean isloading_collection = false;
	protected boolean first_collectionload = true;
	protected boolean reachtheendofcollection = false;
	protected boolean issearching = false;
	protected List<Exercise> savedexerciselist;
	protected ListView listview;
	protected List<Exercise> exerciselist;
	/**
	 * Latest search hits; the adapter shows this list while searching and is pointed back at
	 * exerciselist when the search closes.
	 */
	protected List<Exercise> searchList;
	protected ExerciseGridAdapter exerciselistadapter;
	public boolean inSelectionMode = false;
	/**
	 * Intent extra naming the selection flow, one of addnotetoexercise, selectchallengeexercises
	 * or addexercisetoworkout.
	 */
	private String action;
	private Dialog createworkoutexercisedialog;
	private Button savenewworkoutexercise;
	private TextView workoutexercisesets;
	private EditText workoutexercisereps;
	private TextView workoutexerciserest;
	private TextView workoutexercisename;
	private Date currentDate;
	private Date todaysdate;
	private Activity activity;
	/**
	 * Pending workout exercises, one entry per set, built by the dialog and written to the
	 * database only when done is tapped.
	 */
	private List<WorkoutExercise> workoutExerciseList;
	private MinutesSecondsTextViewDialog minutesSecondsTextViewDialog;
	/**
	 * Exercise ids picked for a challenge; each tap toggles one id in or out.
	 */
	protected List<Long> challengeexercisesids;
	private WorkoutExerciseDao workoutExerciseDao;
	/**
	 * Observer replaced on every resume and dropped on pause.
	 */
	protected DataSetObserver dataSetObserver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver reruns onResume; it is only registered in the addexercisetoworkout flow,
		// under a billing-ready action keyed by the activity class.
		mMessageReceiver = new BroadcastReceiver() {
		    
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	onResume();
				
			}
		};
		classname = this.getClass().toString();
		
		activity = getActivity();
		title = "Exercises";
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The parent call with the layout id fills rootView, which every lookup below reads from.
		super.onCreateView(R.layout.fragment_exercises, inflater, container, savedInstanceState);
		listview = (ListView)rootView.findViewById(R.id.listview);
		footer_loading = (LinearLayout)inflater.inflate(R.layout.footer_loading, null);
	    // The footer is added before setAdapter, which older ListView versions require.
	    listview.addFooterView(footer_loading);
	    
		searchplate = searchView.findViewById(R.id.search_plate);
	    searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
	    searchManager = (SearchManager)activity.getSystemService(Context.SEARCH_SERVICE);
	    // Searchable info is taken from the hosting activity's component, so that activity's
	    // search configuration applies.
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
		searchAutoComplete.setHintTextColor(Color.WHITE);
		searchAutoComplete.setTextColor(Color.WHITE);
		searchView.setQueryHint("Search Exercises...");
		searchplate.setBackgroundResource(R.drawable.search_textfield_plate);
		
		 int searchImgId = R.id.search_close_btn; // layout ID of the search's "X" button
        
        View closeButton = searchView.findViewById(searchImgId);
        // LayoutParams takes raw pixels, so the close button is 70 px wide regardless of screen
        // density.
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(70, ViewGroup.LayoutParams.MATCH_PARENT);
        closeButton.setLayoutParams(layPar);
        closeButton.setPadding(10, 10, 10, 10);
	    
	    title = "Exercises";
	    
	    toolbar_title.setText(title);
		
    	Intent intent = activity.getIntent();
	    inSelectionMode = intent.getBooleanExtra("inSelectionMode", false);
	    action = intent.getStringExtra("action");
	    
	    if(inSelectionMode){
	    	title = "Select Exercises";
	    	menu_btn.setVisibility(View.GONE);
	    	doneHeaderButton.setVisibility(View.VISIBLE);
	    	backbutton.setVisibility(View.VISIBLE);
	    	
	    	// No done button here, because one pick finishes the activity in
	    	// selectExerciseToAddNoteTo.
	    	if(action.equals("addnotetoexercise")){
	    		doneHeaderButton.setVisibility(View.GONE);
	    	}
	    	else if(action.equals("selectchallengeexercises")){
	    		doneHeaderButton.setVisibility(View.VISIBLE);
	    		challengeexercisesids = new ArrayList<Long>();
	    		toolbar_title.setText("Select Challenge Exercises");
	    	}
	    	else if(action.equals("addexercisetoworkout")){
	    		doneHeaderButton.setVisibility(View.VISIBLE);
	    		// The workout id and the date come from the caller's intent; missing extras fall
	    		// back to -1.
	    		workoutid = intent.getLongExtra("workoutid", -1);
	    		long currentDateMillis = intent.getLongExtra("currentdate", -1);
	    		currentDate = new Date(currentDateMillis);
	    		
	    		
	    		// The dialog is built once here and reused for every exercise picked in this flow.
	    		createworkoutexercisedialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
	    		createworkoutexercisedialog.setContentView(R.layout.dialog_createworkoutexercise);
	    		createworkoutexercisedialog.setCancelable(true);
	    		workoutexercisesets = (TextView)createworkoutexercisedialog.findViewById(R.id.sets);
	    		workoutexercisereps = (EditText)createworkoutexercisedialog.findViewById(R.id.reps);
	    		workoutexerciserest = (TextView)createworkoutexercisedialog.findViewById(R.id.rest);
	    		savenewworkoutexercise = (Button)createworkoutexercisedialog.findViewById(R.id.save);
	    		workoutexercisename = (TextView)createworkoutexercisedialog.findViewById(R.id.title);
	    		
	    		minutesSecondsTextViewDialog = new MinutesSecondsTextViewDialog(activity);
	    		
	    		workoutDao = daoSession.getWorkoutDao();
	    		// Loaded once; addToSelectedExercises reads its current exercises for the limit
	    		// check, and insertSelectedExerciseIntoDB attaches the new rows to it.
	    		workout = workoutDao.load(workoutid);
	    		
	    		workoutExerciseDao = daoSession.getWorkoutExerciseDao();
	    	}
	    	
	    	workoutExerciseList = new ArrayList<WorkoutExercise>();
	    	savedexerciselist = new ArrayList<Exercise>();
	    }
	    
	    // These DAOs are fetched in every mode, since the list queries need exerciseDao even
	    // outside selection.
	    workoutDao = daoSession.getWorkoutDao();
	    exerciseDao = daoSession.getExerciseDao();
	    
	    exerciselist = new ArrayList<Exercise>();
	    searchList = new ArrayList<Exercise>();
	    
	    // The list was just created and is empty, so the loading footer starts hidden.
	    if(exerciselist.size() == 0){
	    	footer_loading.setVisibility(View.GONE);
	    }
	    
	    exerciselistadapter = new ExerciseGridAdapter(this, exerciselist);
	    exerciselistadapter.setExerciseDisplayType(2);
	    
	    // The adapter gets the mode and the action so its row taps can call back into the matching
	    // selection method here.
	    if(inSelectionMode){
	    	exerciselistadapter.setInSelectionMode(true);
	    	exerciselistadapter.setSelectionActionPurpose(action);
	    }
	    
	    listview.setAdapter(exerciselistadapter);
		
	    if(classname.equals(FavoritesFragment.class.toString())){
	    	getExercises(GET_MY_FAVORITES);
	    }
	    else{
	    	getExercises(GET_MY_EXERCISES);
	    }

		return rootView;
    }

	// GET_MY_FAVORITES loads the favorite exercises, any other task all of them, ordered by id
	private void getExercises(int task){
		Query<Exercise> query = (task == GET_MY_FAVORITES ? exerciseDao.queryBuilder().where(ExerciseDao.Properties.Favorite.eq(true)) : exerciseDao.queryBuilder()).orderAsc(ExerciseDao.Properties.Id).build();
		List<Exercise> list = query.list();

		exerciselist.clear();
		// After clear the size is 0, so this appends and the list holds exactly the query result.
		exerciselist.addAll(exerciselist.size(), list);
		exerciselistadapter.notifyDataSetChanged();
	}
	
	private void searchExercises(String searchtext){
		// SQL LIKE with % on both ends matches the text anywhere in the name, so "up" matches
		// "Pull ups"; SQLite's LIKE ignores ASCII case.
		Query<Exercise> query = exerciseDao.queryBuilder().where(ExerciseDao.Properties.Name.like("%"+searchtext+"%")).build();
		List<Exercise> list = query.list();
		
		// A search with no match shows an empty list.
		searchList.clear();
		searchList.addAll(list);
		// Swaps the adapter's data to the hits; the close listener swaps it back to exerciselist.
		exerciselistadapter.setData(searchList);
		
		isloading_collection = false;
		footer_loading.setVisibility(View.GONE);
	}
	
	public void onResume(){
		super.onResume();
		if(inSelectionMode && action != null && action.equals("addexercisetoworkout")&& mMessageReceiver != null){
			// A resume run by the receiver itself registers it once more, so it is taken off first.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				      new IntentFilter("billing-ready:"+String.valueOf(getActivity().getClass())));
		} 

		// Reloads with the same query choice as onCreateView, so rows changed elsewhere show up
		// after returning.
		getExercises(classname.equals(FavoritesFragment.class.toString()) ? GET_MY_FAVORITES : GET_MY_EXERCISES);
		exerciselistadapter.notifyDataSetChanged();
    	
    	// A new observer is made on each resume. onPause unregisters it and clears the field; one
    	// left by a resume that no pause followed is unregistered here.
    	if(dataSetObserver != null) exerciselistadapter.unregisterDataSetObserver(dataSetObserver);
    	dataSetObserver = new DataSetObserver() {
			
			// Any change the adapter reports clears the notified flag.
			public void onChanged() {
				super.onChanged();
				exerciselistadapter_hasbeen_notified = false;
			}
		};
		
		exerciselistadapter.registerDataSetObserver(dataSetObserver);
		
		// clickListener is a shared field reused for each listener below; each view keeps its own
		// reference once set.
		clickListener = null;
		
		searchOncloseListener = new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Closing search restores the full list; returning false lets SearchView run its
				// normal close handling.
				issearching = false;
				toolbar_title.setVisibility(View.VISIBLE);
				exerciselistadapter.setData(exerciselist);
				return false;
			}
		};
		
		
		searchView.setOnCloseListener(searchOncloseListener);
		
    	clickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				// The button toggles between the toolbar title and the expanded search view.
				if(toolbar_title.getVisibility() == View.GONE){
					searchView.setIconified(true);
					searchView.setVisibility(View.GONE);
					toolbar_title.setVisibility(View.VISIBLE);
				}
				else{
	                toolbar_title.setVisibility(View.GONE);
	                searchView.setVisibility(View.VISIBLE);
					searchView.setIconified(false);
					issearching= true;
				}
			}
		};
		
		searchbutton.setOnClickListener(clickListener);
		
		searchOncloseListener = null;
		clickListener = null;
		
    	SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() { 

    	@Override
    	public boolean onQueryTextSubmit(String s) {
    		// Returning false leaves submit to SearchView's default handling; filtering happens as
    		// the text changes.
    		return false;
    	}

		@Override
		public boolean onQueryTextChange(String s) {
			// Empty text runs no query, so clearing the box keeps the previous hits on screen
			// until search is closed.
			if(!Helper.isEmptyString(s)){
				searchExercises(s);
			}
			return false;
		}
    	};
    	
    	searchView.setOnQueryTextListener(queryTextListener);
    	
    	
		
		clickListener = new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// A null exercise opens the screen in create mode.
				startViewExerciseActivity(null);
			}
		};
		
		addHeaderButton.setOnClickListener(clickListener);
		
		if(inSelectionMode){
			if(action.equals("addexercisetoworkout")){
				
				clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Done needs at least one pending set; the dialog's save is what fills the
						// list.
						if(workoutExerciseList.size() > 0){
							insertSelectedExerciseIntoDB();
						}
						else{
							Toast.makeText(activity, "Please select at least one exercise to add", Toast.LENGTH_LONG).show();
						}
					}
				};
				
				doneHeaderButton.setOnClickListener(clickListener);
				
				
				clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						activity.finish();
					}
				};
				
				backbutton.setOnClickListener(clickListener);
	    		
				clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						workoutexercisereps.requestFocus();
						workoutexercisereps.selectAll();
					}
				};
				
				workoutexercisereps.setOnClickListener(clickListener);
				
				
				workoutexercisereps.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The keyboard's done or enter key acts like the dialog's save button.
						if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
				        	savenewworkoutexercise.performClick();
				        }
						
						return false;
					}
				});
				
				clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						minutesSecondsTextViewDialog.show();
						minutesSecondsTextViewDialog.setTitle("Rest");
						
						// The rest picker starts from the current text, e.g. the "0:30" default,
						// split into minutes and seconds.
						minutesSecondsTextViewDialog.minutes_et.setText(Helper.getMinutesFromString(workoutexerciserest.getText().toString()));
						minutesSecondsTextViewDialog.seconds_et.setText(Helper.getSecondsFromString(workoutexerciserest.getText().toString()));
						minutesSecondsTextViewDialog.save.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								String min = ""+minutesSecondsTextViewDialog.getMinutes();
								String sec = Helper.getDigitalValues(minutesSecondsTextViewDialog.getSeconds());
								// The rest text is written back in minutes:seconds form, which
								// temporarlySaveWorkoutExercise parses.
								workoutexerciserest.setText(min+":"+sec);
								minutesSecondsTextViewDialog.dismiss();
							}
						});
					}
				};
				
				workoutexerciserest.setOnClickListener(clickListener);
				
		    	clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Hides the keyboard and drops focus before validation, so the dialog can
						// close cleanly.
						Helper.toggleKeyboard(activity);
						workoutexercisereps.clearFocus();
						
						temporarlySaveWorkoutExercise();
					}
				};
				
				savenewworkoutexercise.setOnClickListener(clickListener);
			}
	    	else if(action.equals("selectchallengeexercises")){
				clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Done needs at least one toggled id.
						if(challengeexercisesids != null && challengeexercisesids.size() > 0){
							returnChallengeExercisesList();
						}
						else{
							Toast.makeText(activity, "Please select at least one exercise to add", Toast.LENGTH_LONG).show();
						}
					}
				};
				
				doneHeaderButton.setOnClickListener(clickListener);
				
				
				clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Back returns RESULT_CANCELED with an empty intent, so the caller gets no
						// ids.
						Intent resultIntent = new Intent();
						
						activity.setResult(Activity.RESULT_CANCELED, resultIntent);
						activity.finish();
					}
				};
				
				backbutton.setOnClickListener(clickListener);
	    	}
		}
	}
	
    /**
     * Opens the exercise screen for result. A null exercise means create (request 0). Otherwise it
     * means edit (request 1), with the exercise passed as Gson JSON and remembered so
     * onActivityResult can find its row.
     */
    public void startViewExerciseActivity(Exercise exercise){
    	exerciseBeingEdited = exercise;
		boolean isInCreatingNewExercise = true;
		int requestid = CREATEEXERCISE_REQUEST;
		
		intent = new Intent(activity, ViewExerciseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		if(exercise == null){
			isInCreatingNewExercise = true;
			requestid = CREATEEXERCISE_REQUEST;
		}
		else{
			isInCreatingNewExercise = false;
			requestid = EDITEXERCISE_REQUEST;
			
			intent.putExtra("exercise", new Gson().toJson(exercise));
			
		}
		
		intent.putExtra("isInCreatingNewExercise", isInCreatingNewExercise);
		startActivityForResult(intent, requestid);
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		//if this is true, then the user just saved a new exercise.
		if(requestCode == CREATEEXERCISE_REQUEST){
			
			
			switch(resultCode){
			case Activity.RESULT_OK:
				// The new exercise comes back as Gson JSON and is placed at the top of the list.
				String exercisetxtstr = data.getStringExtra("exercise");
				Exercise exercise = new Gson().fromJson(exercisetxtstr, Exercise.class);

				exerciselist.add(0, exercise);
				exerciselistadapter.notifyDataSetChanged();
			break;
			
			default:
			}
			
		}
		else if(requestCode == EDITEXERCISE_REQUEST){
			switch(resultCode){
			case Activity.RESULT_OK:
				if(exerciseBeingEdited != null){
					String exercisetxtstr = data.getStringExtra("exercise");
					Exercise exercise = new Gson().fromJson(exercisetxtstr, Exercise.class);
					
					// The edited copy replaces the row at the adapter position of the exercise
					// that was sent, then the remembered exercise is cleared.
					exerciselist.set(exerciselistadapter.getPositionOfExercise(exerciseBeingEdited), exercise);
					exerciselistadapter.notifyDataSetChanged();
					exerciseBeingEdited = null;
				}
				
			break;
			
			default:
				
			}
			
		}
	}
	
	public void onPause(){
		super.onPause();
    	
		// Mirrors the registration in onResume, so the receiver is registered only while the
		// fragment is resumed.
		if(inSelectionMode && action != null && action.equals("addexercisetoworkout")&& mMessageReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		}
		
		searchView.setOnCloseListener(null);
		searchbutton.setOnClickListener(null);
    	searchView.setOnQueryTextListener(null);
		addHeaderButton.setOnClickListener(null);
		
		// The observer from onResume is removed and the field cleared, so the next resume starts
		// fresh.
		exerciselistadapter.unregisterDataSetObserver(dataSetObserver);
		dataSetObserver = null;
		
		if(inSelectionMode){
			doneHeaderButton.setOnClickListener(null);
			backbutton.setOnClickListener(null);
			if(action.equals("addexercisetoworkout")){
				workoutexerciserest.setOnClickListener(null);
				workoutexerciserest.setOnFocusChangeListener(null);
			}
		}
		
		
	}
	
	/**
	 * Opens the sets/reps/rest dialog for the tapped exercise, or an upgrade prompt when the
	 * setting is not unlocked and either three or more sets are pending or the workout already
	 * holds three or more workout exercises. Pending entries count sets, so one exercise added
	 * with 3 sets already triggers the prompt on the next tap.
	 */
	public void addToSelectedExercises(final Exercise exercise){
		if(!App.setting.getUnlocked() && (workoutExerciseList.size() >= 3 || App.setting.getUnlocked() || workout.getWorkoutExerciseList().size() >= 3)){
			final Dialog dialog = Dialogs.alertDialog2(getActivity(), "PRO Version Only", "Upgrade to the PRO Version to add Unlimited exercises!", "Upgrade", "Cancel");
			 
			 View.OnClickListener positiveClickListener = new View.OnClickListener() {
	              
	                @Override
	                public void onClick(View arg0) {
	            	 	if(dialog != null){
	            	 		dialog.dismiss();
	            	 	}
	                    ((SelectExerciseActivity)getActivity()).showBuyingPopup();
	                }
	            
	        };
	        
	        View.OnClickListener negativeClickListener = new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View arg0) {
	                    if(dialog != null){
	            	 		dialog.dismiss();
	            	 	}
	                }
	            
	        };
	        
	        
	        dialog.findViewById(R.id.cancel).setBackgroundColor(Helper.getColor(activity, R.color.dark_gray2));
	        Dialogs.setPositiveClickListerner(dialog, positiveClickListener);
	        Dialogs.setNegativeClickListerner(dialog, negativeClickListener);
			dialog.show();
		}
		else{
			// Reps and rest are reset to 10 and 0:30 on each pick; the sets field keeps whatever
			// it last held.
			exercisetoadd = exercise;
			
			workoutexercisename.setText(exercise.getName());
			workoutexercisereps.setText("10");
			workoutexerciserest.setText("0:30");
			
			createworkoutexercisedialog.show();
			workoutexercisereps.requestFocus();
			workoutexercisereps.selectAll();
			Helper.toggleKeyboard(getActivity());
		}
	}
	
	private void temporarlySaveWorkoutExercise(){
		// Sets, reps and rest must all be non-blank and sets above 0; otherwise a fill-out error
		// popup is shown and nothing is added.
		if(!workoutexercisesets.getText().toString().trim().isEmpty() && !workoutexercisereps.getText().toString().trim().isEmpty() && !workoutexerciserest.getText().toString().trim().isEmpty() && Integer.valueOf(String.valueOf(workoutexercisesets.getText())) > 0){
			int reps = Integer.parseInt(workoutexercisereps.getText().toString());
			if(reps > 0){
				int sets = Integer.valueOf(String.valueOf(workoutexercisesets.getText()));
				// The rest text, e.g. "0:30", is converted to the stored break length.
				long breaklength = Helper.getNumSecondsFrommmss(workoutexerciserest.getText().toString());
				workoutexercisesets.clearFocus();
				workoutexercisereps.clearFocus();
				workoutexerciserest.clearFocus();
				createworkoutexercisedialog.dismiss();
				
				WorkoutExercise workoutExercise;
				
				// One WorkoutExercise is added per set, so 3 sets of 10 reps adds three entries,
				// each with target 10 and the same break length.
				for (int i = 0; i < sets; i++) {
					workoutExercise = new WorkoutExercise();
					
					workoutExercise.setExercise(exercisetoadd);
					workoutExercise.setTarget(reps);
					workoutExercise.setBreaklength(breaklength);
					workoutExercise.setCompleted(0);
					workoutExercise.setChronotimeelapsed(0L);
					workoutExercise.setDuration("00:00:00");
					
					workoutExerciseList.add(workoutExercise);
				}
			
				// The tint marks the exercise row as chosen; the entries stay pending until done.
				exerciselistadapter.tintSelectedExercise(exercisetoadd);
				
				exerciselistadapter.notifyDataSetChanged();
			}
			else{
				Helper.showErrorMsgPopup("Target needs to be greater than 0", activity);
			}
		}
		else{
			Helper.showErrorMsgPopup("Please fill out every fields", activity);
		}
	}
 	
	private void insertSelectedExerciseIntoDB(){

		for(WorkoutExercise workoutExercise : workoutExerciseList){
			// Clearing the id lets the DAO assign a fresh row id on insert.
			workoutExercise.setId(null);
			workoutExercise.setWorkout(workout);
			workoutExerciseDao.insert(workoutExercise);
			// Resetting greenDAO's cached to-many list makes the next getWorkoutExerciseList read
			// the new rows.
			workout.resetWorkoutExerciseList();
		}
		
		Intent resultIntent = new Intent();
		// The caller gets the workout id back with RESULT_OK and can reload that workout.
		resultIntent.putExtra("workoutid", workoutid);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
		
		Toast.makeText(activity, "Exercises Added", Toast.LENGTH_SHORT).show();
	}
	
	public void selectExerciseToAddNoteTo(Exercise exercise){
		// Returns the tapped exercise's id as RESULT_OK and finishes at once; only one pick is
		// possible in this flow.
		long exerciseid = exercise.getId();
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("exerciseid", exerciseid);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
	
	
	public void selectExercisesToAddToChallenge(Exercise exercise){
		// A second tap on the same exercise removes its id, so the list holds each id at most
		// once.
		if(challengeexercisesids.contains(exercise.getId())){
			challengeexercisesids.remove(exercise.getId());
		}
		else{
			challengeexercisesids.add(exercise.getId());
		}
	}

	private void returnChallengeExercisesList(){
	
		Intent resultIntent = new Intent();
		// The ids travel as ArrayList's string form, e.g. "[4, 9]" for ids 4 and 9, and the caller
		// has to parse that text.
		resultIntent.putExtra("exercisesids", challengeexercisesids.toString());
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
