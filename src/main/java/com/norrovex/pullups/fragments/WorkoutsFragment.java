/*
 * Shows the user's non-challenge workouts in a list and lets them create, rename and share them.
 * Each resume reloads the list from the database, custom workouts first, and rewires the add
 * button and Back handling; a local broadcast triggers the same reload. The add button opens a
 * name dialog whose save button runs createOrEditWorkout, which validates the name, writes the
 * workout and updates workoutList in place. The share dialog stores the chosen workout in a field
 * and then launches ShareActivity with its id. Both dialogs are built in onCreateView and closed
 * at destroy.
 */
package com.norrovex.pullups.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.ShareActivity;
import com.norrovex.pullups.adapters.WorkoutListAdapter;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkoutsFragment extends ParentFragment {

	protected WorkoutDao workoutDao;
    private WorkoutExerciseDao workoutExerciseDao;
	
	/**
	 * Replaced on every reload; createOrEditWorkout adds new workouts at index 0 and then notifies
	 * the adapter built over it.
	 */
	protected List<Workout> workoutList;
	
	protected WorkoutListAdapter workoutlistadapter;
	
	private Button savenewworkout;
	private TextView createworkout_error_txv;
	
	private View view;
	private boolean editingexistinworkout = false;
	private Animation slide_in_from_left, slide_in_from_right;
	
	private Fragment fragment;
	private Dialog dialog_shareoptions;
	private FrameLayout dialogview2;
	private TextView shareoptions_title_txv;
	private Button upload_btn, share_fb_btn, share_other_btn, 
    				restartworkout_btn, exitworkout_btn;
	private ImageButton closeshareoptions_btn;
	private TextView currentdate_txv;
	private ImageView previousday_btn, nextday_btn;
	private int daynumber = 1;	
	
	private TextView checkboxlabel_mon, checkboxlabel_tue, checkboxlabel_wed, 
				checkboxlabel_thu, checkboxlabel_fri, checkboxlabel_sun, checkboxlabel_sat;
    
    protected Dialog createworkoutdialog;
    /**
     * currentDate starts as todaysDate; Back steps the shown day back only while currentDate is
     * after todaysDate, and new workouts take currentDate as their date.
     */
    protected Date todaysDate, currentDate;
    protected TextView createworkoutdialog_title;
    private TextView completed_circle_txt, remaining_circle_txt,
												target_circle_txt;
    protected EditText newworkoutname_et;
    protected List<Workout> savedWorkouts;
    
    protected FrameLayout main_container;
    protected ListView workouts_listview;
    protected LinearLayout workoutslistview_header;
    private TextView empty_list_view;
    
    /**
     * Passed to each new adapter on reload; it is protected, so a subclass may change it before
     * the list loads.
     */
    protected boolean iscustomworkout = true;
	    
    protected LinearLayout previousnextday_container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any "app-unlocking-changed" broadcast reruns onResume, which reloads the list and
		// rewires listeners; the receiver is registered in onCreateView and unregistered in
		// onDestroy.
		mMessageReceiver = new BroadcastReceiver() {
	    	@Override
	    	public void onReceive(Context context, Intent intent) {	    	   		
	       		onResume();
	    	}
	    };
	    
	    // Kept for the anonymous listeners below, where this would refer to the listener itself.
	    fragment = this;
	    
		title = "Workouts";
		daoSession = App.getDaoSession();
		workoutDao = daoSession.getWorkoutDao();
		workoutExerciseDao = daoSession.getWorkoutExerciseDao();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The parent call must leave rootView set, since every lookup below reads it.
		super.onCreateView(R.layout.fragment_workouts, inflater, container, savedInstanceState);
		
		main_container = (FrameLayout) rootView.findViewById(R.id.main_container);
	
		workouts_listview = (ListView) rootView.findViewById(R.id.listview);			
		empty_list_view = (TextView) rootView.findViewById(R.id.empty_list_view);
		
		addBottomBtn = (Button) rootView.findViewById(R.id.add_bottom_btn);
		
		dialog_shareoptions = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

		dialogview2 = (FrameLayout) inflater.inflate(R.layout.dialog_shareoptions, null);
		
		dialog_shareoptions.setContentView(dialogview2);
		dialog_shareoptions.setCancelable(true);
				
		shareoptions_title_txv = (TextView) dialogview2.findViewById(R.id.title);
		shareoptions_title_txv.setText("");
		// Upload, restart and exit are hidden by hiding their parent rows, so the share dialog
		// offers only Facebook, other apps and close.
		upload_btn = (Button) dialogview2.findViewById(R.id.upload);
		((ViewGroup)upload_btn.getParent()).setVisibility(View.GONE);
		share_fb_btn = (Button) dialogview2.findViewById(R.id.share_fb);
		share_other_btn = (Button) dialogview2.findViewById(R.id.share_other);
		restartworkout_btn = (Button) dialogview2.findViewById(R.id.restartworkout);
		((ViewGroup)restartworkout_btn.getParent()).setVisibility(View.GONE);
		exitworkout_btn = (Button) dialogview2.findViewById(R.id.exitworkout);
		((ViewGroup)exitworkout_btn.getParent()).setVisibility(View.GONE);
		closeshareoptions_btn = (ImageButton) dialogview2.findViewById(R.id.close);
		closeshareoptions_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_shareoptions.dismiss();
			}
		});
		share_fb_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_shareoptions.dismiss();
				shareOn("Facebook");
			}
		});
		share_other_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_shareoptions.dismiss();
				shareOn("Other Apps");
			}
		});
				
		// Reused for both creating and renaming; showCreateOrEditWorkoutDialog resets its text,
		// title and save listener each time it opens.
		createworkoutdialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		
		createworkoutdialog.setContentView(R.layout.dialog_createworkout);		
		createworkoutdialog.setCancelable(true);			
		
		createworkoutdialog_title = (TextView) createworkoutdialog.findViewById(R.id.headertitle);
		newworkoutname_et = (EditText) createworkoutdialog.findViewById(R.id.title);
		
		if(mMessageReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(mMessageReceiver, new IntentFilter("app-unlocking-changed"));
		}
		
		newworkoutname_et.clearFocus();
		createworkout_error_txv = (TextView) createworkoutdialog.findViewById(R.id.error_txv);
		savenewworkout = (Button) createworkoutdialog.findViewById(R.id.save);
	
		// currentDate starts at today's value, so Back falls through to default handling until
		// currentDate is moved forward.
		todaysDate = Helper.getDateWithZeroTime(new Date());
		
		currentDate = todaysDate;
			 				
		return rootView;
	}
	
	private void loadOrReloadListView() {
		
		// Custom non-challenge workouts come first, then non-custom ones, each part newest id
		// first: custom ids 3 and 7 plus non-custom ids 1 and 5 give 7, 3, 5, 1. Challenge
		// workouts are left out.
		workoutList = workoutDao.queryBuilder()
				.where(WorkoutDao.Properties.Fromchallenge
				.eq(false), WorkoutDao.Properties.Custom
				.eq(true))
				.orderDesc(WorkoutDao.Properties.Id).list();
		workoutList.addAll(workoutDao.queryBuilder()
				.where(WorkoutDao.Properties.Fromchallenge.eq(false)
				,WorkoutDao.Properties.Custom.eq(false))
				.orderDesc(WorkoutDao.Properties.Id)
                                        .list());
		
		// The cast requires the query result to be an ArrayList; a fresh adapter is made on each
		// reload with the current custom flag and date.
		workoutlistadapter = new WorkoutListAdapter(this, null, (ArrayList<Workout>) workoutList);
		
		workoutlistadapter.setIsCustomWorkout(iscustomworkout);
		workoutlistadapter.setDate(currentDate);
		
		workouts_listview.setAdapter(workoutlistadapter);	
		
		checkIfListIsEmpty();		
	}	

	@Override
	public void onResume(){
		super.onResume();
		
		loadOrReloadListView();				
		
		view = this.getView();		 

	    if(view != null) {
	    	// The root view needs focus for its key listener to receive Back, which onBackPressed
	    	// may consume.
	    	view.setFocusableInTouchMode(true);
	        view.requestFocus();
	        view.setOnKeyListener( new View.OnKeyListener() {	            
	            @Override
	            public boolean onKey( View v, int keyCode, KeyEvent event ) {	                
	                return onBackPressed( v, keyCode, event );
	            }
	        } );
	    }
	    	    
	    // Unlike the list query, this one keeps custom workouts that came from a challenge and
	    // sorts oldest first.
	    savedWorkouts = workoutDao.queryBuilder().where(WorkoutDao.Properties.Custom.eq(true)).orderAsc(WorkoutDao.Properties.Id).list();	 
									
		clickListener = new View.OnClickListener() {					
			@Override
			public void onClick(View view) {					
				Helper.toggleKeyboard(fragment.getActivity());					
				// Null selects the New Workout mode of the dialog.
				showCreateOrEditWorkoutDialog(null);							
			}
		};		
		addBottomBtn.setOnClickListener(clickListener);
						
        if(workoutList!=null) {
	        for(Workout workout : workoutList) {
	        	// Resetting the to-many list makes the next read query the exercises again.
	        	workout.resetWorkoutExerciseList();
	        	workoutlistadapter.notifyDataSetChanged();
	        }
        }
	}

	@Override
	public void onPause() {		
		super.onPause();
			
		// Listeners are cleared while paused, and onResume restores the add button. Save keeps
		// its listener, so a dialog left open saves after the resume, and is cleared at destroy.
		addBottomBtn.setOnClickListener(null);
		createworkoutdialog.setOnDismissListener(null);
	}
	
	public void showCreateOrEditWorkoutDialog(final Workout existingOrNewWorkout) {
		// Cleared first so a name typed earlier does not carry into a new workout; for edits it is
		// filled below.
		newworkoutname_et.setText("");

        newworkoutname_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or an unspecified action, as a hardware Enter key can give, triggers the
                // same save; returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    savenewworkout.performClick();
                }
                return false;
            }
        });

		if(existingOrNewWorkout!=null) {
			createworkoutdialog_title.setText("Change Workout Name");
			editingexistinworkout = true;
			newworkoutname_et.setText(existingOrNewWorkout.getName());
		}
		else {
			createworkoutdialog_title.setText("New Workout");
		}
		createworkout_error_txv.setVisibility(View.GONE);
		
		// The listener captures this call's workout, so each showing saves to the workout it was
		// opened for; it also replaces the clickListener field, which onResume reassigns.
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Helper.closeKeyBoard(getActivity());
				createOrEditWorkout(existingOrNewWorkout, 
						Helper.getTextFromTextView(newworkoutname_et));
			}
		};		
		savenewworkout.setOnClickListener(clickListener);
	 	
		createworkoutdialog.show();	
	}
	
	public void createOrEditWorkout(Workout existingOrNewWorkout, String text) {									
		// Trims and collapses whitespace runs before validation: "  Leg   Day " becomes "Leg Day",
		// 7 characters, which passes.
		String cleantext = text.trim().replaceAll("\\s+", " ");
				
		createworkout_error_txv.setVisibility(View.GONE);			
		// Accepts 3 to 20 letters, digits, spaces, dots, underscores, hyphens and characters
		// U+00C0 to U+00FF; "ab" fails on length. On failure the dialog stays open with the error
		// shown.
		if(!Helper.isValidInput(cleantext, "^[\\.a-zA-Z\u00c0-\u00ff0-9 _-]{3,20}$")
				||(cleantext==null)||(Helper.isEmptyString(cleantext))) {
			createworkout_error_txv.setVisibility(View.VISIBLE);			
			createworkout_error_txv.setText("Invalid Workout Title: Workout titles must be 3 to 20 characters long.");		
		}
		else {					   
			if(existingOrNewWorkout!=null) {					
				existingOrNewWorkout.setName(cleantext);
				// Renaming also clears the stored repeat days.
				existingOrNewWorkout.setRepeatdays("");
				existingOrNewWorkout.update();
				
				workoutlistadapter.notifyDataSetChanged();
			}
			else {	
				Workout newworkout = new Workout();
				newworkout.setUnlocked(true);
				newworkout.setCustom(true);
				newworkout.setFromchallenge(false);
				newworkout.setIntensity("Custom");
				newworkout.setName(cleantext);
				// The new workout takes the shown day, not necessarily today, as both its date and
				// its formatted date.
				newworkout.setDate(Helper.getDateWithZeroTime(currentDate));
				newworkout.setStarted(false);
	    		newworkout.setCompleted(false);
				newworkout.setChronotimeelapsed(0L); //secondselapsed								
				newworkout.setDuration("00:00:00");
				newworkout.setUploaded(false);
				newworkout.setHaschanged(false);
				newworkout.setFormateddate(Helper.formatDateToMMddyyyy(currentDate));

				// insert returns the new row id, which is copied back so later updates and shareOn
				// see it.
				long workoutid = workoutDao.insert(newworkout);
                newworkout.setId(workoutid);
	    		
	    		// Index 0 keeps it at the top, matching the newest-first order of custom workouts
	    		// from the reload.
	    		workoutList.add(0, newworkout);
					    		
    		    workoutlistadapter.notifyDataSetChanged();	    		    
    		}
			createworkoutdialog.dismiss();			
		}
		
		checkIfListIsEmpty();
	}
	
	private Workout workouttoshare;
	
	public void showShareDialog(Workout workout) {
		// Must run before shareOn, which reads this field for the id to share.
		workouttoshare = workout;
		dialog_shareoptions.show();			
	}
	
	private void shareOn(String sharingappname) {
		Intent sharingintent = new Intent(getActivity(), ShareActivity.class);
		// The button's label, Facebook or Other Apps, travels as sharingappname.
		sharingintent.putExtra("workoutid", workouttoshare.getId());
		sharingintent.putExtra("sharingappname", sharingappname);
		startActivity(sharingintent);		
	}	
	
	public boolean onBackPressed( View v, int keyCode, KeyEvent event ) {
	    // Acts only on the Back key-up; when a later day is shown it steps one day back through
	    // previousday_btn and consumes the key, otherwise it returns false so the default Back
	    // runs.
	    if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
	    	if(currentDate.after(todaysDate)) {
		    	previousday_btn.performClick();
		    	return true;
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    return false;
	}
	
	public void checkIfListIsEmpty() {
		// A null list counts as not empty, so the message stays hidden before the first load.
		if((workoutList!=null)&&(workoutList.size()==0)) {
			showEmptyListMessage();
		}
		else {
			hideEmptyListMessage();
		}
	}
	
	private void showEmptyListMessage() {
		// Only the exact WorkoutsFragment class hides the list view; subclasses toggle just the
		// empty message.
		if(this.getClass().equals(WorkoutsFragment.class)) workouts_listview.setVisibility(View.GONE);
		empty_list_view.setVisibility(View.VISIBLE);
	} 
	
	private void hideEmptyListMessage() {
		if(this.getClass().equals(WorkoutsFragment.class)) workouts_listview.setVisibility(View.VISIBLE);
		empty_list_view.setVisibility(View.GONE);
	}
	
	@Override
	 public void onDestroy() {
		 // Matches the registration in onCreateView.
		 if(mMessageReceiver!=null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		 if(savenewworkout!=null) savenewworkout.setOnClickListener(null);
		 // Dialogs still open are closed with their screen.
		 if(createworkoutdialog!=null) createworkoutdialog.dismiss();
		 if(dialog_shareoptions!=null) dialog_shareoptions.dismiss();
		 super.onDestroy();
	 }
}
