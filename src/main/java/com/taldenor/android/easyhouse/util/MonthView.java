package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A horizontal row of day cells, one per date. Each cell shows the weekday, the day of the month
 * and the label its DateLabelAdapter gives, and carries its index as its tag.
 */
public class MonthView extends LinearLayout {

    public interface DateLabelAdapter {
        CharSequence getLabel(Calendar calendar, int index);
    }

    public MonthView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the cells with count days from first on. Every cell is clickable and calls
     * onDayClick.
     */
    void setDays(Calendar first, int count, DateLabelAdapter labelAdapter, OnClickListener onDayClick) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        SimpleDateFormat weekday = new SimpleDateFormat("EEE");
        Calendar day = (Calendar) first.clone();
        for (int index = 0; index < count; index++) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            cell.setTag(index);
            cell.setClickable(true);
            cell.setOnClickListener(onDayClick);
            cell.addView(text(weekday.format(day.getTime()), 12));
            cell.addView(text(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), 20));
            CharSequence label = labelAdapter == null ? "" : labelAdapter.getLabel((Calendar) day.clone(), index);
            if (label != null && label.length() > 0) {
                cell.addView(text(label, 10));
            }
            LayoutParams params = new LayoutParams((int) (56 * density), LayoutParams.MATCH_PARENT);
            params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
            addView(cell, params);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Colours the cell at index as selected and every other cell as not selected.
     */
    void selectDay(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) getChildAt(i);
            boolean selected = i == index;
            cell.setBackgroundColor(selected ? Utils.getPrimaryColor(getContext()) : Utils.getPrimaryDarkColor(getContext()));
            for (int j = 0; j < cell.getChildCount(); j++) {
                ((TextView) cell.getChildAt(j)).setTextColor(selected ? Color.WHITE : Color.BLACK);
            }
        }
    }

    private TextView text(CharSequence value, int sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
