/*
 * Builds a square tile in code. initView stacks an image, a tint view, a name label and two icon
 * buttons inside one inner FrameLayout and exposes them through public fields for the caller to
 * fill. The constructors add no children, so the fields stay null until initView runs, and each
 * call to initView adds another full set of children.
 */
package com.norrovex.pullups.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One square of the exercise grid: a thumbnail under a tint layer, the exercise name, and the
 * favorite and options buttons. initView() builds the children; child 0 is the background
 * container.
 */
public class ExerciseGridSquare extends FrameLayout {

    public ImageView imageview;
    public TextView name;
    public View favorite;
    public View option;
    public View shader;

    public ExerciseGridSquare(Context context) {
        super(context);
    }

    public ExerciseGridSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        Context context = getContext();

        FrameLayout container = new FrameLayout(context);
        // the background selector follows the square's selected and pressed states
        container.setDuplicateParentStateEnabled(true);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageview = new ImageView(context);
        // CENTER_CROP fills the square and trims the longer side of the thumbnail instead of
        // leaving empty bars.
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children are added in drawing order: the image at the back, the shader over it, then the
        // name and the buttons on top.
        container.addView(imageview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The shader gets no background here; its colour is set by whoever fills the square.
        shader = new View(context);
        container.addView(shader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        name.setPadding(12, 12, 12, 12);
        container.addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ImageButton favoriteButton = new ImageButton(context);
        favoriteButton.setImageResource(android.R.drawable.btn_star);
        favoriteButton.setBackgroundColor(Color.TRANSPARENT);
        container.addView(favoriteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // The fields are typed View, so callers can set listeners or visibility without using the
        // ImageButton type.
        favorite = favoriteButton;

        ImageButton optionButton = new ImageButton(context);
        optionButton.setImageResource(android.R.drawable.ic_menu_more);
        optionButton.setBackgroundColor(Color.TRANSPARENT);
        container.addView(optionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        option = optionButton;
    }
}
