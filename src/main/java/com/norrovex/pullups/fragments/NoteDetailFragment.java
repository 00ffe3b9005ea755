/*
 * Shows one note in detail: onCreate loads the note whose id comes in the fragment arguments,
 * onCreateView fills the exercise header, a still frame from the exercise's built-in video and the
 * note's title, text and date, and onResume wires the header and toolbar buttons. Tapping the
 * header opens the exercise screen, and the edit button opens the note editor with request code 0.
 * onActivityResult rereads the note when that editor returns OK. The twoPanels argument picks
 * between sharing the screen with the list and standing alone with its own back button. The fields
 * note, noteId and exercise are set in onCreate and onCreateView, and the click handlers read them
 * later.
 */
package com.norrovex.pullups.fragments;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.CreateNoteActivity;
import com.norrovex.pullups.activities.ViewExerciseActivity;
import com.norrovex.pullups.activities.ViewNotesActivity;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.Note;
import com.norrovex.pullups.dao.NoteDao;
import com.norrovex.pullups.helpers.Helper;
import com.google.gson.Gson;

public class NoteDetailFragment extends ParentFragment {


    //TWO-PANEL MODE
    boolean twoPanels=false;
    private boolean options_opened=false;

    private LinearLayout note_header;
    private ScrollView parentview;
    private TextView exercise_name_txv;
    private TextView exercise_subtitle_txv;

    private ImageView note_image;
    private TextView note_title_txv,note_text_txv;
    private TextView note_date_txv;

    private MediaMetadataRetriever mediaMetadataRetriever;


    private View.OnClickListener clickListener;
    private View.OnTouchListener onTouchListener;
    private Fragment fragment;
    private ViewNotesActivity activity;
    private boolean firstLaunch=true;

    //DATA
    private DaoSession daoSession;

    private NoteDao noteDao;
    /**
     * -1 means no note was chosen; note then stays null, and the header and edit button stay
     * hidden.
     */
    private long noteId;
    private Note note;
    private Exercise exercise;
    /**
     * Request code for the exercise screen opened from the header. The edit flow uses 0 instead,
     * and onActivityResult only acts on 0.
     */
    protected static int EDITEXERCISE_REQUEST=1;






    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        title="Notes";
        fragment=this;
        // The host must be a ViewNotesActivity; any other host throws ClassCastException here.
        activity=(ViewNotesActivity)fragment.getActivity();

        daoSession= App.getDaoSession();
        noteDao = daoSession.getNoteDao();


        // The arguments bundle must be set by the code that creates this fragment. Bundle.getLong
        // returns 0 when the key is absent, not -1, so a missing id still leads to a load of id 0.
        Bundle args = getArguments();
        noteId= args.getLong("noteId");
        twoPanels=args.getBoolean("twoPanels");

        if (noteId!=-1){
            // load returns null when no row has this id, which leaves the screen in its empty
            // state.
            note=noteDao.load(noteId);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The parent inflates fragment_detail_notes here, so rootView and toolbar are only read
        // after this call.
        super.onCreateView(R.layout.fragment_detail_notes,inflater, container,savedInstanceState);

        // In two-panel mode the add button and search field stay visible. As a standalone screen
        // the menu button gives way to a back button.
        if (twoPanels){
            addHeaderButton.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        }

        menubutton=(ImageButton)toolbar.findViewById(R.id.menu_button);
        backbutton=(ImageButton)toolbar.findViewById(R.id.back_button);

        if (!twoPanels) {
            menubutton.setVisibility(View.GONE);
            backbutton.setVisibility(View.VISIBLE);
        }


        parentview = (ScrollView)rootView.findViewById(R.id.parentview);

        editHeaderButton=(ImageButton)toolbar.findViewById(R.id.edit_headerbutton);
        // The edit button only appears when a note was loaded, so editNote is never reached
        // without one from this button.
        if (note!=null){
            editHeaderButton.setVisibility(View.VISIBLE);
        }else{
            editHeaderButton.setVisibility(View.GONE);
        }



        exercise_name_txv = (TextView)rootView.findViewById(R.id.exercise_name);
        exercise_subtitle_txv= (TextView)rootView.findViewById(R.id.exercise_subtitle);
        note_image=(ImageView)rootView.findViewById(R.id.note_image);
        note_title_txv = (TextView)rootView.findViewById(R.id.note_title);
        note_text_txv = (TextView)rootView.findViewById(R.id.note_text);
        note_date_txv = (TextView)rootView.findViewById(R.id.note_date);
        note_header = (LinearLayout)rootView.findViewById(R.id.detail_header);




        if (note!=null) { // IF A NOTE IS SELECTED
            note_header.setVisibility(View.VISIBLE);

            // The note's exercise relation is read and dereferenced at once, so every shown note
            // is expected to have an exercise.
            exercise=note.getExercise();
            exercise_name_txv.setText(exercise.getName());
            exercise_subtitle_txv.setText(exercise.getTargetmuscle());

            // Picks the built-in video resource by the gender setting: "female" maps video_f
            // through the female table, and any other value maps video_m through the male table.
            // The Integer returned by get is unboxed into int.
            int videosource= App.setting.getGender().equals("female")?AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f()):AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());
            Uri video=Uri.parse("android.resource://" + activity.getPackageName() + "/" + videosource);

