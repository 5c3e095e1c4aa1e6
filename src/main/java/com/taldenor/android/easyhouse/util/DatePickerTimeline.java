package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Calendar;

/**
 * A horizontally scrolling strip of DAYS days from the first visible date (today until set). A tap
 * on a day selects it and reports it to the OnDateSelectedListener. The first day starts selected.
 * The strip is the only child, a MonthView, whose children are the day cells in date order.
 */
public class DatePickerTimeline extends HorizontalScrollView {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int index);
    }

    private static final int DAYS = 30;

    private final MonthView monthView;
    private Calendar firstVisibleDate = Calendar.getInstance();
    private int selectedIndex = 0;
    private MonthView.DateLabelAdapter dateLabelAdapter;
    private OnDateSelectedListener onDateSelectedListener;

    private final OnClickListener onDayClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedIndex = (Integer) view.getTag();
            monthView.selectDay(selectedIndex);
            if (onDateSelectedListener != null) {
                Calendar date = (Calendar) firstVisibleDate.clone();
                date.add(Calendar.DAY_OF_MONTH, selectedIndex);
                onDateSelectedListener.onDateSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), selectedIndex);
            }
        }
    };

    public DatePickerTimeline(Context context) {
        this(context, null);
    }

    public DatePickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        monthView = new MonthView(context);
        addView(monthView);
        showDays();
    }

    public void setDateLabelAdapter(MonthView.DateLabelAdapter dateLabelAdapter) {
        this.dateLabelAdapter = dateLabelAdapter;
        showDays();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * The month is 0-based, as in Calendar. The strip restarts at this date, with it selected.
     */
    public void setFirstVisibleDate(int year, int month, int day) {
        firstVisibleDate = Calendar.getInstance();
        firstVisibleDate.set(year, month, day);
        selectedIndex = 0;
        showDays();
        scrollTo(0, 0);
    }

    private void showDays() {
        monthView.setDays(firstVisibleDate, DAYS, dateLabelAdapter, onDayClick);
        monthView.selectDay(selectedIndex);
    }
}
