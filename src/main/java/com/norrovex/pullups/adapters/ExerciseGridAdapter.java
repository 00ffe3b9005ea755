/*
 * Lays exercises out as rows of square tiles in a list view. Each row is one inflated layout whose
 * children are ExerciseGridSquare views, and row r shows the exercises at data indexes
 * r*numColumns up to r*numColumns+numColumns-1. getView binds each square's name, a frame from the
 * exercise's bundled video, and a tint when selection mode marks it. The click listeners are wired
 * once in ViewHolder and find their exercise through the holder's positions array, which getView
 * rewrites on each bind. Depending on selection mode and selectionActionPurpose, clicks open an
 * options dialog, toggle favorites through the parent adapter, or pass the exercise to
 * ExercisesFragment.
 */
package com.norrovex.pullups.adapters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.customviews.ExerciseGridSquare;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.fragments.ExercisesFragment;
import com.norrovex.pullups.fragments.FavoritesFragment;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExerciseGridAdapter extends ExerciseCollectionParentAdapter {
    /**
     * Created fresh for each square bound in getView and released right after its frame is read;
     * the field only carries it between those steps.
     */
    private MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * Read at different times: ViewHolder checks it once when a row is built to decide whether the
     * options button gets a listener, while the square click and getView read it at click and bind
     * time.
     */
    private boolean inselectionmode = false;
    /**
     * Ids of exercises marked in selection mode; null until setInSelectionMode runs, which also
     * replaces it with an empty list each time it is called.
     */
    private List<Long> selectedExercisesIds;
    /**
     * Chooses what a square click does in selection mode: "addnotetoexercise" and
     * "selectchallengeexercises" have their own branches, and any other value falls through to
     * addToSelectedExercises. It must be set before a selection-mode click or
     * tintSelectedExercise, since both call equals on it.
     */
    private String selectionActionPurpose;
    protected int numColumns = 2;

    public ExerciseGridAdapter(Fragment fragment, List<Exercise> exercisesList) {
        super(fragment, exercisesList);
        // The column count comes from a string resource, and Integer.valueOf throws
        // NumberFormatException if that string is not a whole number. It must be set before any
        // ViewHolder is built, because square sizes divide by it.
        numColumns = Integer.valueOf(fragment.getString(R.string.num_columns_exercises));
    }

    @Override
    public int getCount() {
        // Counts rows, not exercises, as a ceiling division of the item count by the column count.
        // For example, 5 exercises in 2 columns gives 5/2 = 2 plus 1 for the remainder, so 3 rows
        // with the last one half empty.
        return data.size() / numColumns + (data.size() % numColumns > 0 ? 1 : 0);
    }

    /**
     * Entering or leaving selection mode starts a new, empty selection, so earlier marks are
     * dropped.
     */
    public void setInSelectionMode(boolean selectionmode) {
        this.inselectionmode = selectionmode;
        selectedExercisesIds = new ArrayList<>();
    }

    public void setSelectionActionPurpose(String purpose) {
        this.selectionActionPurpose = purpose;
    }

    /**
     * Built once per inflated row and stored in the row's tag. Its listeners look up their
     * exercise through positions[index] at click time, so a recycled row acts on whatever exercise
     * getView last put in that column.
     */
    class ViewHolder {
        public ViewHolder(View v) {
            this.baseview = v;
            childCount = ((ViewGroup) baseview).getChildCount();
            for (int i = 0; i < childCount; i++) {
                final int index = i;
                final ExerciseGridSquare exerciseGridSquare = ((ExerciseGridSquare)((ViewGroup) baseview).getChildAt(index));
                // initView runs before the square's layout params and its favorite and option
                // children are used below.
                exerciseGridSquare.initView();
                //We will make the square size so that when number of columns changes, squares get adjusted to screensize/#ofcolumns
                int dimension = App.screenSize.x / numColumns;
                // Width and height are both set to the screen width divided by the column count,
                // e.g. 1080 / 2 = 540 pixels; the cast requires the square to sit in a
                // LinearLayout row.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) exerciseGridSquare.getLayoutParams();
                lp.width = dimension;
                lp.height = dimension;
                exerciseGridSquare.setLayoutParams(lp);
                // The favorite toggle goes to the parent adapter's addToOrRemoveFromFavorites with
                // this square, resolved through positions so it follows row reuse.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Exercise e = data.get(positions[index]);
                        addToOrRemoveFromFavorites(e, exerciseGridSquare);

                    }
                };
                exerciseGridSquare.favorite.setOnClickListener(clickListener);
                // clickListener is only a scratch slot reused for each listener; the views keep
                // their own references, so clearing it does not detach anything.
                clickListener = null;
                // Checked once here: a row built while selection mode is on never gets an
                // options-button listener, even if selection mode is later turned off.
                if (!inselectionmode) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The square stays highlighted while its options dialog is open; the
                            // dismiss listener set below clears it.
                            exerciseGridSquare.setSelected(true);
                            Exercise exercise = data.get(positions[index]);
                            //builtin exercise
                            if (exercise.getBuiltin()) {
                                if (exercise.getFavorite()) {
                                    //if exercise is a favorite, show favorited options
                                    exerciseoptionsdialog = Dialogs.listviewDialog(
                                            exercise.getName(),
                                            Arrays.asList("Add To Workout", "Add A Note", "View Notes"),
                                            (AppCompatActivity) activity,
                                            R.layout.listitem_dialoglist);
                                } else {
                                    //if exercise is a built in exercise
                                    exerciseoptionsdialog = Dialogs.listviewDialog(
                                            exercise.getName(),
                                            Arrays.asList("Add To Workout", "Add A Note", "View Notes"),
                                            (AppCompatActivity) activity,
                                            R.layout.listitem_dialoglist);

                                }
                            } else {
                                if (exercise.getFavorite()) {
                                    exerciseoptionsdialog = Dialogs.listviewDialog(
                                            exercise.getName(),
                                            Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Edit", "Delete"),
                                            (AppCompatActivity) activity,
                                            R.layout.listitem_dialoglist);
                                } else {
                                    exerciseoptionsdialog = Dialogs.listviewDialog(
                                            exercise.getName(),
                                            Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Edit", "Delete"),
                                            (AppCompatActivity) activity,
                                            R.layout.listitem_dialoglist);

                                }

                            }
                            // The dialog must contain a ListView with id dialog_listview, and its
                            // item clicks are wired here.
                            final ListView dialogListview = ((ListView) exerciseoptionsdialog.findViewById(R.id.dialog_listview));
                            dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The data index is read back from the tag set just before
                                    // show, so the handler acts on the exercise this square showed
                                    // when the dialog opened.
                                    int exerciseposition = Integer.parseInt(dialogListview.getTag().toString());
                                    Exercise exercise = data.get(exerciseposition);
                                    // Positions follow the labels above: 0 to 2 are in every
                                    // list, 3 and 4 ("Edit", "Delete") only in a custom
                                    // exercise's. Any choice closes the dialog.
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
                                            editExercise(exercise);
                                            break;
                                        case 4:
                                            deleteExercise(exercise);
                                            break;
                                    }
                                    exerciseoptionsdialog.dismiss();
                                }
                            });
                            // Stores the absolute data index, e.g. row 2, column 1 with 2 columns
                            // gives 5; Integer.parseInt reads it back on click.
                            dialogListview.setTag(positions[index]);
                            exerciseoptionsdialog.show();
                            // Dismissal by any route, including after an item is chosen, clears
                            // the selected state set at the start of this click.
                            onDismissListener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    exerciseGridSquare.setSelected(false);
                                }
                            };
                            exerciseoptionsdialog.setOnDismissListener(onDismissListener);
                            onDismissListener = null;

                        }
                    };
                    exerciseGridSquare.option.setOnClickListener(clickListener);
                }
                // The square body click is registered in both modes and checks inselectionmode
                // when clicked, so it follows the current mode.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Exercise exercise = data.get(positions[index]);
                        if (inselectionmode) {
                            // Each selection purpose calls a different ExercisesFragment method;
                            // these casts require the adapter to have been built with an
                            // ExercisesFragment.
                            if (selectionActionPurpose.equals("addnotetoexercise")) {
                                ((ExercisesFragment)fragment).selectExerciseToAddNoteTo(exercise);
                            }else if (selectionActionPurpose.equals("selectchallengeexercises")) {
                                // Challenge selection toggles the exercise's tint as well as
                                // passing it on; the other purposes leave tints unchanged.
                                tintSelectedExercise(exercise);
                                ((ExercisesFragment)fragment).selectExercisesToAddToChallenge(exercise);
                            }else  {
                                ((ExercisesFragment)fragment).addToSelectedExercises(exercise);
                            }

                        } else {
                            ((ExercisesFragment) fragment).startViewExerciseActivity(exercise);
                        }
                    }
                };
                exerciseGridSquare.setOnClickListener(clickListener);
            }

        }

        View.OnClickListener clickListener;
        View.OnLongClickListener onLongClickListener;
        ExerciseGridSquare exerciseGridSquare;
        /**
         * Maps each square column to the data index it currently shows; it is sized to the item
         * count when the holder is built and written by getView only for squares that show an
         * exercise.
         */
        int[] positions = new int[data.size()];
        View baseview;
        int childCount;
        /**
         * Ends each bind holding the last column's exercise, or null when that column is empty.
         */
        Exercise exercise;
        DialogInterface.OnDismissListener onDismissListener;

        /**
         * Returns the square at the given column of this row, by child order in the row layout.
         */
        public ExerciseGridSquare getChildAt(int position) {
            return ((ExerciseGridSquare) ((ViewGroup) baseview).getChildAt(position));
        }

    }

    /**
     * Binds row position: each square takes the exercise at position * numColumns + column, so
     * with 2 columns row 3 shows indexes 6 and 7.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            //this is a brand new view so build it from scratch and set a viewholder to store refs for reuse
            v = inflater.inflate(R.layout.listitem_gridexercise, null);
            holder = new ViewHolder(v);
            assert v != null;
            v.setTag(holder);
        } else {
            //view is being reused so skip the build and retrieve in the tag
            holder = ((ViewHolder) v.getTag());

        }
        if (holder != null) {
            //fill every square of this row
            for (int i = 0; i < holder.childCount; i++) {
                holder.exerciseGridSquare = holder.getChildAt(i);
                // This is the adapter-level exercise field, reset for each square so that an index
                // past the end leaves it null.
                exercise = null;
                int thisposition = position * numColumns + i;
                // Trailing squares of the last row fall past the end; with 5 exercises in 2
                // columns, row 2 column 1 is index 5 and is hidden below.
                if (thisposition < data.size())
                    exercise = data.get(position * numColumns + i);
                if (exercise != null) {
                    // In FavoritesFragment, an exercise no longer marked favorite is removed from
                    // data during binding and the list is refreshed. The check compares class
                    // names, so a subclass of FavoritesFragment does not match.
                    if (!exercise.getFavorite() && fragment.getClass().toString().equals(FavoritesFragment.class.toString())) {
                        data.remove(exercise);
                        notifyDataSetChanged();
                    }else {
                        holder.positions[i] = position * numColumns + i;
                        holder.exercise = exercise;
                        // Selected squares get a dark shader and a silver first child, and the
                        // others are reset to transparent so a recycled square loses an old mark.
                        if (inselectionmode) {
                            if (selectedExercisesIds.contains(exercise.getId())) {
                                holder. exerciseGridSquare.shader.setBackgroundColor(Helper.getColor(activity, R.color.transparent_black));
                                holder.exerciseGridSquare.getChildAt(0).setBackgroundColor(Helper.getColor(activity, R.color.silver));
                            } else {
                                holder. exerciseGridSquare.shader.setBackgroundColor(Helper.getColor(activity, R.color.transparent));
                                holder.exerciseGridSquare.getChildAt(0).setBackground(Helper.getDrawable(activity, R.drawable.selector_transparent));
                            }
                        }
                        // A recycled square may have been hidden as an empty trailing slot, so it
                        // is made visible again.
                        holder.exerciseGridSquare.setVisibility(View.VISIBLE);
                        holder.exerciseGridSquare.name.setText(exercise.getName());
                        // The video id comes from the female or male built-in map according to the
                        // gender setting, keyed by the exercise's matching video field, and is
                        // unboxed to int.
                        int videoid = App.setting.getGender().equals("female")?AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f()):AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());
                        Uri videoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoid);
                        if (videoURI != null) {
                            mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(activity, videoURI);
                            // 2000000 microseconds is 2 seconds; OPTION_CLOSEST_SYNC takes the
                            // sync frame nearest that time rather than decoding an exact frame.
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); //unit in microsecond
                            holder.exerciseGridSquare.imageview.setImageBitmap(bitmap);
                            // release() is declared to throw IOException, so it is caught here;
                            // one retriever is created and freed per square on every bind.
                            try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                        }
                    }
                } else {
                    // Empty trailing slots are hidden with GONE and their bitmap is dropped, so a
                    // reused row does not show a stale thumbnail.
                    holder.exercise = null;
                    holder.exerciseGridSquare.setVisibility(View.GONE);
                    holder.exerciseGridSquare.imageview.setImageBitmap(null);
                }
            }
        }

        return v;
    }

    /**
     * For challenge selection the id is toggled in or out of the list; any other purpose only adds
     * it, even if it is already present. notifyDataSetChanged then redraws the tints.
     * setInSelectionMode and setSelectionActionPurpose must be called first.
     */
    public void tintSelectedExercise(Exercise e) {
        if(selectionActionPurpose.equals("selectchallengeexercises")){
            if (selectedExercisesIds.contains(e.getId())) {
                // remove gets a Long here, so it removes that id by value rather than by index.
                selectedExercisesIds.remove(e.getId());
            } else {
                selectedExercisesIds.add(e.getId());
            }
        }else{
            selectedExercisesIds.add(e.getId());
        }

        notifyDataSetChanged();

    }


}
