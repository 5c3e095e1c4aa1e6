/*
 * Shows one order passed in the launching intent under the key "orderdetails", and lets the user
 * pay for it, cancel it or review it. onCreate fills the text views from the bean and hands its
 * service list to a vertical RecyclerView adapter. It then picks which actions stay visible from
 * the status string and the payment method. Cancel and review each check the network first, then
 * confirm or collect input in a dialog, and start an AsyncTask that posts form fields to the web
 * service and reports its JSON statuscode in a toast. Both tasks share one progress dialog, and
 * while the screen is resumed a local broadcast receiver closes it when a push notification
 * arrives.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.Beans.MyOrdersBean;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;
import com.taldenor.android.easyhouse.util.MonteserattEditText;
import com.taldenor.android.easyhouse.util.NotificationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyOrderDetailsActivity extends AppCompatActivity {

    /**
     * The order being shown, read once in onCreate; the cancel task reads its orderid and the pay
     * button forwards the whole bean.
     */
    MyOrdersBean myOrdersBean;
    MonserattTextViewRegular orderid, order_timing, order_total, order_status, payment_mode, order_address, addreview;
    MonserattTextview paymoney, cancel_order;
    RecyclerView services_summary_recycler;
    OrderSummaryAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    SharedPreferences ehSharedPreferences;
    /**
     * One progress dialog shared by both background tasks; each shows it in onPreExecute and
     * dismisses it in onPostExecute, and the isShowing checks skip a show or dismiss when the
     * dialog is already in that state.
     */
    private ProgressDialog prgDialog;
    ArrayList<CartServiceBean> orderSummaryList = new ArrayList<CartServiceBean>();
    int i = 0;
    /**
     * Holds whichever no-internet or review dialog was created last; each dismiss button closes
     * the dialog held here at the moment it is clicked.
     */
    AlertDialog alertDialog, cancelOrderAlertDialog;
    LayoutInflater dialoginflater;
    Button dismiss_internet_dialog, submit_review;
    MonteserattEditText review_title, review_desc;
    /**
     * Copied from the review inputs on the UI thread before AddReview starts, then read by its
     * background step.
     */
    String title, desc;
    ActionBar toolbar;
    /**
     * Recreated in each onResume and unregistered in onPause, so at most one registration is live
     * while the screen is in front.
     */
    BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        toolbar.setHomeButtonEnabled(true);
        // The bean must be present, and its status and payment_method must be non-null, because
        // they are read and compared below without checks; compareTo on a null string throws.
        myOrdersBean = getIntent().getParcelableExtra("orderdetails");

        orderid = (MonserattTextViewRegular) findViewById(R.id.orderid);
        order_timing = (MonserattTextViewRegular) findViewById(R.id.order_timing);
        order_total = (MonserattTextViewRegular) findViewById(R.id.order_total);
        order_status = (MonserattTextViewRegular) findViewById(R.id.order_status);
        payment_mode = (MonserattTextViewRegular) findViewById(R.id.payment_mode);
        addreview = (MonserattTextViewRegular) findViewById(R.id.addreview);
        cancel_order = (MonserattTextview) findViewById(R.id.cancel_order);
        paymoney = (MonserattTextview) findViewById(R.id.paymoney);
        order_address = (MonserattTextViewRegular) findViewById(R.id.order_address);
        services_summary_recycler = (RecyclerView) findViewById(R.id.services_summary_recycler);
        ehSharedPreferences = this.getSharedPreferences(
                "eh_shared_preference", MODE_PRIVATE);

        prgDialog = new ProgressDialog(this);

        orderid.setText("Order Id: " + myOrdersBean.orderno);
        order_timing.setText("Scheduled on: " + myOrdersBean.schedule);
        order_total.setText(myOrdersBean.total_amount);
        payment_mode.setText("Payment Mode: " + myOrdersBean.payment_method);
        order_address.setText("Address: " + myOrdersBean.address);


        // The list created with the field is cleared and then replaced by the bean's own list, so
        // the adapter shows the order's services through that reference.
        orderSummaryList.clear();
        orderSummaryList = myOrdersBean.orderedServices;

        adapter = new OrderSummaryAdapter(this, orderSummaryList);
        services_summary_recycler.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        services_summary_recycler.setLayoutManager(linearLayoutManager);

        // Finishes this screen before opening the payment page, so going back from payment does
        // not return here; the same bean travels on under the same extra key.
        paymoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent detailsIntent = new Intent(MyOrderDetailsActivity.this, PaymentWebviewActivity.class);
                detailsIntent.putExtra("orderdetails", myOrdersBean);
                startActivity(detailsIntent);
            }
        });

        // Each status string maps to a label, a colour and a set of hidden actions: "5" Completed
        // keeps only review; "1" Pending, "4" Processing and "2" Allocated keep only cancel; "3"
        // Cancelled and "7" Cancel Request Sent hide all three; "6" Payment Pending keeps only
        // pay. Any other value leaves the label as laid out and all three actions visible.
        if (myOrdersBean.status.compareTo("5") == 0) {
            order_status.setTextColor(getResources().getColor(R.color.green));
            order_status.setText("Completed");
            cancel_order.setVisibility(View.GONE);
            paymoney.setVisibility(View.GONE);
        } else if (myOrdersBean.status.compareTo("1") == 0) {
            order_status.setText("Pending");
            order_status.setTextColor(getResources().getColor(R.color.google_dark_orange));
            paymoney.setVisibility(View.GONE);
            addreview.setVisibility(View.GONE);
        } else if (myOrdersBean.status.compareTo("4") == 0) {
            order_status.setText("Processing");
            order_status.setTextColor(getResources().getColor(R.color.blue));
            paymoney.setVisibility(View.GONE);
            addreview.setVisibility(View.GONE);
        } else if (myOrdersBean.status.compareTo("2") == 0) {
            order_status.setText("Allocated");
            order_status.setTextColor(getResources().getColor(R.color.green));
            paymoney.setVisibility(View.GONE);
            addreview.setVisibility(View.GONE);
        } else if (myOrdersBean.status.compareTo("3") == 0) {
            order_status.setTextColor(getResources().getColor(R.color.cherryred));
            order_status.setText("Cancelled");
            cancel_order.setVisibility(View.GONE);
            paymoney.setVisibility(View.GONE);
            addreview.setVisibility(View.GONE);
        } else if (myOrdersBean.status.compareTo("6") == 0) {
            order_status.setTextColor(getResources().getColor(R.color.cherryred));
            order_status.setText("Payment Pending");
            cancel_order.setVisibility(View.GONE);
            addreview.setVisibility(View.GONE);

        } else if (myOrdersBean.status.compareTo("7") == 0) {
            order_status.setTextColor(getResources().getColor(R.color.cherryred));
            order_status.setText("Cancel Request Sent");
            cancel_order.setVisibility(View.GONE);
            paymoney.setVisibility(View.GONE);
            addreview.setVisibility(View.GONE);

        }

        // Runs after the status branch, so a cash or cheque order never shows the pay button, even
        // with status "6"; the match ignores case, so "Cash" and "CHEQUE" count too.
        if (myOrdersBean.payment_method.compareToIgnoreCase("cash") == 0) {
            paymoney.setVisibility(View.GONE);
        }
        if (myOrdersBean.payment_method.compareToIgnoreCase("cheque") == 0) {
            paymoney.setVisibility(View.GONE);
        }

        // Fetched once here; the click handlers below use it later to inflate their dialog
        // layouts.
        dialoginflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection, a no-internet dialog is shown instead of the confirmation
                // and nothing is sent.
                if (EHFunctions.isNetworkAvailable(MyOrderDetailsActivity.this)) {
                    AlertDialog.Builder cancelorderAlertDialogBuilder = new AlertDialog.Builder(MyOrderDetailsActivity.this);
                    cancelorderAlertDialogBuilder.setTitle("Cancel Order");
                    cancelorderAlertDialogBuilder
                            .setMessage("Are you sure you want to cancel this order?")
                            .setCancelable(true)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                            // The request runs on a background thread and the next
                                            // lines change the label right away, without waiting
                                            // for the server; the toast in
                                            // CancelOrder.onPostExecute is the only place the
                                            // server's answer shows.
                                            new CancelOrder().execute("https://api.service.example/webservices/requestjson.php?case=cancelorder");

                                            order_status.setText("Cancel Request Sent");
                                            order_status.setTextColor(getResources().getColor(R.color.cherryred));

                                            // Hiding the button stops a second cancel request from
                                            // this screen.
                                            cancel_order.setVisibility(View.GONE);

                                        }
                                    })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Create an alert dialog
                    cancelOrderAlertDialog = cancelorderAlertDialogBuilder.create();

                    if (!cancelOrderAlertDialog.isShowing()) {
                        cancelOrderAlertDialog.show();
                    }
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyOrderDetailsActivity.this);
                    // A null parent is passed because the dialog attaches the view itself through
                    // setView.
                    View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);

                    dialogBuilder.setView(dialogView);

                    dismiss_internet_dialog = (Button) dialogView.findViewById(R.id.dismiss_internet_dialog);

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);

                    alertDialog.show();

                    // The listener is attached after show(); the button already exists because the
                    // layout was inflated above.
                    dismiss_internet_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                }

            }
        });

        // Uses the same network check as cancel; when online, a dialog with title and description
        // fields collects the review.
        addreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (EHFunctions.isNetworkAvailable(MyOrderDetailsActivity.this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyOrderDetailsActivity.this);
                    final View dialogView = dialoginflater.inflate(R.layout.rating_review_dialog, null);

                    dialogBuilder.setView(dialogView);

                    submit_review = (Button) dialogView.findViewById(R.id.submit_review);
                    review_title = (MonteserattEditText) dialogView.findViewById(R.id.review_title);
                    review_desc = (MonteserattEditText) dialogView.findViewById(R.id.review_desc);

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);

                    alertDialog.show();

                    submit_review.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both fields must be non-empty to submit. The text is copied into the
                            // fields before execute, so the background step reads exactly what was
                            // typed at the moment of the click. When the title is empty, only the
                            // title message appears even if the description is also empty, because
                            // the description check sits in the else branch.
                            if (review_title.getText().length() > 0 && review_desc.getText().length() > 0) {

                                alertDialog.dismiss();
                                title = review_title.getText().toString();
                                desc = review_desc.getText().toString();

                                new AddReview().execute("https://api.service.example/webservices/requestjson.php?case=add_review");

                            } else {

                                if (review_title.getText().length() <= 0) {
                                    // The snackbar is anchored on the dialog's own view so it
                                    // appears inside the dialog, which stays open for correction.
                                    Snackbar.make(dialogView, "Please enter a title", Snackbar.LENGTH_LONG).show();
                                } else if (review_desc.getText().length() <= 0) {
                                    Snackbar.make(dialogView, "Please enter some description", Snackbar.LENGTH_LONG).show();
                                }


                            }
                        }
                    });
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyOrderDetailsActivity.this);
                    View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);

                    dialogBuilder.setView(dialogView);

                    dismiss_internet_dialog = (Button) dialogView.findViewById(R.id.dismiss_internet_dialog);

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);

                    alertDialog.show();

                    dismiss_internet_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                }


            }
        });


    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and simply finishes the
     * screen; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("onresumed");

        // A fresh receiver is built on each resume, and the field keeps it so onPause unregisters
        // that same object.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                System.out.println("BroadcastReceiver called");
                // Handles two actions: "registrationComplete" subscribes this device to the
                // messaging topic "global", and "pushNotification" shows a toast saying the order
                // status changed and closes the screen.
                if (intent.getAction().equals("registrationComplete")) {
                    // subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    System.out.println("BroadcastReceiver called");
                    Toast.makeText(getApplicationContext(), "Your order status has been changed", Toast.LENGTH_LONG).show();
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("error");
                    }
                }
            }
        };

        // One receiver is registered under two separate filters, one per action; the single
        // unregister in onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when this screen is shown
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // only the screen on show answers the pushes
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Posts the order id to the cancel URL passed as the first execute argument and turns the JSON
     * reply into a toast; the progress dialog is not cancelable, so it blocks input until the
     * reply is handled.
     */
    class CancelOrder extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show Progress Bar Dialog
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing()) {
                prgDialog.show();
            }
        }


        @Override
        protected String doInBackground(String... f_url) {


            StringBuffer strBuff = new StringBuffer();
            try {

                URL url = new URL(f_url[0]);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String str;

                while ((str = in.readLine()) != null) {
                    // str is one line of text; readLine() strips the newline

                    strBuff.append(str);

                }
                in.close();
            } catch (MalformedURLException e) {

            } catch (IOException e) {

            }

            // The same URL is then posted to with a form-encoded body; the response body comes
            // back as a string, and any protocol or IO failure returns null instead.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);

            try {

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Only the order's orderid field is sent, not the orderno shown on screen.
                nameValuePairs.add(new BasicNameValuePair("order_id", myOrdersBean.orderid));

                System.out.println("order_id = " + myOrdersBean.orderid);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                return EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the result is examined, so the dialog closes on success and failure
            // alike.
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            System.out.println("response = " + result);

            try {
                // A null or non-JSON result makes this throw, which lands in the catch and shows
                // the same error toast as a non-zero statuscode; statuscode 0 is the only success.
                JSONObject jsonObj = new JSONObject(result);

                if (jsonObj.getInt("statuscode") == 0) {
                    Toast.makeText(MyOrderDetailsActivity.this, "Cancel request sent", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyOrderDetailsActivity.this, "Error cancelling order", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MyOrderDetailsActivity.this, "Error cancelling order", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Posts the review heading, description and user name to the URL passed as the first argument,
     * following the same progress dialog and reply handling as CancelOrder.
     */
    class AddReview extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show Progress Bar Dialog
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing()) {
                prgDialog.show();
            }
        }


        @Override
        protected String doInBackground(String... f_url) {


            StringBuffer strBuff = new StringBuffer();
            try {

                URL url = new URL(f_url[0]);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String str;

                while ((str = in.readLine()) != null) {
                    // str is one line of text; readLine() strips the newline

                    strBuff.append(str);

                }
                in.close();
            } catch (MalformedURLException e) {

            } catch (IOException e) {

            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);

            try {

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("heading", title));

                System.out.println("heading = " + title);

                nameValuePairs.add(new BasicNameValuePair("description", desc));

                System.out.println("description = " + desc);

                // The name comes from "username" in the eh_shared_preference file; when that key
                // is absent, an empty string is sent.
                nameValuePairs.add(new BasicNameValuePair("name", ehSharedPreferences.getString("username", "")));

                System.out.println("name = " + ehSharedPreferences.getString("username", ""));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                return EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the reply is parsed, so the dialog goes away whatever the outcome.
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            System.out.println("response = " + result);

            try {
                JSONObject jsonObj = new JSONObject(result);

                // Only statuscode 0 and 1 produce a toast; any other code, for example 2, ends
                // with no message once the progress dialog is gone. Parse failures, including a
                // null result from a failed request, show the error toast from the catch.
                if (jsonObj.getInt("statuscode") == 0) {
                    Toast.makeText(MyOrderDetailsActivity.this, "Thank you for your review!", Toast.LENGTH_LONG).show();
                } else if (jsonObj.getInt("statuscode") == 1) {
                    Toast.makeText(MyOrderDetailsActivity.this, "Error submitting review", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MyOrderDetailsActivity.this, "Error submitting review", Toast.LENGTH_LONG).show();
            }
        }

    }


}
