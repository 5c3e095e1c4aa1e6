/*
 * Screen that shows customer testimonials in a vertical list. On creation it shows a no-internet
 * dialog if the network is unavailable; otherwise it starts FetchTestimonials. That task downloads
 * a JSON response, parses its "review" array into TestimonialBeans held in the list the adapter
 * reads, and notifies the adapter. A progress dialog covers the download, and the up arrow
 * finishes the activity.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.taldenor.android.easyhouse.Beans.TestimonialBean;
import com.taldenor.android.easyhouse.util.EHFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestimonialActivity extends AppCompatActivity {
    private ProgressDialog prgDialog;

    RecyclerView testimonialrecycler;
    TestimonialRecyclerviewAdapter testimonialadapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * The adapter is given this same list reference, so the fetch clears and refills it in place
     * and the adapter shows the new rows after a notify.
     */
    ArrayList<TestimonialBean> testimonialBeanArrayList = new ArrayList<>();
    TestimonialBean testimonialBean;

    AlertDialog alertDialog;
    LayoutInflater dialoginflater;

    /*Pop up Alert Dialog Buttons*/

    Button dismiss_internet_dialog;
    /**
     * Loop index for parsing reviews. Because it is a field, the fetch resets it before each
     * parse.
     */
    int i=0;
    ActionBar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_testimonial);

        toolbar=getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        prgDialog = new ProgressDialog(this);

        testimonialrecycler=(RecyclerView)findViewById(R.id.testimonialrecycler);
        // The adapter starts with an empty list, and rows appear only after a successful fetch.
        testimonialadapter=new TestimonialRecyclerviewAdapter(TestimonialActivity.this,testimonialBeanArrayList);
        testimonialrecycler.setAdapter(testimonialadapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        testimonialrecycler.setLayoutManager(linearLayoutManager);
        dialoginflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When offline, no fetch is started and nothing retries one later, so the list stays empty
        // after the dialog is dismissed.
        if(!EHFunctions.isNetworkAvailable(TestimonialActivity.this)){

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TestimonialActivity.this);


            View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);
            dialogBuilder.setView(dialogView);
            dismiss_internet_dialog=(Button)dialogView.findViewById(R.id.dismiss_internet_dialog);

            alertDialog = dialogBuilder.create();

            alertDialog.setCancelable(true);


            alertDialog.show();

            dismiss_internet_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });


        }else{
            new FetchTestimonials().execute("https://www.service-host.example/app/webservices/requestjson.php?case=review");
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow simply finishes this activity, returning to whatever screen lies
            // beneath it.
            case android.R.id.home:

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class FetchTestimonials extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            // The progress dialog cannot be cancelled, so it stays up until onPostExecute
            // dismisses it.
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing())

            {
                prgDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... f_url) {

            StringBuffer strBuff = new StringBuffer();
            try {
                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                String str;
                while ((str = in.readLine()) != null) {
                    strBuff.append(str);

                }
                in.close();
            } catch (IOException e) {
            }

            return strBuff.toString();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // The progress dialog is dismissed before parsing, so it closes even when parsing
            // fails.
            if (prgDialog.isShowing())
                prgDialog.dismiss();

            System.out.println("response = " + jsonString);
            JSONObject jsonObj;
            JSONArray reviews;
            JSONObject innerobj;
            try {

                // An empty or non-JSON response throws here and ends in the error toast in the
                // catch below.
                jsonObj = new JSONObject(jsonString);
                // Status 0 means success and status 1 shows an error toast. Any other status
                // leaves the list and the screen unchanged.
                if (jsonObj.getInt("statuscode") == 0) {
                    // Clearing first keeps a repeated fetch from duplicating rows.
                    testimonialBeanArrayList.clear();

                    reviews= jsonObj.getJSONArray("review");
                    i=0;

                        while (i<reviews.length()){
                            innerobj=reviews.getJSONObject(i);

                            testimonialBean=null;
                            testimonialBean=new TestimonialBean();
                            // A missing key throws. The loop stops there and the catch below
                            // notifies the adapter of the rows read so far.
                            testimonialBean.setTitle(innerobj.getString("heading"));
                            testimonialBean.setDesc(innerobj.getString("description"));
                            testimonialBean.setCustomername(innerobj.getString("name"));

                            testimonialBeanArrayList.add(testimonialBean);

                            i++;
                        }
                    // The adapter is notified once, after all reviews have been added.
                    testimonialadapter.notifyDataSetChanged();

                }
                else if (jsonObj.getInt("statuscode") == 1) {


                    Toast.makeText(TestimonialActivity.this, "Error fetching testimonials", Toast.LENGTH_LONG).show();

                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Notifies the adapter so any rows added before the failure are shown alongside
                // the error toast.
                testimonialadapter.notifyDataSetChanged();
                Toast.makeText(TestimonialActivity.this, "Error fetching testimonials", Toast.LENGTH_LONG).show();
            }
        }
        }
}
