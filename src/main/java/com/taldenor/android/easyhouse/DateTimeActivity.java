/*
 * Lets the user pick a service date on a timeline strip and a from-to time window, then passes the
 * cart items, address, date and a "from - to" string on to OrderSummaryActivity. The cart list and
 * address arrive as parcelable extras and are forwarded unchanged. The chosen date lives in the
 * calendar c and the string selectedDate, and both time pickers check their choice against c and
 * the current time. The from picker records fromhour/frommin, which the to picker requires it to
 * beat, so an unset from time counts as 00:00. Moving on requires a network connection and both
 * times to be filled in.
 */
package com.taldenor.android.easyhouse;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.taldenor.android.easyhouse.Beans.DeliveryAddressContactBean;
import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.util.BoundTimePickerDialog;
import com.taldenor.android.easyhouse.util.DatePickerTimeline;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonteserattEditText;
import com.taldenor.android.easyhouse.util.MonthView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeActivity extends AppCompatActivity {
    ActionBar toolbar;
    DatePickerTimeline timeline;
    MonteserattEditText from_timing, to_timing;
    MonserattTextViewRegular proceed_with_selected_timing;
    ArrayList<ServerCartItemsBean> cartItemList = new ArrayList<ServerCartItemsBean>();
    DeliveryAddressContactBean addressContactBean;
    Intent orderSummaryIntent;
    /**
     * selectedDate is first built by df with a zero-padded day, and afterwards by the timeline
     * with an unpadded day and EHFunctions.getMonthName.
     */
    String selectedTime = "", selectedDate = "";
    LayoutInflater dialoginflater;
    AlertDialog alertDialog;
    Button dismiss_internet_dialog;
    /**
     * c holds the chosen date; calendar only sets the first date the timeline shows.
     */
    Calendar c, calendar;
    SimpleDateFormat df;
    /**
     * Last accepted from and to times in 24-hour form; they stay 0 until a time is picked.
     */
    int fromhour=0,frommin=0,tohour=0,tomin=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        timeline = (DatePickerTimeline) findViewById(R.id.timeline);
        from_timing = (MonteserattEditText) findViewById(R.id.from_timing);
        to_timing = (MonteserattEditText) findViewById(R.id.to_timing);
        proceed_with_selected_timing = (MonserattTextViewRegular) findViewById(R.id.proceed_with_selected_timing);
        cartItemList = getIntent().getParcelableArrayListExtra("cartItemList");
        addressContactBean = getIntent().getParcelableExtra("addressdetails");
        dialoginflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // c starts at the current instant, so without a tap the order date is today.
        c = Calendar.getInstance();
        df = new SimpleDateFormat("dd MMM yyyy");
        selectedDate = "";
        selectedDate = df.format(c.getTime());
        System.out.println("date = "+selectedDate);

        // TYPE_NULL keeps the soft keyboard away, so the time fields are filled only by the
        // pickers.
        from_timing.setInputType(InputType.TYPE_NULL);
        to_timing.setInputType(InputType.TYPE_NULL);

        // Every date label on the timeline is left blank.
        timeline.setDateLabelAdapter(new MonthView.DateLabelAdapter() {
            @Override
            public CharSequence getLabel(Calendar calendar, int index) {
                return "";
            }
        });

        timeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int year, int month, int day, int index) {
                selectedDate = "";
                selectedDate = day+" "+EHFunctions.getMonthName(month)+" "+year;
                // Only the date fields change; c keeps the time of day from when the screen was
                // created.
                c.set(year, month, day);
                System.out.println("date = "+selectedDate);
            }
        });

        calendar = Calendar.getInstance(TimeZone.getDefault());
        timeline.setFirstVisibleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        from_timing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Reacts to the press only, and returning false lets the field go on handling the
                // touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    System.out.println("from hour = "+hour+" min = "+minute);
                    BoundTimePickerDialog mTimePicker = new BoundTimePickerDialog(DateTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            // The chosen time is placed on the selected date and compared with a
                            // fresh "now". The seconds come from the current instant, so picking the
                            // current minute is refused.
                            Calendar datetime = Calendar.getInstance();
                            datetime.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                            Calendar now = Calendar.getInstance();
                            datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                            datetime.set(Calendar.MINUTE, selectedMinute);

                            if (datetime.getTimeInMillis() > now.getTimeInMillis()) {

                                String timeSet = "";
                                fromhour=0;
                                frommin=0;
                                fromhour = selectedHour;
                                frommin = selectedMinute;
                                // A "to" time no longer after the new "from" time is cleared, to be picked again.
                                if (to_timing.getText().length() > 0 && fromhour * 60 + frommin >= tohour * 60 + tomin) to_timing.setText("");

                                // Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, 13 to
                                // 23 become 1 to 11 PM, and 1 to 11 stay AM, so 0:30 shows as
                                // "12:30 AM".
                                if (selectedHour > 12) {
                                    selectedHour -= 12;
                                    timeSet = "PM";
                                } else if (selectedHour == 0) {
                                    selectedHour += 12;
                                    timeSet = "AM";
                                } else if (selectedHour == 12){
                                    timeSet = "PM";
                                }else{
                                    timeSet = "AM";
                                }

                                // Minutes take two digits, so 15:05 is shown as "3:05 PM".
                                from_timing.setText(selectedHour + (selectedMinute < 10 ? ":0" : ":") + selectedMinute + " " + timeSet);

                            }else{
                                Toast.makeText(DateTimeActivity.this, "Please select time greater than current time", Toast.LENGTH_SHORT).show();
                            }

                            }
                    }, hour, minute, false);

                    mTimePicker.setTitle("Select Time");
                    // The lower bound passed here is the current hour in 24-hour form; a later
                    // date has none.
                    if (!c.after(mcurrentTime)) mTimePicker.setMin(hour, minute);
                    mTimePicker.show();



                }

                return false;
            }

        });


        to_timing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    System.out.println("from hour = "+hour+" min = "+minute);
                    BoundTimePickerDialog mTimePicker;
                            mTimePicker = new BoundTimePickerDialog(DateTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                    // Both calendars are on today's date, so this compares the
                                    // from and to times by hour and minute only.
                                    Calendar fromdatetime = Calendar.getInstance();
                                    Calendar todatetime = Calendar.getInstance();
                                    fromdatetime.set(Calendar.HOUR_OF_DAY, fromhour);
                                    fromdatetime.set(Calendar.MINUTE, frommin);
                                    todatetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                    todatetime.set(Calendar.MINUTE, selectedMinute);

                                    System.out.println("fromdatetime = "+fromhour+" min = "+frommin);
                                    System.out.println("todatetime = "+selectedHour+" min = "+selectedMinute);


                                    // With no from time picked, fromhour and frommin are 0, so any
                                    // to time after 00:00 passes this check.
                                    if(fromdatetime.getTimeInMillis() < todatetime.getTimeInMillis()) {

                                        Calendar datetime = Calendar.getInstance();
                                        datetime.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                        Calendar now = Calendar.getInstance();
                                        datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                        datetime.set(Calendar.MINUTE, selectedMinute);

                                        // The to time must also lie after now on the selected
                                        // date, as in the from picker.
                                        if (datetime.getTimeInMillis() > now.getTimeInMillis()) {
                                            // Stored in 24-hour form before the conversion below,
                                            // for the from picker's clearing check.
                                            tohour = selectedHour;
                                            tomin = selectedMinute;

                                            String timeSet = "";
                                            if (selectedHour > 12) {
                                                selectedHour -= 12;
                                                timeSet = "PM";
                                            } else if (selectedHour == 0) {
                                                selectedHour += 12;
                                                timeSet = "AM";
                                            } else if(selectedHour == 12){
                                                timeSet = "PM";
                                            } else{
                                                timeSet = "AM";
                                            }

                                            to_timing.setText(selectedHour + (selectedMinute < 10 ? ":0" : ":") + selectedMinute + " " + timeSet);

                                        } else {
                                            Toast.makeText(DateTimeActivity.this, "Please select time greater than current time", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(DateTimeActivity.this, "Please select time greater than initial time", Toast.LENGTH_SHORT).show();
                                    }
                                }
                    }, hour, minute, false);

                            mTimePicker.setTitle("Select Time");

                            // Here the bound is given in 12-hour form, so at 15:20 the minimum
                            // passed is 3:20.
                            if (hour > 12) {
                                hour -= 12;
                            }

                            if (!c.after(mcurrentTime)) mTimePicker.setMin(hour, minute);
                            mTimePicker.show();


                }

                return false;
            }

        });


        proceed_with_selected_timing.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The network is checked first; without it only a dismissable dialog is shown and
                // nothing else is checked.
                if (!EHFunctions.isNetworkAvailable(DateTimeActivity.this)) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DateTimeActivity.this);

                    //this is the layout id of your dialog
                    View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);

                    dialogBuilder.setView(dialogView); //AlertDialog dialog; create like this outside onClick
                    dismiss_internet_dialog = (Button) dialogView.findViewById(R.id.dismiss_internet_dialog);

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    dismiss_internet_dialog.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                }else {

                    // Both times must be present; the date always has a value because selectedDate
                    // starts as today.
                    if (from_timing.getText().length() > 0 && to_timing.getText().length() >0) {

                        selectedTime = "";
                        // The two displayed texts are joined, e.g. "9:00 AM - 11:30 AM".
                        selectedTime = from_timing.getText().toString() + " - " + to_timing.getText().toString();
                        orderSummaryIntent = new Intent(DateTimeActivity.this, OrderSummaryActivity.class);
                        orderSummaryIntent.putParcelableArrayListExtra("cartItemList", cartItemList);
                        orderSummaryIntent.putExtra("addressdetails", addressContactBean);
                        orderSummaryIntent.putExtra("timing", selectedTime);
                        orderSummaryIntent.putExtra("date", selectedDate);
                        // This activity is not finished, so going back returns to the picker with
                        // its choices.
                        startActivity(orderSummaryIntent);

                    } else {
                        Toast.makeText(DateTimeActivity.this, "Please select a time slot", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()){

            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }




}
