/*
 * Lets a user edit a profile of name, contact, password and address, with each field prefilled
 * from the private "eh_shared_preference" store. The submit handler checks the network and that
 * all four fields are filled, then copies the texts into the fragment's string fields before
 * starting UpdateProfile. UpdateProfile shows the shared progress dialog and posts those strings,
 * plus the stored user id, as a form to the backend. On a JSON statuscode of 0 it writes the
 * values back into the store through the shared editor. The string fields must be set before
 * execute, because the task reads them and not the views.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.taldenor.android.easyhouse.util.EHFunctions;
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

public class EditProfileFragment extends Fragment {

    View root = null;
    MonteserattEditText username, usercontact, useraddress;
    TextInputEditText userpassword;
    Button submit_profile_details;
    /**
     * A snapshot of the inputs taken on submit; UpdateProfile reads it on both threads, so the
     * values saved after success are the ones that were sent, even if the views change meanwhile.
     */
    String name, contact, pass, addr;
    LayoutInflater dialoginflater;
    AlertDialog alertDialog;
    Button dismiss_internet_dialog;
    /**
     * Created in onCreateView; UpdateProfile uses it in onPreExecute and onPostExecute, so the
     * task can only be started after the view exists.
     */
    private ProgressDialog prgDialog;
    SharedPreferences ehSharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onPrepareOptionsMenu below is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        username = (MonteserattEditText) root.findViewById(R.id.username);
        usercontact = (MonteserattEditText) root.findViewById(R.id.usercontact);
        userpassword = (TextInputEditText) root.findViewById(R.id.userpassword);
        useraddress = (MonteserattEditText) root.findViewById(R.id.useraddress);
        submit_profile_details = (Button) root.findViewById(R.id.submit_profile_details);
        prgDialog = new ProgressDialog(getActivity());
        ehSharedPreferences = getActivity().getSharedPreferences("eh_shared_preference", Context.MODE_PRIVATE);
        editor = ehSharedPreferences.edit();

        // Each view is filled only when its stored value is non-empty; a missing key yields "" and
        // leaves the layout's own text.
        if(ehSharedPreferences.getString("username", "").length() > 0) {
            username.setText(ehSharedPreferences.getString("username", ""));
        }

        if(ehSharedPreferences.getString("usercontact", "").length() > 0) {
            usercontact.setText(ehSharedPreferences.getString("usercontact", ""));
        }

        if(ehSharedPreferences.getString("userpassword", "").length() > 0) {
            userpassword.setText(ehSharedPreferences.getString("userpassword", ""));
        }

        if(ehSharedPreferences.getString("useraddress", "").length() > 0) {
            useraddress.setText(ehSharedPreferences.getString("useraddress", ""));
        }

        // Kept so the click handler can inflate the no-internet dialog layout.
        dialoginflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        submit_profile_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the dialog is shown and nothing is sent.
                if (!EHFunctions.isNetworkAvailable(getActivity())) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                    View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);

                    dialogBuilder.setView(dialogView);

                    dismiss_internet_dialog = (Button) dialogView.findViewById(R.id.dismiss_internet_dialog);

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    // The button closes the dialog; because it is cancelable, back or an outside
                    // tap also close it.
                    dismiss_internet_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();
                        }
                    });

                }
                else {
                    // All four fields are required; length counts any character, so a field
                    // holding only spaces passes.
                    if (username.getText().length() > 0 && usercontact.getText().length() > 0 && userpassword.getText().length() > 0 && useraddress.getText().length() > 0) {

                        name = "";

                        name = username.getText().toString();
                        contact = usercontact.getText().toString();
                        pass = userpassword.getText().toString();
                        addr = useraddress.getText().toString();

                        new UpdateProfile().execute("https://www.app-backend.example/easy_house/webservices/requestjson.php?case=editprofile");

                    } else {

                        // The else-if chain reports only the first empty field, in the order name,
                        // contact, password, address; with contact and address both empty, only
                        // the contact message appears.
                        if (username.getText().length() <= 0) {
                            Snackbar.make(root, "Please enter your name", Snackbar.LENGTH_SHORT).show();
                        } else if (usercontact.getText().length() <= 0) {
                            Snackbar.make(root, "Please enter contact number", Snackbar.LENGTH_SHORT).show();
                        } else if (userpassword.getText().length() <= 0) {
                            Snackbar.make(root, "Please enter a strong password", Snackbar.LENGTH_SHORT).show();
                        } else if (useraddress.getText().length() <= 0) {
                            Snackbar.make(root, "Please enter your address", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });

    return root;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so network work stays off the UI thread.
     */
    class UpdateProfile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            // The guard keeps a second show from being issued if the dialog is already up.
            if(!prgDialog.isShowing()) {
                prgDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            StringBuffer strBuff = new StringBuffer();
            BufferedReader in ;
            try {
                // Only the first argument is used. Failures of this read are swallowed and do not
                // stop the POST below.
                URL url = new URL(f_url[0]);
                in = new BufferedReader(new InputStreamReader(
                        url.openStream()));
                String str;
                while ((str = in.readLine()) != null) {
                    strBuff.append(str);
                }
                in.close();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // The id comes from the "userid" key and is sent as an empty string when that key
                // is absent.
                nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid","")));
                System.out.println("customer_id = " + ehSharedPreferences.getString("userid",""));
                nameValuePairs.add(new BasicNameValuePair("customer_name", name));
                System.out.println("customer_name = " + name);
                nameValuePairs.add(new BasicNameValuePair("mobile_no", contact));
                System.out.println("mobile_no = " + contact);
                nameValuePairs.add(new BasicNameValuePair("password", pass));
                nameValuePairs.add(new BasicNameValuePair("address", addr));
                System.out.println("address = " + addr);
                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                // On success the whole response body is returned as a string; a
                // ClientProtocolException or IOException falls through to return null.
                return EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if(prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            System.out.println("response = " + jsonString);
            try {

                // A null or non-JSON string throws here and lands in the catch below, which shows
                // the error toast.
                JSONObject jsonObj = new JSONObject(jsonString);

                // Statuscode 0 means success, 1 shows the error toast, and any other value shows
                // nothing. On success address_id must be present; if it is missing, getString
                // throws before commit, the catch shows the error, and the puts already made stay
                // pending in the shared editor.
                if (jsonObj.getInt("statuscode") == 0) {
                    editor.putString("username", name);
                    editor.putString("usercontact", contact);
                    editor.putString("useraddress", addr);
                    editor.putString("useraddressid", jsonObj.getString("address_id"));
                    editor.putString("userpassword", pass);
                    // commit writes synchronously, so the saved values are in the store before the
                    // toast appears.
                    editor.commit();
                    Toast.makeText(getActivity(), "Successfully updated profile", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (jsonObj.getInt("statuscode") == 1) {
                        Toast.makeText(getActivity(), "Error updating profile", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // isAdded prevents a toast when the fragment has been detached before the task
                // finished, because getActivity would then return null.
                if (isAdded()) Toast.makeText(getActivity(), "Error updating profile", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the title is restored when returning from another screen.
        getActivity().setTitle("My Profile");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Expects the host's menu to contain change_city; it is hidden while this screen is shown.
        menu.findItem(R.id.change_city).setVisible(false);
    }
}
