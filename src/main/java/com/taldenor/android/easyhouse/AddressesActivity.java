/*
 * Lists the signed-in customer's delivery addresses and lets them add, edit or delete one through
 * a form-encoded web service. onCreate wires the list and the add dialog, then starts
 * FetchAllAddresses, but only when EHFunctions reports a network. Every task posts the customer_id
 * held under "userid" in shared preferences and reads a JSON reply whose statuscode picks the
 * branch. After a successful add, edit or delete, the activity finishes and restarts with its own
 * intent, so onCreate fetches the list again. All tasks share one progress dialog, and the fetch
 * refills the list that backs the adapter.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import com.taldenor.android.easyhouse.Beans.DeliveryAddressContactBean;
import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressesActivity extends AppCompatActivity {
	RecyclerView service_address_recyclerview;
	LinearLayoutManager linearLayoutManager;
	SharedPreferences ehSharedPreferences;
	SharedPreferences.Editor editor;
	LayoutInflater dialoginflater;
	AlertDialog alertDialog;
	MonteserattEditText delivery_addr, delivery_phone;
	MonserattTextViewRegular submit_contact_details, cancel_contact_details;
	/**
	 * Filled from the add dialog just before AddNewAddresses runs; its doInBackground posts them,
	 * and its onPostExecute may save them to preferences.
	 */
	String newAddress, newPhone;
	/**
	 * Shared by all four tasks; each onPreExecute shows it only if it is not already up, and each
	 * onPostExecute hides it.
	 */
	private ProgressDialog prgDialog;
	MonserattTextViewRegular add_new_address;
	ActionBar toolbar;
	MonserattTextview clickaddrhint;

	AddressAdapter adapter;
	/**
	 * This same list object is handed to the adapter, so the fetch clears and refills it in place
	 * and then calls notifyDataSetChanged instead of giving the adapter a new list.
	 */
	ArrayList<DeliveryAddressContactBean> addrContactList = new ArrayList<DeliveryAddressContactBean>();
	/**
	 * Fields used as the outer and inner loop counters when the fetch reply is parsed.
	 */
	int i = 0, j = 0;
	/**
	 * Set for each element of all_address, so after the loop it reflects only the last element.
	 */
	boolean isDefaultAddressAvailable = false;
	Button dismiss_internet_dialog;
	/**
	 * Replaced in onCreate by the intent extra and passed on to the adapter. Restarting with
	 * getIntent keeps the same extra.
	 */
	ArrayList<ServerCartItemsBean> cartItemList = new ArrayList<ServerCartItemsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresses);
		toolbar = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setHomeButtonEnabled(true);

		service_address_recyclerview = (RecyclerView) findViewById(R.id.service_address_recyclerview);
		add_new_address = (MonserattTextViewRegular) findViewById(R.id.add_new_address);
		clickaddrhint = (MonserattTextview) findViewById(R.id.clickaddrhint);
		// If the extra is absent this is null, and the adapter is built with that null.
		cartItemList = getIntent().getParcelableArrayListExtra("cartItemList");
		dialoginflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
		prgDialog = new ProgressDialog(this);
		ehSharedPreferences = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);
		editor = ehSharedPreferences.edit();
		adapter = new AddressAdapter(this,AddressesActivity.this, addrContactList,cartItemList);
		service_address_recyclerview.setAdapter(adapter);
		linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		service_address_recyclerview.setLayoutManager(linearLayoutManager);
		service_address_recyclerview.setNestedScrollingEnabled(false);
		service_address_recyclerview.setFocusable(false);

		add_new_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AddressesActivity.this);
				final View dialogView = dialoginflater.inflate(R.layout.address_phone_dialog, null);
				dialogBuilder.setView(dialogView);
				delivery_addr = (MonteserattEditText)dialogView.findViewById(R.id.delivery_addr);
				delivery_phone = (MonteserattEditText)dialogView.findViewById(R.id.delivery_phone);
				cancel_contact_details = (MonserattTextViewRegular) dialogView.findViewById(R.id.cancel_contact_details);
				submit_contact_details = (MonserattTextViewRegular) dialogView.findViewById(R.id.submit_contact_details);
				// The alertDialog field is also used by the no-internet dialog; each button's
				// listener dismisses whatever dialog the field holds when it is clicked.
				alertDialog = dialogBuilder.create();
				alertDialog.setCancelable(true);
				alertDialog.show();

				submit_contact_details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The address is checked first, so when both fields are empty only the
						// address Snackbar shows. The dialog stays open until both fields have
						// text.
						if (delivery_addr.getText().length()>0 && delivery_phone.getText().length()>0)
						{
							newAddress = "";
							newPhone = "";
							newAddress = delivery_addr.getText().toString();
							newPhone = delivery_phone.getText().toString();
							// The two fields must be set before execute, because the background
							// thread reads newAddress and newPhone.
							new AddNewAddresses().execute("https://app.example/webservices/requestjson.php?case=add_address");
							alertDialog.dismiss();
						}
						else if (delivery_addr.getText().length() <= 0 )
						{
							Snackbar.make(dialogView, "Please enter your address", Snackbar.LENGTH_SHORT).show();
						}
						else if (delivery_phone.getText().length() <= 0 )
						{
							Snackbar.make(dialogView, "Please enter your phone", Snackbar.LENGTH_SHORT).show();
						}
					}
				});

				cancel_contact_details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				});


			}
		});

		// When offline, only the dialog is shown and no fetch starts, so the list stays empty
		// until the activity is recreated.
		if (!EHFunctions.isNetworkAvailable(this))
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			final View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);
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
		else {
			new FetchAllAddresses().execute("https://app.example/webservices/requestjson.php?case=all_address");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
		// screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads every address of the customer into addrContactList. A default address comes first,
	 * followed by that element's additional addresses.
	 */
	class FetchAllAddresses extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage("Please wait ...");
			prgDialog.setCancelable(false);
			if (!prgDialog.isShowing()) {
				prgDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {
			// The reply to this GET goes into strBuff, and its errors are ignored. The result
			// comes only from the POST below.
			StringBuffer strBuff = new StringBuffer();
			try {
				URL url = new URL(f_url[0]);
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				String str = null;
				while ((str = in.readLine()) != null) { strBuff.append(str); }
				in.close();
			} catch (MalformedURLException e) { } catch (IOException e) { }
			// Posts customer_id, or an empty string when no userid is stored. If the request
			// throws, the method returns null.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(f_url[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid","")) );
				System.out.println("customer_id = "+ ehSharedPreferences.getString("userid",""));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {} catch (IOException e) { }
			return null;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			System.out.println("response = " + jsonString);
			try {
				// A null or malformed reply, or a missing key, throws here and ends in the catch
				// with the error toast. Any statuscode other than 0 or 1 does nothing.
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("statuscode") == 0)
				{
					JSONArray allAddressArray = jsonObj.getJSONArray("all_address");
					// An empty array only hides the hint. The list is not cleared, so it keeps
					// whatever it held.
					if (allAddressArray.length()>0)
					{
						addrContactList.clear();
						// Example: one element with d_address_id "5" and two additional_address
						// entries gives three rows: the default with id "5", then the two
						// additional rows in reply order.
						for (i=0;i<allAddressArray.length();i++)
						{
							JSONObject defaultAddrObj = allAddressArray.getJSONObject(i);
							// An empty d_address_id skips the default row, but that element's
							// additional addresses are still added.
							if (defaultAddrObj.getString("d_address_id").length()>0)
							{
								DeliveryAddressContactBean addressContactBean = new DeliveryAddressContactBean();
								addressContactBean.setId(defaultAddrObj.getString("d_address_id"));
								addressContactBean.setAddress(defaultAddrObj.getString("d_address"));
								addressContactBean.setContact(defaultAddrObj.getString("d_mobile_no"));
								addressContactBean.setType("default");
								addrContactList.add(addressContactBean);
								isDefaultAddressAvailable = true;
							}
							else
							{
								isDefaultAddressAvailable = false;
							}
							JSONArray additionalAddressArray = defaultAddrObj.getJSONArray("additional_address");
							for (j=0; j<additionalAddressArray.length(); j++)
							{
								JSONObject additionalAddrObj = additionalAddressArray.getJSONObject(j);
								DeliveryAddressContactBean addressContactBean = new DeliveryAddressContactBean();
								addressContactBean.setId(additionalAddrObj.getString("address_id"));
								addressContactBean.setAddress(additionalAddrObj.getString("address"));
								addressContactBean.setContact(additionalAddrObj.getString("mobile_no"));
								addressContactBean.setType("additional");
								addrContactList.add(addressContactBean);
							}
						}

						adapter.notifyDataSetChanged();
					}
					else
					{
						clickaddrhint.setVisibility(View.GONE);
					}
				}
				else if (jsonObj.getInt("statuscode") == 1)
				{
					// Status 1 hides the hint just as an empty array does, and also shows a toast.
					Toast.makeText(AddressesActivity.this, "No addresses found", Toast.LENGTH_LONG).show();
					clickaddrhint.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(AddressesActivity.this, "Error fetching addresses", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the address and phone typed in the add dialog, and restarts the screen when the server
	 * accepts them.
	 */
	class AddNewAddresses extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				String str = null;
				while ((str = in.readLine()) != null) { strBuff.append(str); }
				in.close();
			} catch (MalformedURLException e) { } catch (IOException e) { }
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(f_url[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Three form fields are sent: customer_id from preferences, and address and
				// mobile_no from the dialog fields.
				nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid","")) );
				System.out.println("customer_id = "+ ehSharedPreferences.getString("userid",""));
				nameValuePairs.add(new BasicNameValuePair("address", newAddress)) ;
				System.out.println("address = "+newAddress);
				nameValuePairs.add(new BasicNameValuePair("mobile_no", newPhone));
				System.out.println("mobile_no = "+newPhone);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {} catch (IOException e) { }
			return null;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			System.out.println("response = " + jsonString);
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("statuscode") == 0)
				{
					// The new address is saved as the user's address only when both the stored id
					// and the stored address are empty. For example, a first-ever address that the
					// server returns with id 12 stores useraddressid "12" with this text and
					// phone; later additions leave the stored values alone.
					if (ehSharedPreferences.getString("useraddressid","").length()<=0 && ehSharedPreferences.getString("useraddress","").length()<=0 )
					{
						editor.putString("useraddressid", ""+jsonObj.getInt("id"));
						editor.putString("useraddress", newAddress);
						editor.putString("usercontact", newPhone);
						editor.apply();
					}
					// Finishing and starting the same intent reloads the screen without animation,
					// and the new instance's onCreate fetches the updated list.
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					startActivity(intent);
				}
				else if (jsonObj.getInt("statuscode") == 1)
				{
					Toast.makeText(AddressesActivity.this, "Error adding address", Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(AddressesActivity.this, "Error adding address", Toast.LENGTH_LONG).show();
			}
		}
	}



	/**
	 * Entry point for changing a saved address. The bean's current address, id and contact are
	 * what get posted, so it must already hold the new values.
	 */
	void editAddress(DeliveryAddressContactBean beantoedit)
	{
		new EditAddress(beantoedit).execute("https://app.example/webservices/requestjson.php?case=edit_address");
	}


	/**
	 * Keeps the bean passed in through its constructor, because doInBackground only receives the
	 * URL.
	 */
	class EditAddress extends AsyncTask<String, Void, String> {
		DeliveryAddressContactBean beantoedit;
		public EditAddress(DeliveryAddressContactBean beantoedit) {
			super();
			this.beantoedit = beantoedit;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				String str = null;
				while ((str = in.readLine()) != null) { strBuff.append(str); }
				in.close();
			} catch (MalformedURLException e) { } catch (IOException e) { }
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(f_url[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid","")) );
				System.out.println("customer_id = "+ ehSharedPreferences.getString("userid",""));
				// Sends customer_id, address, address_id and mobile_no. The server matches the row
				// by address_id.
				nameValuePairs.add(new BasicNameValuePair("address", beantoedit.getAddress()));
				System.out.println("address = "+beantoedit.getAddress());
				nameValuePairs.add(new BasicNameValuePair("address_id", beantoedit.getId())) ;
				System.out.println("address_id = "+beantoedit.getId());
				nameValuePairs.add(new BasicNameValuePair("mobile_no", beantoedit.getContact()));
				System.out.println("mobile_no = "+beantoedit.getContact());

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {} catch (IOException e) { }
			return null;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			System.out.println("response = " + jsonString);
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("statuscode") == 0)
				{
					// Success restarts the activity the same way as an add does, so the edited row
					// is fetched again.
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					startActivity(intent);
				}
				else if (jsonObj.getInt("statuscode") == 1)
				{
					Toast.makeText(AddressesActivity.this, "address empty", Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(AddressesActivity.this, "Error editing address", Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Entry point for removing an address. Only the bean's id is sent, along with the customer_id.
	 */
	void deleteAddress(DeliveryAddressContactBean beantodelete)
	{
		new DeleteAddress(beantodelete).execute("https://app.example/webservices/requestjson.php?case=delete_address");
	}


	/**
	 * Posts the address id to delete and, on success, restarts the screen so the list is fetched
	 * again.
	 */
	class DeleteAddress extends AsyncTask<String, Void, String> {
		DeliveryAddressContactBean beantodelete;
		public DeleteAddress(DeliveryAddressContactBean beantodelete) {
			super();
			this.beantodelete = beantodelete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				String str = null;
				while ((str = in.readLine()) != null) { strBuff.append(str); }
				in.close();
			} catch (MalformedURLException e) { } catch (IOException e) { }
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(f_url[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid","")) );
				System.out.println("customer_id = "+ ehSharedPreferences.getString("userid",""));
				// The server identifies the row to delete by this id together with customer_id.
				nameValuePairs.add(new BasicNameValuePair("address_id", beantodelete.getId())) ;
				System.out.println("address_id = "+beantodelete.getId());

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {} catch (IOException e) { }
			return null;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			System.out.println("response = " + jsonString);
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.getInt("statuscode") == 0)
				{
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					startActivity(intent);
				}
				else if (jsonObj.getInt("statuscode") == 1)
				{
					// Status 1 leaves the screen unchanged and only shows the toast.
					Toast.makeText(AddressesActivity.this, "address does not exist", Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(AddressesActivity.this, "Error deleting address", Toast.LENGTH_LONG).show();
			}
		}
	}

}
