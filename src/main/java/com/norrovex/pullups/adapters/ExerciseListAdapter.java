/*
 * Shows exercises one per row with a name, a favorite icon, an options button and a thumbnail
 * frame from the exercise's bundled video. getView binds each row position into a ViewHolder that
 * is built once per inflated row. The holder's listeners read its position field at click time, so
 * a recycled row acts on the exercise it currently shows. The options button opens a dialog whose
 * choices run parent-adapter actions, and rows whose ids are in selectedExercisesIds get a light
 * silver background.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExerciseListAdapter extends ExerciseCollectionParentAdapter {
    /**
     * Scratch retriever, created and released for each row bound in getView.
     */
    private MediaMetadataRetriever mediaMetadataRetriever;
    private boolean inselectionmode = false;
    /**
     * Starts empty and is never cleared here; tintSelectedExercise only adds to it.
     */
    private List<Long> selectedExercisesIds = new ArrayList<Long>();
    private String selectionActionPurpose;
    //constructor
    public ExerciseListAdapter(Activity activity, List<Exercise> data) {
        super(activity, data);

    }

    public ExerciseListAdapter(Fragment fragment, List<Exercise> data) {
        super(fragment, data);
    }

    /**
     * Only affects rows inflated afterwards, since ViewHolder reads the flag when it is built.
     */
    public void setInSelectionMode(boolean selectionmode) {
        this.inselectionmode = selectionmode;
    }

    public void setSelectionActionPurpose(String purpose) {
        this.selectionActionPurpose = purpose;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Exercise getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id follows the position, not the exercise,
        // when data changes.
        return i;
    }

    @Override
    public int getPositionOfExercise(Exercise clickedexercise) {
        // Relies on Exercise.equals through indexOf and returns -1 when the exercise is not in
        // data.
        return data.indexOf(clickedexercise);
    }

    /**
     * One per inflated row, stored in its tag; the listeners wired here read the position field,
     * which getView updates on each bind.
     */
    class ViewHolder {
        public ViewHolder(final View v) {
            this.itemView = v;
            name = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.image);
            // targetmuscle is bound to the view with id name, while name uses id title; getView
            // sets text only on name.
            targetmuscle = (TextView) v.findViewById(R.id.name);
            favorite = (ImageButton) v.findViewById(R.id.favorite);

            option = (ImageButton) v.findViewById(R.id.option);
            // Button visibility is fixed at build time from inselectionmode.
            if(inselectionmode){
                favorite.setVisibility(View.GONE);
                option.setVisibility(View.GONE);
            }else{
                favorite.setVisibility(View.VISIBLE);
                option.setVisibility(View.VISIBLE);
            }
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the holder field, so the toggle follows the exercise last bound
                    // to this row, and the whole row view is passed along.
                    Exercise e = data.get(position);
                    addToOrRemoveFromFavorites(e, v);

                }
            };
            favorite.setOnClickListener(clickListener);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's grandparent is taken as the row to highlight while the dialog
                    // is open, so the button must sit two levels below it in the layout.
                    final ViewGroup grandParent = (ViewGroup) ((ViewGroup) view.getParent()).getParent();
                    grandParent.setSelected(true);
                    exercise = data.get(position);
                    // A null builtin flag is treated as custom, so such exercises get Edit and
                    // Delete.
                    if (exercise.getBuiltin()!= null && exercise.getBuiltin()) {
                        // Item 3 reads Remove or Add depending on the current favorite flag, and
                        // both labels run the same toggle below.
                        if (exercise.getFavorite()) {
                            exerciseoptionsdialog = Dialogs.listviewDialog(
                                    exercise.getName(),
                                    Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Remove From Favorites"),
                                    (AppCompatActivity) activity,
                                    R.layout.listitem_dialoglist);
                        } else {
                            exerciseoptionsdialog = Dialogs.listviewDialog(
                                    exercise.getName(),
                                    Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Add To Favorites"),
                                    (AppCompatActivity) activity,
                                    R.layout.listitem_dialoglist);

                        }
                    } else {
                        if (exercise.getFavorite()) {
                            exerciseoptionsdialog = Dialogs.listviewDialog(
                                    exercise.getName(),
                                    Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Remove From Favorites", "Edit", "Delete"),
                                    (AppCompatActivity) activity,
                                    R.layout.listitem_dialoglist);
                        } else {
                            exerciseoptionsdialog = Dialogs.listviewDialog(
                                    exercise.getName(),
                                    Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Add To Favorites", "Edit", "Delete"),
                                    (AppCompatActivity) activity,
                                    R.layout.listitem_dialoglist);

                        }

                    }
                    final ListView dialogListview = ((ListView) exerciseoptionsdialog.findViewById(R.id.dialog_listview));

                    dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tag holds the holder position from when the dialog opened; the
                            // onItemClick position parameter shadows the holder field and is the
                            // chosen option index.
                            int exerciseposition = Integer.parseInt(dialogListview.getTag().toString());
                            Exercise exercise = data.get(exerciseposition);
                            // Options 0 to 3 exist for every exercise, and 4 and 5 (Edit, Delete)
                            // only for custom ones; any choice then dismisses the dialog.
                            switch (position) {
                                case 0:
                                    addToWorkout(exercise);
                                    break;
                                case 1:
                                    addNote(exercise);
                                    break;
                                case 2:
                                    viewNotes(exercise);
                                    break;
                                case 3:
                                    addToOrRemoveFromFavorites(exercise, v);
                                    break;
                                case 4:
                                    editExercise(exercise);
                                    break;
                                case 5:
                                    deleteExercise(exercise);
                                    break;
                            }
                            exerciseoptionsdialog.dismiss();
                        }
                    });
                    // position here resolves to the holder field, since this onClick has no
                    // parameter of that name.
                    dialogListview.setTag(position);
                    exerciseoptionsdialog.show();
                    // Clears the row highlight on any dismissal, including after an option is
                    // picked.
                    onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            grandParent.setSelected(false);
                        }
                    };
                    exerciseoptionsdialog.setOnDismissListener(onDismissListener);
                    onDismissListener = null;
                }
            };
            option.setOnClickListener(clickListener);
            // clickListener was only a scratch slot; the buttons keep their own listeners.
            clickListener = null;

        }

        View itemView;
        int position;
        TextView name, targetmuscle;
        ImageView image;
        ImageButton favorite;
        ImageButton option;
        View.OnClickListener clickListener;
        DialogInterface.OnDismissListener onDismissListener;

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            //this is a brand new view so build it from scratch and set a viewholder to store refs for reuse
            v = inflater.inflate(R.layout.listitem_exercise1, null);
            holder = new ViewHolder(v);
            assert v != null;
            v.setTag(holder);
        } else {
            //view is being reused so skip the build and retrieve in the tag
            holder = ((ViewHolder) v.getTag());

        }
        if (holder != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            // The adapter-level exercise field serves as scratch for this bind and is reset to
            // null afterwards.
            exercise = data.get(position);
            if (exercise != null) {
                holder.position = position;
                // Selected rows get a flat light silver background, and the others get the
                // transparent selector back, so reuse clears an old mark.
                if (selectedExercisesIds.contains(exercise.getId())) {
                    holder. itemView.setBackgroundColor(Helper.getColor(activity, R.color.lightsilver));
                } else {
                    holder.itemView.setBackground(Helper.getDrawable(activity, R.drawable.selector_transparent));

                }
                holder.name.setText(exercise.getName());
                // The heart icon reflects the stored favorite flag at bind time.
                if(exercise.getFavorite()){
                    holder.favorite.setBackgroundResource( R.drawable.ic_liked);
                }else{
                    holder.favorite.setBackgroundResource( R.drawable.ic_like);
                }
                // Picks the bundled video resource by the gender setting, from the female or male
                // map keyed by the matching video field, and unboxes it to int.
                int videoid = App.setting.getGender().equals("female")?AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f()):AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());
                Uri videoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoid);
                if (videoURI != null) {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(activity, videoURI);
                    // 1000000 microseconds is 1 second; OPTION_CLOSEST decodes the frame nearest
                    // that time, not just the nearest sync frame.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST); //unit in microsecond
                    holder.image.setImageBitmap(bitmap);
                    try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }
                exercise = null;

            }
        }
        return v;
    }

    /**
     * Adds the id without a duplicate check or a redraw, so the tint appears on the next getView
     * for that row.
     */
    public void tintSelectedExercise(Exercise e) {
        selectedExercisesIds.add(e.getId());
    }
}
