/*
 * Lists notes newest first: either all notes, or only one exercise's notes when an exercise id
 * comes in the arguments. The user can scroll for more, search, open, edit, add and delete notes.
 * getNotes appends the notes updated before lastloadedcollectiondate and moves that cursor back to
 * the oldest one appended; the scroll listener calls it again near the end of the list, and an
 * empty result marks the end. Search swaps the adapter's data for a LIKE query result, and closing
 * the search restores notesList. Results from the note editor and the exercise picker return
 * through onActivityResult, which rereads the notes.
 */
package com.norrovex.pullups.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.CreateNoteActivity;
import com.norrovex.pullups.activities.SelectExerciseActivity;
import com.norrovex.pullups.activities.ViewNotesActivity;
import com.norrovex.pullups.adapters.NotesListAdapter;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.Note;
import com.norrovex.pullups.dao.NoteDao;
import com.norrovex.pullups.helpers.Helper;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteLeftMenuFragment extends ParentFragment {

    private TextView empty_list_view;

    /**
     * startCreateNoteActivity also uses SELECTEXERCISETOADDNOTETO, so results from both the
     * exercise picker and the note editor arrive under 1. The extras in each result tell them
     * apart.
     */
    private static final int EDITNOTE=0;
    private static final int SELECTEXERCISETOADDNOTETO=1;

    private String querytext;
    private Exercise exercise;

    //DATA
    private NoteDao noteDao;

    private List<Note> notesList,searchList;
    private NotesListAdapter notesListAdapter;
    private ListView drawerlistview;
    private NoteLeftMenuFragment thisfragment;
    /**
     * Id of the last tapped row. editNote and the EDITNOTE result both use it.
     */
    private long current_noteid;

    /**
     * -1 means all notes. Any other value limits every query to that exercise and puts a back
     * button and subtitle in the toolbar.
     */
    private long exerciseid=-1;


    private int current_position=0;

    private ViewNotesActivity activity;


    private View view;
    private View.OnKeyListener onKeyListener;

    private boolean twoPanels=false;

    /**
     * While true, the scroll listener loads nothing more.
     */
    private boolean issearching=false;

    private boolean searchmode=false;
    private boolean firstLaunch=true;
    /**
     * Set once a query returns no notes, and stops any further loads from scrolling.
     */
    private boolean reachtheendofcollection=false;
    /**
     * Keeps a second load from starting while one is running.
     */
    private boolean isloading_collection=false;

    /**
     * Cursor in epoch milliseconds: getNotes only takes notes updated strictly before it. A value
     * of 0 stops the scroll listener from loading.
     */
    private long lastloadedcollectiondate=0;

    private LinearLayout footer_loading;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity=(ViewNotesActivity)getActivity();

        thisfragment=this;

        daoSession=App.getDaoSession();
        noteDao = daoSession.getNoteDao();



        Bundle args = getArguments();
        twoPanels=args.getBoolean("twoPanels");
        // With a default of -1, a missing key means all notes. exercise is only dereferenced on
        // paths where exerciseid is not -1.
        exerciseid=args.getLong("exerciseid",-1);
        exercise=daoSession.getExerciseDao().load(exerciseid);

        if(exerciseid!=-1){
            title="Notes";
        }else{
            title="All Notes";

        }





    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(R.layout.fragment_leftmenu_notes, inflater,container, savedInstanceState);





        empty_list_view = (TextView)rootView.findViewById(R.id.empty_list_view);

        addHeaderButton.setVisibility(View.VISIBLE);




        drawerlistview = (ListView)rootView.findViewById(R.id.drawerlistview);


        // Inflated with no parent and only shown or hidden around loads.
        footer_loading=(LinearLayout)inflater.inflate(R.layout.footer_loading, null);

        searchplate = searchView.findViewById(R.id.search_plate);

        searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);


        // Ties the search field to the activity's searchable configuration from the system
        // SearchManager.
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));
        searchView.setQueryHint("Search Notes...");
        searchView.setVisibility(View.VISIBLE);

        searchplate.setBackgroundResource(R.drawable.search_textfield_plate);

        View searchView_closeButton =searchView.findViewById(R.id.search_close_btn);
        // The close button gets a fixed width of 70 raw pixels, not dp, and the full height.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(70,LinearLayout.LayoutParams.FILL_PARENT);
        searchView_closeButton.setLayoutParams(params);
        searchView_closeButton.setPadding(10, 10, 10, 10);

        menubutton=(ImageButton)toolbar.findViewById(R.id.menu_button);
        backbutton=(ImageButton)toolbar.findViewById(R.id.back_button);

        // Opened for one exercise: a back button replaces the menu, and the subtitle names the
        // exercise.
        if(exerciseid!=-1) {

            menubutton.setVisibility(View.GONE);
            backbutton.setVisibility(View.VISIBLE);
            toolbar_sub_title.setVisibility(View.VISIBLE);
            toolbar_sub_title.setText("for " + exercise.getName());
        }else{
            menubutton.setVisibility(View.VISIBLE);
            backbutton.setVisibility(View.GONE);

        }



        editHeaderButton=(ImageButton)toolbar.findViewById(R.id.edit_headerbutton);
        delete_btn=(ImageButton)toolbar.findViewById(R.id.delete_headerbutton);


        noteDao = daoSession.getNoteDao();
        notesList = new ArrayList<Note>();
        searchList = new ArrayList<Note>();







        // The list was just created and is empty, so the loading footer starts hidden.
        if (notesList.size()==0){
            footer_loading.setVisibility(View.GONE);
        }

        notesListAdapter = new NotesListAdapter(this,notesList);
        drawerlistview.setAdapter(notesListAdapter);


        // Setting the cursor to the current time makes the first query take every note updated
        // before now.
        lastloadedcollectiondate =new Date().getTime();
        getNotes();



        return rootView;



    }

    /**
     * Appends the next set of notes in descending update order. Example: notes updated at 300, 200
     * and 100 with the cursor at 400 are appended in that order, and the cursor becomes 100. The
     * next call then finds none older and sets reachtheendofcollection.
     */
    private void getNotes(){
        List<Note>notes;
        if (exerciseid!=-1) {
            notes = noteDao.queryBuilder()
                    .where(
                            NoteDao.Properties.Exerciseid.eq(exerciseid),
                            NoteDao.Properties.Timeupdated.lt(lastloadedcollectiondate))
                    .orderDesc(NoteDao.Properties.Timeupdated).list();
        }else{
            notes = noteDao.queryBuilder().where(NoteDao.Properties.Timeupdated.lt(lastloadedcollectiondate)).orderDesc(NoteDao.Properties.Timeupdated).list();

        }


        if (notes.size() > 0) {
            // The query sorts newest first, so the last entry is the oldest, and its time becomes
            // the next cursor.
            lastloadedcollectiondate = notes.get(notes.size()-1).getTimeupdated().getTime();

            notesList.addAll(notesList.size(), notes);
            notesListAdapter.notifyDataSetChanged();



        } else {
            reachtheendofcollection=true;

        }
        // Both paths clear the loading flag and hide the footer, so scrolling can trigger another
        // load unless the end flag is set.
        isloading_collection=false;
        footer_loading.setVisibility(View.GONE);
        checkIfListIsEmpty();


    }
    /**
     * Matches title or text with SQL LIKE '%text%', so "pull" finds "Pullup day" and "my pull
     * routine"; SQLite ignores case in LIKE only for ASCII letters. The results go into searchList
     * in no set order, and notesList is kept for when the search closes.
     */
    private void searchNotes(String searchtext){

        searchmode=true;

        List<Note>notes;
                if(exerciseid!=-1){
                    notes = noteDao.queryBuilder()
                            .where(NoteDao.Properties.Exerciseid.eq(exerciseid),noteDao.queryBuilder().or(NoteDao.Properties.Title.like("%" + searchtext + "%"),NoteDao.Properties.Text.like("%" + searchtext + "%")))
                            .build().list();

                }else{
                    notes = noteDao.queryBuilder()
                            .where(noteDao.queryBuilder().or(NoteDao.Properties.Title.like("%" + searchtext + "%"),NoteDao.Properties.Text.like("%" + searchtext + "%")))
                            .build().list();

                }


        // A search with no match shows an empty list.
        searchList.clear();
        searchList.addAll(notes);
        notesListAdapter.setData(searchList);
        notesListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();




        AbsListView.OnScrollListener onscreenchangedlistener;
        onscreenchangedlistener=new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // A load needs all four conditions: the end is not reached, no load is running,
                // the cursor is set and no search is active.
                if (!reachtheendofcollection && ! isloading_collection && lastloadedcollectiondate!=0 && !issearching){


                    // load the next page when the end of the list is reached
                    if (totalItemCount>visibleItemCount && (firstVisibleItem + visibleItemCount) >= totalItemCount-1){

                        // Example: with 20 items and 8 visible, a load starts once the first
                        // visible index is 11 or more (11 + 8 >= 19). A list that fits on screen,
                        // where the total is not above the visible count, never triggers one.
                        isloading_collection = true;

                        footer_loading.setVisibility(View.VISIBLE);


                        getNotes();
                    }
                }
            }
        };
        drawerlistview.setOnScrollListener(onscreenchangedlistener);



        AdapterView.OnItemClickListener drawerclicklistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The row is taken from the list shown, which is the search result while searching.
                Note note = notesListAdapter.getItem(position);
                current_position=position-1;

                // The chosen id is kept so that a later edit from the two-panel toolbar targets
                // this note.
                current_noteid=note.getId();


                activity.onItemSelected(current_noteid);


            }
        };
        drawerlistview.setOnItemClickListener(drawerclicklistener);


        searchOncloseListener=new SearchView.OnCloseListener(){
            @Override
            public boolean onClose() {
                issearching=false;
                toolbar_title.setVisibility(View.VISIBLE);

                // Restores the full list. Returning false lets SearchView do its default close
                // handling.
                notesListAdapter.setData(notesList);
                return false;
            }
        };
        searchView.setOnCloseListener(searchOncloseListener);



        SearchView.OnQueryTextListener queryTextListener;

        queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {


                // An empty query runs no search, so clearing the text keeps the last results until
                // the search is closed.
                if (!Helper.isEmptyString(newText)) {

                    searchNotes(newText);

                }


                // Returning false in both callbacks leaves the default SearchView behaviour in
                // place.
                return false;
            }
            public boolean onQueryTextSubmit(String query) {

                return false;
            }
        };

        searchView.setOnQueryTextListener(queryTextListener);
        // The listeners stay attached to their views; clearing these fields only drops this
        // fragment's own references.
        searchOncloseListener=null;
        clickListener=null;


            // In two-panel mode the toolbar's edit button belongs to this list and edits the last
            // tapped note.
            if (twoPanels) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editNote();


                    }
                };
                editHeaderButton.setOnClickListener(clickListener);
            }

        clickListener=null;

        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) {

                // A long press on any row switches to delete mode with a fresh adapter over
                // notesList. The pressed row is not selected here, and returning true consumes the
                // press so no normal click follows.
                delete_btn.setVisibility(View.VISIBLE);

                notesListAdapter=new NotesListAdapter(thisfragment,notesList);
                //LIST IS IN DELETE MODE
                notesListAdapter.setInDeleteMode(true);
                drawerlistview.setAdapter(notesListAdapter);
                notesListAdapter.notifyDataSetChanged();

                return true;
            }

        };
        drawerlistview.setOnItemLongClickListener(longClickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelectedNotes();

            }
        };
        delete_btn.setOnClickListener(clickListener);




        // The root view takes focus so that its key listener receives the back key that ends
        // delete mode.
        view = getView();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return onBackPressed(v,keyCode,event);
            }
        };
        view.setOnKeyListener(onKeyListener);
        firstLaunch=false;


        clickListener=new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // With an exercise known, the editor opens directly; otherwise the user first
                // picks an exercise.
                if (exerciseid!=-1){
                    startCreateNoteActivity(exerciseid);
                }else {
                    selectExerciseToAddNoteTo();
                }

            }
        };
        addHeaderButton.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                getActivity().onBackPressed();


            }
        };
        backbutton.setOnClickListener(clickListener);




    }



    @Override
    public void onPause()
    {

        super.onPause();

        // These listeners are detached while paused and set again in onResume.
        drawerlistview.setOnItemClickListener(null);

        searchView.setOnClickListener(null);
        searchView.setOnCloseListener(null);
        searchView.setOnQueryTextListener(null);
        menubutton.setOnClickListener(null);


        view.setOnKeyListener(null);
    }


    private void editNote(){
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("existingNote", true);
        intent.putExtra("noteId", current_noteid);
        startActivityForResult(intent, EDITNOTE);
    }

    private void selectExerciseToAddNoteTo(){
        Intent intent = new Intent(getActivity(), SelectExerciseActivity.class);
        intent.putExtra("inSelectionMode",true);
        intent.putExtra("action","addnotetoexercise");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, SELECTEXERCISETOADDNOTETO);
    }

    /**
     * Loads the exercise to pass its id and name to the editor. The editor's result comes back
     * under SELECTEXERCISETOADDNOTETO, the same code the picker uses.
     */
    private void startCreateNoteActivity(long exerciseid){
            Exercise exercise=daoSession.getExerciseDao().load(exerciseid);
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("exerciseId", exercise.getId());
            intent.putExtra("exerciseName", exercise.getName());
            intent.putExtra("existingNote", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, SELECTEXERCISETOADDNOTETO);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After an edit, the whole list is reread and the host is told to show the same note
        // again.
        if (requestCode==EDITNOTE){
            if (resultCode==Activity.RESULT_OK) {
                notesList.clear();
                notesList.addAll(reloadNotes());
                notesListAdapter.notifyDataSetChanged();
                activity.onItemSelected(current_noteid);
            }


        }else if (requestCode==SELECTEXERCISETOADDNOTETO){
            if (resultCode == Activity.RESULT_OK) {

                // A result with an exerciseid extra opens the editor for that exercise. One with a
                // noteid extra rereads the list and resets the cursor to now.
                long exerciseid=data.getLongExtra("exerciseid",-1);
                long noteid=data.getLongExtra("noteid",-1);
                if (exerciseid!=-1){
                    startCreateNoteActivity(exerciseid);
                }else if (noteid!=-1){
                    lastloadedcollectiondate =new Date().getTime();
                    notesList.clear();
                    notesList.addAll(reloadNotes());
                    // A new adapter over notesList replaces any search result that was shown.
                    notesListAdapter = new NotesListAdapter(this,notesList);
                    drawerlistview.setAdapter(notesListAdapter);
                    notesListAdapter.notifyDataSetChanged();
                    checkIfListIsEmpty();
                }
            }
        }
    }

    /**
     * Every note of this screen, newest first: only the exercise's notes when the screen has an
     * exercise id, as the first load takes them.
     */
    private List<Note> reloadNotes() {
        QueryBuilder<Note> query = noteDao.queryBuilder().orderDesc(NoteDao.Properties.Timeupdated);
        if (exerciseid != -1) {
            query.where(NoteDao.Properties.Exerciseid.eq(exerciseid));
        }
        return query.list();
    }

    /**
     * Removes each selected note from the list and the database, then leaves delete mode. With no
     * selection it only leaves delete mode.
     */
    private void deleteSelectedNotes(){
        List<Note> selectednotes=notesListAdapter.getSelectedNotes();

        if (selectednotes!=null && selectednotes.size()>0){
            for (Note note:selectednotes){
                notesList.remove(note);
                noteDao.delete(note);
            }

        }

        notesListAdapter.setInDeleteMode(false);

        notesListAdapter.notifyDataSetChanged();

        delete_btn.setVisibility(View.GONE);

        checkIfListIsEmpty();


    }

    /**
     * Consumes only the ACTION_UP of the back key while in delete mode, which ends that mode. The
     * ACTION_DOWN of the same press, other keys, and back outside delete mode all return false, so
     * the activity handles them.
     */
    public boolean onBackPressed(View v, int keyCode, KeyEvent event)
    {
        if (notesListAdapter.isInDeleteMode()){
            if ((event.getAction()==KeyEvent.ACTION_UP)){
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {

                    notesListAdapter.setInDeleteMode(false);
                    notesListAdapter.notifyDataSetChanged();

                    delete_btn.setVisibility(View.GONE);

                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Checks notesList, not the search result, so the empty message reflects the full list.
     */
    private void checkIfListIsEmpty(){

        if (notesList.size() == 0) {
            showEmptyListMessage();
        } else {
            hideEmptyListMessage();
        }
    }

    private void showEmptyListMessage(){

        drawerlistview.setVisibility(View.GONE);
        empty_list_view.setVisibility(View.VISIBLE);
    }
    private void hideEmptyListMessage(){
        empty_list_view.setVisibility(View.GONE);
        drawerlistview.setVisibility(View.VISIBLE);

    }

}
