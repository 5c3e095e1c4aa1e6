/*
 * Lets a signed-in customer type a service requirement for a category given in the launching
 * Intent, and posts it to a web service. onCreate reads the two category ids and checks
 * connectivity. It then either shows a dismissible no-connection dialog or starts
 * GetTermsConditions to fill the terms text. The send button checks connectivity again, copies the
 * typed text into service_request_string and starts SendRequest, which reads that field, the ids
 * and the stored user id on a background thread. Both tasks share one progress dialog, and a
 * successful send closes the activity.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextview;
import com.taldenor.android.easyhouse.util.MonteserattEditText;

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

public class NewServiceRequestActivity extends AppCompatActivity {

	ActionBar toolbar;

	Button send_request_details;

	SharedPreferences ehSharedPreferences;
	/**
	 * One progress dialog shared by both tasks: each onPreExecute shows it only when hidden, and
	 * each onPostExecute hides it only when shown.
	 */
	private ProgressDialog prgDialog;

	MonserattTextview newservice_tnc;
	MonteserattEditText newservice_requirement;

	/**
	 * Filled from the launching Intent in onCreate; getStringExtra returns null for a missing
	 * extra, which replaces these empty defaults.
	 */
	String main_cat_id = "", cat_id = "";

	/**
	 * Copy of the typed text taken on the UI thread before SendRequest starts, so the background
	 * thread reads a String rather than the view.
	 */
	String service_request_string = "";

	/**
	 * Holds the most recent no-connection dialog; the dismiss button's listener closes whatever
	 * this field refers to at click time.
	 */
	AlertDialog alertDialog;
	LayoutInflater dialoginflater;

	Button dismiss_internet_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_service_request);

		toolbar = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		toolbar.setHomeButtonEnabled(true);

		newservice_tnc = (MonserattTextview) findViewById(R.id.newservice_tnc);
		newservice_requirement = (MonteserattEditText) findViewById(R.id.newservice_requirement);
		send_request_details = (Button) findViewById(R.id.send_request_details);

		// SendRequest reads the stored "userid" from this file, getting an empty string when the
		// key is absent.
		ehSharedPreferences = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);

		prgDialog = new ProgressDialog(this);

		dialoginflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		main_cat_id = getIntent().getStringExtra("main_cat_id");
		cat_id = getIntent().getStringExtra("cat_id");

		// Terms are requested only when a network is available at creation; otherwise the terms
		// view keeps its layout content and the dialog is shown instead.
		if (!EHFunctions.isNetworkAvailable(NewServiceRequestActivity.this)) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewServiceRequestActivity.this);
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

		} else {
			new GetTermsConditions().execute(
					"https://www.service-host.example/easy_house/webservices/requestjson.php?case=term_condition");
		}

		send_request_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked again on each tap because connectivity may have changed since onCreate.
				if (!EHFunctions.isNetworkAvailable(NewServiceRequestActivity.this)) {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewServiceRequestActivity.this);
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

				} else {
					// Only empty input is refused; whitespace still counts, so a single space has
					// length 1 and is posted.
					if (newservice_requirement.getText().length() > 0) {

						service_request_string = "";

						service_request_string = newservice_requirement.getText().toString();

						new SendRequest().execute(
								"https://www.service-host.example/easy_house/webservices/requestjson.php?case=new_service");

					} else {
						Toast.makeText(NewServiceRequestActivity.this, "Please write your requirements",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns to
		// the screen below in the back stack.
		case android.R.id.home:
			// app icon in action bar clicked
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the terms JSON with a plain GET and, on statuscode 0, shows its "term_condition"
	 * string in newservice_tnc.
	 */
	class GetTermsConditions extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage("Please wait ...");
			prgDialog.setCancelable(false);
			if (!prgDialog.isShowing())
				prgDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			BufferedReader in = null;
			// Lines are appended without separators, so line breaks in the body are dropped; JSON
			// parsing is not affected by this.
			StringBuffer strBuff = new StringBuffer();
			try {
				URL url = new URL(f_url[0]);
				in = new BufferedReader(new InputStreamReader(url.openStream()));

				String str;
				while ((str = in.readLine()) != null) {
					strBuff.append(str);
				}
				in.close();

			} catch (MalformedURLException e1) {
			} catch (IOException e1) {
			}

			return strBuff.toString();
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if (prgDialog.isShowing())
				prgDialog.dismiss();

			System.out.println("response = " + jsonString);

			// An empty or non-JSON body, or a missing key, throws and shows the error toast; a
			// statuscode other than 0 leaves the text unchanged with no message.
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("statuscode") == 0) {
					newservice_tnc.setText("");
					newservice_tnc.setText(jsonObj.getString("term_condition"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewServiceRequestActivity.this, "Error fetching terms and conditions", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the request form built from the shared fields and closes the activity when the server
	 * answers with statuscode 0.
	 */
	class SendRequest extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage("Please wait ...");
			prgDialog.setCancelable(false);
			if (!prgDialog.isShowing())
				prgDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			// The URL is read once before posting; what it returns is not used
			BufferedReader in = null;
			StringBuffer strBuff = new StringBuffer();
			try {
				URL url = new URL(f_url[0]);
				in = new BufferedReader(new InputStreamReader(url.openStream()));

				String str;
				while ((str = in.readLine()) != null) {
					strBuff.append(str);
				}
				in.close();

			} catch (MalformedURLException e1) {
			} catch (IOException e1) {
			}

			// The form post goes to the same URL as the read above, carrying four url-encoded
			// fields: customer, main category, category and description.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(f_url[0]);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The customer id comes from preferences at send time, so an absent "userid" posts
				// an empty customer_id.
				nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid", "")));

				System.out.println("customer_id = " + ehSharedPreferences.getString("userid", ""));

				nameValuePairs.add(new BasicNameValuePair("main_category_id", main_cat_id));

				System.out.println("main_category_id = " + main_cat_id);

				nameValuePairs.add(new BasicNameValuePair("category_id", cat_id));

				System.out.println("category_id = " + cat_id);

				nameValuePairs.add(new BasicNameValuePair("service_desc", service_request_string));

				System.out.println("service_desc = " + service_request_string);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// The whole response body is returned as text; a protocol or I/O failure falls
				// through to return null.
				return EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if (prgDialog.isShowing())
				prgDialog.dismiss();

			System.out.println("response = " + jsonString);

			// Only statuscode 0 counts as success and finishes the screen; any other code, or a
			// body that does not parse, shows the same error toast and keeps the typed text for
			// another try.
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("statuscode") == 0) {
					Toast.makeText(NewServiceRequestActivity.this, "Your request was sent successfully",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(NewServiceRequestActivity.this, "Error sending request", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewServiceRequestActivity.this, "Error sending request", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
