/*
 * Shows a workout's exercises as thumbnail rows in a horizontal list, each with its target count,
 * a completion cross and a highlight for the selected entry. getView binds each WorkoutExercise
 * and pulls a still frame from the exercise's built-in video, picked by the gender setting.
 * Outside sharing mode it also clamps a completed count to its target and saves it through the
 * DAO. Taps go through each row's own listener to the hosting activity: ShareActivity in sharing
 * mode and PerformWorkoutActivity otherwise. The adapter must therefore be built with the activity
 * type that matches its mode.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.PerformWorkoutActivity;
import com.norrovex.pullups.activities.ShareActivity;
import com.norrovex.pullups.customviews.HorizontalListView;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Helper;

import java.util.List;

public class HorizontalWorkoutExerciseListAdapter extends BaseAdapter {

    /**
     * Index of the row drawn in the theme colour; setSelected only stores it, so the highlight
     * moves on the next getView pass, for example after notifyDataSetChanged.
     */
    private int selectedposition = 0;
    /**
     * Decides both the row layout and which activity receives taps; set it before rows are
     * created, because layouts are chosen only at inflation.
     */
    private boolean inSharingMode = false;

    protected Activity activity;
    protected LayoutInflater inflater;
    protected List<WorkoutExercise> data;

    /**
     * Scratch reference to the item being bound in getView, cleared again at the end of each bind.
     */
    protected WorkoutExercise workoutexercise;
    protected DaoSession daoSession;
    private MediaMetadataRetriever mediaMetadataRetriever;
    protected WorkoutDao workoutDao;
    protected WorkoutExerciseDao workoutExerciseDao;
    protected Intent intent;

    protected View.OnClickListener clickListener;

    public HorizontalWorkoutExerciseListAdapter(Activity activity, List<WorkoutExercise> data) {
        this.data = data;
        this.activity = activity;
        daoSession = App.getDaoSession();
        workoutDao = daoSession.getWorkoutDao();
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();
    }

    public void setSelected(int position){
        selectedposition = position;
    }

    /**
     * Set inSharingMode to true only when ShareActivity calls
     */
    public void setInSharingMode(boolean inSharingMode){
        this.inSharingMode = inSharingMode;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WorkoutExercise getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View vi = convertView;

        if (vi == null) {

            // The layout is chosen only when a fresh row is inflated; a recycled convertView keeps
            // whichever layout it was built with.
            if(inSharingMode)
                vi = inflater.inflate(R.layout.listitem_workoutexercise_thumb_sharing, null);
            else
                vi = inflater.inflate(R.layout.listitem_workoutexercise_thumb, null);

            holder = new ViewHolder(vi);

            assert vi != null;
            vi.setTag(holder);
        }else
            holder = (ViewHolder) vi.getTag();

        if (holder != null) {

            // The parent is cast to HorizontalListView and kept so the click listener can check
            // whether the list is scrolling, so this adapter only works inside that view.
            holder.horizontalListView = (HorizontalListView) parent;
            holder.itemView.setSelected(false);
            holder.itemView.setVisibility(View.VISIBLE);
            workoutexercise = data.get(position);

            if(workoutexercise != null){

                // Refreshed on every bind so a recycled row reports the item it now shows when
                // tapped.
                holder.position = position;
                holder.target.setText(workoutexercise.getTarget().toString());

                Exercise exercise = workoutexercise.getExercise();

                // The exercise's video name is looked up in the female or the male resource-id
                // table; any gender value other than "female" uses the male table.
                int video_resource = -1;
                if (App.setting.getGender().equals("female")) {
                    video_resource = AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f());
                } else {
                    video_resource = AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());
                }

                // An android.resource URI built from the package name and raw resource id lets
                // MediaMetadataRetriever read the bundled video.
                Uri videoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + video_resource);

                if(videoURI != null){
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(activity, videoURI);
                    // 100000 µs is 0.1 s; OPTION_PREVIOUS_SYNC takes the nearest key frame at or
                    // before that time.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC); //unit in micro seconds
                    holder.imageView.setImageBitmap(bitmap);
                    // A new retriever is created and released for each bind, so none stays open
                    // between rows.
                    try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }

                if(!inSharingMode) {
                    //Check if we have reached target
                    if (workoutexercise.getCompleted() >= workoutexercise.getTarget()) {
                        workoutexercise.setCompleted(workoutexercise.getTarget());
                        workoutExerciseDao.update(workoutexercise);
                        holder.cross.setVisibility(View.VISIBLE);
                    } else
                        holder.cross.setVisibility(View.GONE);
                }

                workoutexercise = null;
            }

            if(position == selectedposition)
                holder.itemView.setBackgroundColor(Helper.getColor(App.context, R.color.theme_color));
            else
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        }

        return vi;
    }

    class ViewHolder {

        View itemView;
        int position;
        HorizontalListView horizontalListView;
        ImageView imageView;
        TextView target;
        ImageView cross;

        View.OnClickListener clickListener;

        ViewHolder(View baseview) {

            itemView = baseview;
            imageView = (ImageView) baseview.findViewById(R.id.image);
            target = (TextView) baseview.findViewById(R.id.target);
            cross = (ImageView) baseview.findViewById(R.id.cross);

            baseview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored while the list is scrolling or before getView has attached
                    // the list; otherwise the cast assumes the host activity matches the current
                    // mode.
                    if(horizontalListView != null && !horizontalListView.isScrolling){
                        if(inSharingMode)
                            ((ShareActivity)activity).selectHorizontalListItem(position);
                        else
                            ((PerformWorkoutActivity)activity).selectDifferentWorkoutExercise(position, false);
                    }
                }
            });
        }
    }

    /**
     * Reporting every item as disabled turns off the list's own item click handling, so the
     * listener set in ViewHolder is the only tap path.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
