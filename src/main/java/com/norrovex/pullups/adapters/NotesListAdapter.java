/*
 * Lists saved notes in a Fragment, showing each note's title, text, exercise name, update date and
 * a thumbnail frame from the exercise's built-in video. In delete mode each row shows a checkbox.
 * Ticking or unticking it adds or removes that Note in selectedNotes, which the host reads through
 * getSelectedNotes. Because the selection lives in the adapter and not in the rows, each row's
 * tick is restored from that list on every bind.
 */
package com.norrovex.pullups.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.Note;
import com.norrovex.pullups.dao.NoteDao;
import com.norrovex.pullups.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

public class NotesListAdapter extends BaseAdapter {

	private Fragment fragment;
	private LayoutInflater inflater;
	private List<Note> data;
	private Note note;
    private MediaMetadataRetriever mediaMetadataRetriever;
    private Exercise exercise;
    /**
     * Notes ticked in delete mode; setData does not clear this list, so a selection survives
     * replacing the data.
     */
    private List<Note> selectedNotes;
    private boolean inDeleteMode = false;
    private NoteDao noteDao;

	public NotesListAdapter(Fragment fragment, List<Note> records) {
		this.fragment = fragment;
		data = records;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noteDao = App.getDaoSession().getNoteDao();
		selectedNotes = new ArrayList<Note>();
	}
	
	/**
	 * Swapping the list and notifying redraws every visible row against the new data.
	 */
	public void setData(List<Note> records){
		data = records;
    	notifyDataSetChanged();
    }

    /**
     * Only stores the flag; checkbox visibility changes on the next getView pass, so callers must
     * refresh the list after switching.
     */
    public void setInDeleteMode(boolean inDeleteMode){
        this.inDeleteMode = inDeleteMode;
    }

    public boolean isInDeleteMode(){
        return this.inDeleteMode;
    }

    @Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Note getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the adapter's own list, not a copy, so a caller that changes it also changes which
	 * rows are drawn ticked.
	 */
	public List<Note> getSelectedNotes(){
		return selectedNotes;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View vi = convertView;

		if (vi == null) {
			vi = inflater.inflate(R.layout.listitem_leftmenu_note, null);
			holder = new ViewHolder(vi);

            assert vi != null;
            vi.setTag(holder);
		}else
			holder = (ViewHolder) vi.getTag();
		
		if (holder != null) {

            holder.itemView.setVisibility(View.VISIBLE);
			note = data.get(position);

			if (note != null) {

                // The note's exercise supplies both the name and the thumbnail video, so every
                // note shown needs an exercise.
                exercise = note.getExercise();
                holder.position = position;
				holder.title.setText(note.getTitle());
				holder.text.setText(note.getText());
                holder.exercise_name.setText(note.getExercise().getName());
                holder.date.setText(Helper.formatDateToMdyyyy(note.getTimeupdated()));

                // As in the workout list, "female" selects the female resource-id table and any
                // other gender value selects the male one.
                int video_resource = -1;
                if(App.setting.getGender().equals("female"))
                    video_resource = AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f());
                else
                    video_resource = AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());

                Uri videoURI = Uri.parse("android.resource://" + fragment.getActivity().getPackageName() + "/" + video_resource);
                if(videoURI != null){
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(fragment.getActivity(), videoURI);
                    // 1000000 µs is 1 s; OPTION_CLOSEST decodes the frame nearest that time even
                    // when it is not a key frame.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST); //unit in micro seconds
                    holder.image.setImageBitmap(bitmap);
                    try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }

				// Clears the scratch field; the lines below read the note again through
				// data.get(position).
				note = null;

                // A recycled row shows its own note's choice, not the one it was drawn for before.
                holder.checkBox.setChecked(selectedNotes.contains(data.get(position)));
                if(inDeleteMode)
                    holder.checkBox.setVisibility(View.VISIBLE);
                else
				    holder.checkBox.setVisibility(View.GONE);
			}
		}
		
		return vi;
	}
	
	class ViewHolder {

		View itemView;
        int position;
        ImageView image;
		TextView title;
        TextView text;
        TextView exercise_name;
        TextView date;
		CheckBox checkBox;

        ViewHolder(View baseview) {

			itemView = baseview;
			image = (ImageView) baseview.findViewById(R.id.image);
			title = (TextView) baseview.findViewById(R.id.title);
            text = (TextView) baseview.findViewById(R.id.text);
            exercise_name = (TextView) baseview.findViewById(R.id.exercise_name);
            date = (TextView) baseview.findViewById(R.id.date);
			checkBox = (CheckBox) baseview.findViewById(R.id.checkbox);

			View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so isChecked is already
                    // the new state. Unticking removes this row's note if it is listed, and
                    // ticking appends it.
                    if(!checkBox.isChecked()){
                        if(selectedNotes != null && selectedNotes.size() > 0)
                            if(selectedNotes.contains(data.get(position)))
                                selectedNotes.remove(data.get(position));
                    }else
                        selectedNotes.add(data.get(position));
                }
            };

            // Only the checkbox carries this listener, so tapping elsewhere on the row leaves the
            // selection unchanged.
            checkBox.setOnClickListener(clickListener);
		}
    }
}
