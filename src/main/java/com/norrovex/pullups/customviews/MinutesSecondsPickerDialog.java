/*
 * A titleless dialog with a transparent background for picking a duration as minutes and seconds
 * with two number pickers and a save button. By default both pickers run from 0 to 60, starting at
 * 0 minutes and 30 seconds. setSecondsOnly switches the dialog to one seconds picker limited to a
 * given range. The caller reads the result through getMinutes and getSeconds after handling the
 * public save button.
 */
package com.norrovex.pullups.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrovex.pullups.R;

public class MinutesSecondsPickerDialog extends Dialog {

    public Activity c;
    public NumberPicker minutespicker,secondspicker;
    public Button save;
    public Dialog d;
    public TextView title_txv;
    public TextView columnsymbol;
    private boolean secondsOnly;
    private int minSeconds, maxSeconds;
    private String title;

    public MinutesSecondsPickerDialog(Activity a, String title) {
        super(a);

        c = a;
        this.title = title;

    }

    /**
     * This must be called before the dialog is first shown, because onCreate reads these fields
     * only once when it configures the pickers.
     */
    public void setSecondsOnly(int min, int max)
    {
        secondsOnly = true;
        minSeconds = min;
        maxSeconds = max;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_timepicker);


        title_txv = (TextView)findViewById(R.id.pickertitle);
        title_txv.setText(title);

        save = (Button)findViewById(R.id.save);

        minutespicker = (NumberPicker) findViewById(R.id.minutespicker);


        secondspicker = (NumberPicker) findViewById(R.id.secondspicker);

        columnsymbol = (TextView)findViewById(R.id.columnsymbol);


        // In seconds-only mode, the minutes picker and the separator are hidden, and the seconds
        // picker starts at its lowest allowed value.
        if(secondsOnly)
        {
            minutespicker.setVisibility(View.GONE);
            columnsymbol.setVisibility(View.GONE);

            secondspicker.setMaxValue(maxSeconds);
            secondspicker.setMinValue(minSeconds);
            secondspicker.setValue(minSeconds);

        }
        else {
            minutespicker.setMaxValue(60);
            minutespicker.setMinValue(0);
            minutespicker.setValue(0);

            secondspicker.setMaxValue(60);
            secondspicker.setMinValue(0);
            secondspicker.setValue(30);
        }


    }



    /**
     * The value is read straight from the picker, including in seconds-only mode where that picker
     * is hidden.
     */
    public int getMinutes()
    {
        return minutespicker.getValue();
    }

    public int getSeconds()
    {
        return secondspicker.getValue();
    }



}
