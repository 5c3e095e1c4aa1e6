package com.taldenor.android.easyhouse.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose picker can't be set below a minimum time: a time before it is put back
 * to the minimum as soon as it is chosen.
 */
public class BoundTimePickerDialog extends TimePickerDialog {

    private int minHour = 0;
    private int minMinute = 0;

    public BoundTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * The hour is in 24-hour form, as the picker reports it.
     */
    public void setMin(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
            // Each setter reports the changed time back here, so the clamp ends at the minimum.
            view.setCurrentHour(minHour);
            view.setCurrentMinute(minMinute);
            return;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