            if (video!=null) {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(activity, video);
                // getFrameAtTime takes microseconds, so 1,000,000 is one second; OPTION_CLOSEST
                // takes the frame nearest that time, not only a key frame.
                Bitmap videoImage = mediaMetadataRetriever.getFrameAtTime(1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
                note_image.setImageBitmap(videoImage);
                // The native retriever is released as soon as its single frame is taken.
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }

            note_title_txv.setText(note.getTitle());
            note_text_txv.setText(note.getText());
            note_date_txv.setText(Helper.formatDateToMdyyyy(note.getTimeupdated()));


            editHeaderButton.setEnabled(true);
        }

        return rootView;



    }

    @Override
    public void onResume() {
        super.onResume();


        // Only the standalone screen has a back button; it replays a system back press.
        if (!twoPanels) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    simulateBackButton();
                }
            };
            backbutton.setOnClickListener(clickListener);
        }


        onTouchListener=null;



        // clickListener is reused as a holder. Each view keeps its own reference once set, so
        // reassigning the field later does not detach earlier listeners.
        clickListener=new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startExerciseActivity();
            }
        };
        note_header.setOnClickListener(clickListener);

        clickListener=new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                editNote();
            }
        };



        // In two-panel mode the list fragment sets this button's listener and edits its own
        // selected note.
        if (!twoPanels){
            editHeaderButton.setOnClickListener(clickListener);
        }

        firstLaunch=false;

    }



    @Override
    public void onPause()
    {

        super.onPause();


        // Detaches the header listener while paused; onResume sets a new one, so only one listener
        // is attached at a time.
        note_header.setOnClickListener(null);

        parentview.setOnTouchListener(null);
    }


    private void startExerciseActivity(){

        if (note!=null) { // IF A NOTE IS SELECTED

            intent=new Intent(getActivity(), ViewExerciseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            int requestid = EDITEXERCISE_REQUEST;
            boolean isInCreatingNewExercise=false;
            // The exercise is sent as a Gson JSON string, so the receiving screen must parse it
            // back into an Exercise.
            intent.putExtra("exercise",new Gson().toJson(exercise));
            intent.putExtra("isInCreatingNewExercise",isInCreatingNewExercise);

            startActivityForResult(intent, requestid);

        }
    }

    /**
     * Distance in pixels between the first two touch pointers, by Pythagoras: pointers at (0,0)
     * and (30,40) give 50. With fewer than two pointers the result is 0.
     */
    private double spacing(MotionEvent event) {
        double result=0;
        if (event.getPointerCount()>=2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result = Math.sqrt(x * x + y * y);
        }
        return result;
    }


    /**
     * Sends a soft-left key and then a back key through Instrumentation. sendKeyDownUpSync cannot
     * run on the main thread, so a new thread sends them, and the back key reaches the activity as
     * a normal back press.
     */
    private void simulateBackButton(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_SOFT_LEFT);
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }
        }).start();
    }




    /**
     * Opens the editor for this note with request code 0. Without a loaded note nothing happens.
     */
    private void editNote(){
        if (note!=null) {
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("existingNote", true);
            intent.putExtra("noteId", noteId);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 0 refreshes the view; a cancelled edit leaves the shown
        // text as it was.
        if (resultCode==Activity.RESULT_OK){
            if (requestCode==0){


                // Rereads the row so the edited title, text and update time appear. The exercise
                // header and image are left as they were.
                note=noteDao.load(noteId);

                note_title_txv.setText(note.getTitle());
                note_text_txv.setText(note.getText());
                note_date_txv.setText(Helper.formatDateToMdyyyy(note.getTimeupdated()));
            }

        }
    }



}
