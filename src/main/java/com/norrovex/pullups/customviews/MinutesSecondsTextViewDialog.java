/*
 * A titleless dialog with a transparent background where a duration is typed into separate minutes
 * and seconds fields. The caller sets the title with setTitle and attaches its own listener to the
 * public save button. The getters turn the field text into numbers, with an empty field counting
 * as 0. The views are found in onCreate, so every method here needs the dialog to have been shown
 * first.
 */
package com.norrovex.pullups.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovex.pullups.R;

public class MinutesSecondsTextViewDialog extends Dialog {

    public Activity c;
    public EditText minutes_et, seconds_et;

    public Button save;
    public Dialog d;
    public TextView title_txv;
    public TextView columnsymbol;
    private String title;

    public MinutesSecondsTextViewDialog(Activity a) {
        super(a);

        c = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_minseckeyboard);

        title_txv = (TextView) findViewById(R.id.pickertitle);


        minutes_et = (EditText) findViewById(R.id.minutes);

        seconds_et = (EditText) findViewById(R.id.seconds);

        save = (Button) findViewById(R.id.save);


        columnsymbol = (TextView) findViewById(R.id.columnsymbol);


    }

    /**
     * title_txv is assigned in onCreate, so calling this before the dialog is shown would use a
     * null field.
     */
    public void setTitle(String title) {
        this.title = title;
        title_txv.setText(this.title);
    }


    /**
     * Returns 0 for empty or blank text. Otherwise the untrimmed text goes to parseInt, which
     * throws NumberFormatException for anything other than an optional sign followed by digits.
     */
    public int getMinutes() {
        int minutes = 0;
        if(this.minutes_et.getText()!=null && !minutes_et.getText().toString().trim().isEmpty()){
            minutes = Integer.parseInt(this.minutes_et.getText().toString());
        }
        return minutes;
    }

    /**
     * Follows the same rules as getMinutes, and the value is not limited to 0 to 59.
     */
    public int getSeconds() {
        int seconds = 0;
        if(seconds_et.getText()!=null && !seconds_et.getText().toString().trim().isEmpty()){
            seconds = Integer.parseInt(this.seconds_et.getText().toString());
        }

        return seconds;

    }
}
