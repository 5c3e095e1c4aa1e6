/*
 * Lets a new user create an account, either by filling in a five-field form or by signing in with
 * Google, and posts the details as form-encoded data to a registration web service. On success it
 * saves the profile in shared preferences and opens the home screen. onCreate wires the buttons,
 * and if a stored email already exists it skips straight to the home screen without setting up
 * Google sign-in. The form path checks the fields, copies them into instance fields and runs
 * UserRegistration. The Google path launches the sign-in intent, receives the result in
 * onActivityResult and runs GoogleRegistration with the account's name and email. Both tasks share
 * one progress dialog and one preferences editor, and they read their inputs from instance fields
 * set on the main thread before execute is called.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonteserattEditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class RegistrationActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that ties the sign-in intent started by the Google button to the check in
     * onActivityResult; it only has to match between those two places.
     */
    private static final int RC_SIGN_IN = 9001;
    Button submit_registration_form, dismiss_internet_dialog;
    MonserattTextViewRegular loginbtn;
    MonteserattEditText usr_name, usr_email, usr_password, usr_contact, usr_address;
    LinearLayout googleRegistrationbtn;
    LayoutInflater dialoginflater;
    AlertDialog alertDialog;
    private ProgressDialog prgDialog;
    SharedPreferences ehSharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Inputs for the two background tasks, copied from the form or the Google account on the main
     * thread just before the matching task is executed, so doInBackground reads settled values.
     */
    String userName, userEmail, userPassword, userContact, userAddress, google_name, google_email;
    GoogleSignInOptions gso;
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title must be requested before setContentView, or the window rejects the
        // feature request with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().hide();
        submit_registration_form = (Button) findViewById(R.id.submit_registration_form);
        googleRegistrationbtn = (LinearLayout) findViewById(R.id.googleRegistrationbtn);
        usr_name = (MonteserattEditText) findViewById(R.id.usr_name);
        usr_email = (MonteserattEditText) findViewById(R.id.usr_email);
        usr_password = (MonteserattEditText) findViewById(R.id.usr_password);
        usr_contact = (MonteserattEditText) findViewById(R.id.usr_contact);
        usr_address = (MonteserattEditText) findViewById(R.id.usr_address);
        loginbtn = (MonserattTextViewRegular) findViewById(R.id.loginbtn);
        dialoginflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first takes this screen off the back stack, so pressing Back from the
                // login screen doesn't return here.
                finish();
                startActivity(new Intent(RegistrationActivity.this, LoginAppActivity.class));
            }
        });
        submit_registration_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a dismissible dialog is shown and nothing is sent; the dialog and
                // its button are rebuilt on every tap and kept in fields only so the inner click
                // listener can dismiss them.
                if (!EHFunctions.isNetworkAvailable(RegistrationActivity.this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegistrationActivity.this);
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
                    // All five fields must be non-empty before the email format is checked, and
                    // only a valid email lets the request go out.
                    if (usr_name.getText().length() > 0 && usr_email.getText().length() > 0 && usr_password.getText().length() > 0 && usr_contact.getText().length() > 0 && usr_address.getText().length() > 0) {
                        if (!isEmailValid(usr_email.getText().toString())) {
                            usr_email.setError("Please enter valid email");
                            usr_email.requestFocus();
                        } else {
                            userName = "";
                            userEmail = "";
                            userPassword = "";
                            userContact = "";
                            userAddress = "";
                            userName = usr_name.getText().toString();
                            userEmail = usr_email.getText().toString();
                            userPassword = usr_password.getText().toString();
                            userContact = usr_contact.getText().toString();
                            userAddress = usr_address.getText().toString();
                            // Runs on a background thread; the query string selects the
                            // registration case on the server, and the reply is handled in
                            // onPostExecute.
                            new UserRegistration().execute("https://www.easyhouse-api.example/easy_house/webservices/requestjson.php?case=registration");
                        }

                    } else {
                        // Each empty field gets its own error, and because each one also asks for
                        // focus in turn, the last empty field in form order keeps it; for example,
                        // with name and address empty, address ends up focused.
                        if (usr_name.getText().length() <= 0) {
                            usr_name.setError("Please enter your name");
                            usr_name.requestFocus();
                        }
                        if (usr_email.getText().length() <= 0) {
                            usr_email.setError("Please enter your email");
                            usr_email.requestFocus();
                        }
                        if (usr_password.getText().length() <= 0) {
                            usr_password.setError("Please enter a strong password");
                            usr_password.requestFocus();
                        }
                        if (usr_contact.getText().length() <= 0) {
                            usr_contact.setError("Please enter your contact number");
                            usr_contact.requestFocus();
                        }
                        if (usr_address.getText().length() <= 0) {
                            usr_address.setError("Please enter your address");
                            usr_address.requestFocus();
                        }
                        Toast.makeText(RegistrationActivity.this, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Created before the preferences check so both tasks can use the same dialog whichever
        // branch below runs.
        prgDialog = new ProgressDialog(this);
        ehSharedPreferences = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);
        editor = ehSharedPreferences.edit();
        // A stored email longer than one character counts as an existing session, and the user
        // goes straight to the home screen. The default empty string has length 0, so a first run
        // falls through and builds the Google client instead.
        if(ehSharedPreferences.getString("useremail","").length() > 1){
            finish();
            startActivity(new Intent(RegistrationActivity.this,HomeNavDrawerActivity.class));
        }else {
            // Default sign-in plus the email scope, which handleSignInResult needs so it has an
            // account email to send.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        googleRegistrationbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offline dialog as the form button; when online, the Google account chooser
                // is started and its result comes back to onActivityResult under RC_SIGN_IN.
                if (!EHFunctions.isNetworkAvailable(RegistrationActivity.this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegistrationActivity.this);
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
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });

    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes go only to the superclass; the sign-in outcome is unpacked from the
        // returned intent.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        System.out.println("handleSignInResult " + result.isSuccess());
        // A failed or cancelled sign-in does nothing, leaving the user on the form; on success the
        // display name and email are kept in fields for GoogleRegistration to post.
        if (result.isSuccess()) {
            // Signed in successfully, register the Google account.
            GoogleSignInAccount acct = result.getSignInAccount();
            System.out.println("DisplayName " + acct.getDisplayName());
            System.out.println("Email " + acct.getEmail());
            System.out.println("PhotoUrl " + acct.getPhotoUrl());
            google_name = acct.getDisplayName();
            google_email = acct.getEmail();
            new GoogleRegistration().execute("https://www.easyhouse-api.example/easy_house/webservices/requestjson.php?case=registration");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects the Google client each time the activity becomes visible, after onCreate has
        // built it.
        mGoogleApiClient.connect();
    }

    /**
     * Posts the form fields to the registration service off the main thread, then acts on the
     * returned statuscode back on the main thread.
     */
    class UserRegistration extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            // The isShowing check stops the shared dialog from being shown twice, and
            // setCancelable(false) blocks Back until onPostExecute dismisses it.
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
                    strBuff.append(str);
                }
                in.close();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                // Fields the service receives: email, username, mobile_no, address and password
                // from the form, the fixed type normal for a form signup, and this device's
                // Firebase instance token.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", userEmail));
                System.out.println("userEmail = " + userEmail);
                nameValuePairs.add(new BasicNameValuePair("username", userName));
                System.out.println("userName = " + userName);
                nameValuePairs.add(new BasicNameValuePair("mobile_no", userContact));
                System.out.println("userContact = " + userContact);
                nameValuePairs.add(new BasicNameValuePair("address", userAddress));
                System.out.println("userAddress = " + userAddress);
                nameValuePairs.add(new BasicNameValuePair("password", userPassword));
                nameValuePairs.add(new BasicNameValuePair("type", "normal"));
                System.out.println("type = normal");
                nameValuePairs.add(new BasicNameValuePair("token", FirebaseInstanceId.getInstance().getToken()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // The raw response body goes to onPostExecute; any protocol or I/O failure falls
                // through and returns null.
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Dismissed before parsing, so the dialog closes whatever the response turns out to
            // be.
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            System.out.println("response = " + jsonString);
            JSONObject jsonObj;
            try {
                // A null body, non-JSON text, or a missing statuscode or id throws here, and the
                // catch below reports it as an error toast.
                jsonObj = new JSONObject(jsonString);
                // Statuscode 0 is success: the profile is saved, and the server's id is stored as
                // text under both useraddressid and userid, so id 42 becomes "42". Statuscode 2
                // means the account already exists. Any other code only closes the dialog and
                // leaves the form as it was.
                if (jsonObj.getInt("statuscode") == 0) {
                    editor.putString("useremail", userEmail);
                    editor.putString("username", userName);
                    editor.putString("useraddress", userAddress);
                    editor.putString("useraddressid", jsonObj.getInt("id") + "");
                    editor.putString("usercontact", userContact);
                    editor.putString("userpassword", userPassword);
                    editor.putString("userid", jsonObj.getInt("id") + "");
                    // commit writes synchronously, so the stored email is in place before the home
                    // screen opens and before any later onCreate reads it to skip registration.
                    editor.commit();
                    finish();
                    startActivity(new Intent(RegistrationActivity.this, HomeNavDrawerActivity.class));
                } else if (jsonObj.getInt("statuscode") == 2) {
                    Toast.makeText(RegistrationActivity.this, "You are already registered.\n Please login using your login credentials", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RegistrationActivity.this, "Error registering", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same request and response flow as UserRegistration, but for a Google account: only the email
     * and display name are sent, and the password to remember comes back from the server.
     */
    class GoogleRegistration extends AsyncTask<String, Void, String> {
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
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));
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
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", google_email));
                System.out.println("email = " + google_email);
                nameValuePairs.add(new BasicNameValuePair("username", google_name));
                System.out.println("username = " + google_name);
                // Unlike the form path, no password, mobile_no or address is posted; the type
                // value google marks this request apart from the normal one.
                nameValuePairs.add(new BasicNameValuePair("type", "google"));
                System.out.println("type = google");
                nameValuePairs.add(new BasicNameValuePair("token", FirebaseInstanceId.getInstance().getToken()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            System.out.println("response = " + jsonString);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonString);
                if (jsonObj.getInt("statuscode") == 0) {
                    // Only the email, name, the password from the response and the id are saved;
                    // the address and contact keys are left as they were.
                    editor.putString("useremail", google_email);
                    editor.putString("username", google_name);
                    editor.putString("userpassword", jsonObj.getString("password"));
                    editor.putString("userid", jsonObj.getInt("id") + "");
                    editor.commit();
                    finish();
                    startActivity(new Intent(RegistrationActivity.this, HomeNavDrawerActivity.class));
                } else if (jsonObj.getInt("statuscode") == 2) {
                    // The already-registered case keeps the user on this screen, so they can
                    // choose to log in instead.
                    Toast.makeText(RegistrationActivity.this, "You are already registered.\n Please login using your login credentials", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any parse or lookup failure ends here, after the dialog has already been
                // dismissed, so the user can try again.
                e.printStackTrace();
                Toast.makeText(RegistrationActivity.this, "Error registering", Toast.LENGTH_LONG).show();
            }
        }
    }
}
