/*
 * Builds an order summary from the intent extras "cartItemList", "addressdetails", "date" and
 * "timing", then posts the order to the server. onCreate turns each ServerCartItemsBean into a
 * CartServiceBean line for OrderSummaryAdapter and sums the total. The place-order button checks
 * connectivity, maps the selected radio button to a payment method and runs PlaceOrder. PlaceOrder
 * sends the customer id from preferences with the address, contact, schedule and payment method.
 * On a statuscode of 0 it resets the stored cart count and restarts the home screen in a fresh
 * task.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.Beans.DeliveryAddressContactBean;
import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.util.EHConstants;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;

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

/**
 * Shows the cart items, address, date and time slot and total passed on by DateTimeActivity, lets the
 * user pick the payment mode and places the order.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    ActionBar toolbar;
    RecyclerView order_summary_recycler;
    MonserattTextViewRegular summary_address, summary_contact, summary_date, summary_timing;
    MonserattTextview summary_total;
    RadioGroup payment_mode_group;
    Button place_order;
    OrderSummaryAdapter adapter;
    /**
     * Replaced by the intent's list in onCreate. The intent must carry "cartItemList", since the
     * loop calls size on it.
     */
    ArrayList<ServerCartItemsBean> cartItemList = new ArrayList<ServerCartItemsBean>();
    ArrayList<CartServiceBean> orderSummaryList = new ArrayList<CartServiceBean>();
    DeliveryAddressContactBean addressContactBean;
    ServerCartItemsBean cartItemBean;
    CartServiceBean cartServiceBean;
    /**
     * date and timing come from the intent. paymentMethod is set on each tap before PlaceOrder
     * reads it on the background thread.
     */
    String timing = "", date = "", paymentMethod = "";
    /**
     * Boxed Float, so string concatenation prints values such as "500.0".
     */
    Float services_subtotal = 0f, amount = 0f;
    int i = 0;
    private ProgressDialog prgDialog;
    SharedPreferences ehSharedPreferences;
    SharedPreferences.Editor editor;
    AlertDialog alertDialog;
    LayoutInflater dialoginflater;
    Button dismiss_internet_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        order_summary_recycler = (RecyclerView) findViewById(R.id.order_summary_recycler);
        summary_address = (MonserattTextViewRegular) findViewById(R.id.summary_address);
        summary_contact = (MonserattTextViewRegular) findViewById(R.id.summary_contact);
        summary_date = (MonserattTextViewRegular) findViewById(R.id.summary_date);
        summary_timing = (MonserattTextViewRegular) findViewById(R.id.summary_timing);
        summary_total = (MonserattTextview) findViewById(R.id.summary_total);
        payment_mode_group = (RadioGroup) findViewById(R.id.payment_mode_group);
        place_order = (Button) findViewById(R.id.place_order);

        prgDialog = new ProgressDialog(this);
        ehSharedPreferences = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);
        // The editor is kept for onPostExecute, which writes the cleared cart count through it.
        editor = ehSharedPreferences.edit();
        dialoginflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Parcelable extras are rebuilt through each bean's CREATOR. "addressdetails" must be
        // present, since its getters are called below.
        cartItemList = getIntent().getParcelableArrayListExtra("cartItemList");
        addressContactBean = getIntent().getParcelableExtra("addressdetails");
        timing = getIntent().getStringExtra("timing");
        date = getIntent().getStringExtra("date");

        // Each row shows price times quantity, as the cart does; items with a price description
        // show that instead and count nothing in the total.
        orderSummaryList.clear();
        // Reset before summing so the total covers only the items in this list.
        services_subtotal = 0f;
        for (i = 0; i < cartItemList.size(); i++) {
            cartItemBean = cartItemList.get(i);
            cartServiceBean = new CartServiceBean();
            cartServiceBean.setService_name(cartItemBean.getService_name());
            cartServiceBean.setService_desc(cartItemBean.getService_desc());
            cartServiceBean.setService_price_desc(cartItemBean.getService_price_desc());
            cartServiceBean.setService_quantity(cartItemBean.getService_quantity());
            // An empty price skips parsing; the line keeps the empty string and adds nothing to
            // the total.
            if (cartItemBean.getService_price().length() > 0) {
                // Worked example: price "120.5" and quantity "2" give 241.0, which becomes the
                // row's price text "241.0".
                amount = Float.parseFloat(cartItemBean.getService_price()) * Integer.parseInt(cartItemBean.getService_quantity());
                cartServiceBean.setService_price("" + amount);
                if (cartItemBean.getService_price_desc().length() <= 0)
                    services_subtotal = services_subtotal + amount;
            } else {
                cartServiceBean.setService_price(cartItemBean.getService_price());
            }
            orderSummaryList.add(cartServiceBean);
        }

        // OrderSummaryAdapter receives the finished list once; orderSummaryList does not change
        // afterwards.
        adapter = new OrderSummaryAdapter(this, orderSummaryList);
        order_summary_recycler.setAdapter(adapter);
        order_summary_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        order_summary_recycler.setNestedScrollingEnabled(false);

        summary_address.setText("Address: " + addressContactBean.getAddress());
        summary_contact.setText("Contact: " + addressContactBean.getContact());
        summary_date.setText("Date: " + date);
        summary_timing.setText("Time: " + timing);
        // Shows the running subtotal after the rupee sign; for example, counted lines of 241.0 and
        // 150.0 give "391.0".
        summary_total.setText("\u20B9 " + services_subtotal);

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the order is not sent. A dismissable dialog is shown, and the
                // user can tap again later.
                if (!EHFunctions.isNetworkAvailable(OrderSummaryActivity.this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OrderSummaryActivity.this);
                    View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);
                    dialogBuilder.setView(dialogView);
                    // The button is looked up in this freshly inflated view, because each failed
                    // tap creates a new dialog view.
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
                } else {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to
                    // the default. The order is therefore sent as cash unless cheque or online is
                    // chosen.
                    switch (payment_mode_group.getCheckedRadioButtonId()) {
                        case R.id.payment_cheque:
                            paymentMethod = "cheque";
                            break;
                        case R.id.payment_online:
                            paymentMethod = "online";
                            break;
                        default:
                            paymentMethod = "cash";
                            break;
                    }
                    // Each tap starts a new task. The non-cancelable progress dialog shown in
                    // onPreExecute covers the screen while it runs.
                    new PlaceOrder().execute(EHConstants.SERVER_URL + "requestjson.php?case=place_order");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does the network work on a background thread, while onPreExecute and onPostExecute run on
     * the UI thread. As an inner class, it reads the activity's fields directly.
     */
    class PlaceOrder extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            // Shown only if not already showing, since the same dialog object is reused for every
            // attempt.
            if (!prgDialog.isShowing())
                prgDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            StringBuffer strBuff = new StringBuffer();
            try {
                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                while ((str = in.readLine()) != null)
                    strBuff.append(str);
                in.close();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            HttpClient httpclient = new DefaultHttpClient();
            // Sends the order fields as a URL-encoded form POST to the place_order URL passed to
            // execute.
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid", "")));
                System.out.println("customer_id = " + ehSharedPreferences.getString("userid", ""));
                nameValuePairs.add(new BasicNameValuePair("address", addressContactBean.getAddress()));
                System.out.println("address = " + addressContactBean.getAddress());
                nameValuePairs.add(new BasicNameValuePair("mobile_no", addressContactBean.getContact()));
                System.out.println("mobile_no = " + addressContactBean.getContact());
                // Date and time slot are sent as one field, joined by a single space.
                nameValuePairs.add(new BasicNameValuePair("schedule", date + " " + timing));
                System.out.println("schedule = " + date + " " + timing);
                nameValuePairs.add(new BasicNameValuePair("payment_method", paymentMethod));
                System.out.println("payment_method = " + paymentMethod);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // A blocking call. On this background thread it waits for the full server reply,
                // whose body is returned as a string.
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            // Reached only when the request fails with a protocol or I/O error; onPostExecute then
            // receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            // Dismissed before parsing, so the dialog goes away whatever the response is.
            if (prgDialog.isShowing())
                prgDialog.dismiss();
            System.out.println("response = " + jsonString);

            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // A statuscode of 0 means success. Any other value shows the error toast and keeps
                // the user on this screen.
                if (jsonObj.getInt("statuscode") == 0) {
                    Toast.makeText(OrderSummaryActivity.this, "Order placed. Order Id: " + jsonObj.getString("order_no"), Toast.LENGTH_LONG).show();
                    // Resets the count that HomeNavDrawerActivity reads for its cart badge.
                    editor.putString("cartitems", "0");
                    editor.commit();
                    Intent homeIntent = new Intent(OrderSummaryActivity.this, HomeNavDrawerActivity.class);
                    // CLEAR_TASK with NEW_TASK drops the existing activity stack, so Back from the
                    // new home screen cannot return to the checkout screens.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    finish();
                } else
                    Toast.makeText(OrderSummaryActivity.this, "Error placing order", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // A null or unparsable response ends here; only the stack trace is printed and the
                // user sees no message.
                e.printStackTrace();
            }
        }
    }
}
