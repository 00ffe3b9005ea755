/*
 * A titleless dialog with a transparent window background that shows a title, a date picker and a
 * save button. The caller attaches its own listener to the public save button and reads the chosen
 * date through the getters. Views are looked up in onCreate, so setTitle and the getters work only
 * after the dialog has been shown.
 */
package com.norrovex.pullups.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrovex.pullups.R;

public class DatePickerDialog extends Dialog {

    public Activity c;
    public DatePicker datepicker;
    public Button save;
    public Dialog d;
    public TextView title_txv;
    private String title;

    public DatePickerDialog(Activity a, String title) {
        super(a);

        c = a;
        this.title = title;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_datepicker);


        title_txv = (TextView)findViewById(R.id.pickertitle);
        title_txv.setText(title);

        save = (Button)findViewById(R.id.save);

        datepicker = (DatePicker) findViewById(R.id.datepicker);

    }

    public void setTitle(String title)
    {
        title_txv.setText(title);
    }

    public int getYear()
    {
        return datepicker.getYear();
    }

    /**
     * DatePicker months are zero-based, so January returns 0.
     */
    public int getMonth()
    {
        return datepicker.getMonth();
    }

    public int getDayOfMonth()
    {
        return datepicker.getDayOfMonth();
    }



}
