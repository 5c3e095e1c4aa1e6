/*
 * Runs the sign-in screen, where the user either submits an email and password or picks a Google
 * account. Both paths post the credentials as a form to the same login web service from a
 * background AsyncTask. Click handlers and handleSignInResult store the credentials in fields
 * (userEmail/userPassword or google_email/google_name) before starting a task, and the task reads
 * them on its worker thread. Each task's onPostExecute reads the JSON reply's statuscode. On 0 it
 * copies the returned profile into the "eh_shared_preference" store through the shared editor,
 * then replaces this screen with HomeNavDrawerActivity. Both paths first check connectivity and,
 * when offline, show a dismissible no-internet dialog instead of sending a request.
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

public class LoginAppActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    Button submit_login_form;
    /**
     * Opened in onCreate and used by both login tasks. The single editor stages each profile value
     * and commits them together only when the reply reports success.
     */
    SharedPreferences ehSharedPreferences;
    SharedPreferences.Editor editor;
    MonteserattEditText usr_email, usr_password;
    /**
     * Copied from the form on the UI thread just before UserLogin starts, so doInBackground reads
     * these fields rather than touching the views off the main thread.
     */
    String userEmail,userPassword;
    MonserattTextViewRegular registerbtn;
    /**
     * Shared by both login tasks: each shows it in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog prgDialog;

    GoogleApiClient mGoogleApiClient;
    GoogleSignInOptions gso;

    /**
     * Passed with the Google sign-in intent so onActivityResult can tell that result apart from
     * any other returned result.
     */
    private static final int RC_SIGN_IN = 9001;

    LinearLayout googleLogin;

    /**
     * Rebuilt on every offline click. The dismiss button's listener reads this field, so it closes
     * the most recently shown dialog.
     */
    AlertDialog alertDialog;
    LayoutInflater dialoginflater;
    Button dismiss_internet_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_app);

        getSupportActionBar().hide();

        prgDialog = new ProgressDialog(this);

        ehSharedPreferences = getSharedPreferences("eh_shared_preference", Context.MODE_PRIVATE);
        editor = ehSharedPreferences.edit();

        submit_login_form = (Button) findViewById(R.id.submit_login_form);

        usr_email = (MonteserattEditText) findViewById(R.id.usr_email);
        usr_password = (MonteserattEditText) findViewById(R.id.usr_password);

        registerbtn = (MonserattTextViewRegular) findViewById(R.id.registerbtn);
        dialoginflater = (LayoutInflater) LoginAppActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);


        registerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting registration takes this screen off the back stack, so
                // Back from registration does not return here.
                finish();
                startActivity(new Intent(LoginAppActivity.this, RegistrationActivity.class));
            }
        });


        googleLogin = (LinearLayout) findViewById(R.id.googleLogin);

        submit_login_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline clicks only show the dialog, and no request is started.
                if (EHFunctions.isNetworkAvailable(LoginAppActivity.this) == false){

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginAppActivity.this);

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

                }else{


                    // Both fields must be non-empty before the email format is checked, and only a
                    // well-formed email starts the request.
                    if ((usr_email.getText().length() > 0)
                            && (usr_password.getText().length() > 0)) {


                        if (!isEmailValid(usr_email.getText().toString())) {
                            usr_email.setError("Please enter valid email");
                            usr_email.requestFocus();
                        } else {

                            // The fields are refreshed on every valid submit because the
                            // background task reads them instead of the views.
                            userEmail = "";
                            userPassword = "";
                            userEmail = usr_email.getText().toString();
                            userPassword = usr_password.getText().toString();

                            // A new task is built on each click because an AsyncTask instance can
                            // only be executed once.
                            new UserLogin().execute("https://www.shop-api.example/easy_house/webservices/requestjson.php?case=login");
                        }
                    } else {
                        // When both fields are empty, both get an error and focus ends on the
                        // password field, because its requestFocus runs last. The toast appears in
                        // every empty case.
                        if (usr_email.getText().length() <= 0) {
                            usr_email.setError("Please enter your email");
                            usr_email.requestFocus();
                        }

                        if (usr_password.getText().length() <= 0){
                            usr_password.setError("Please enter a strong password");
                            usr_password.requestFocus();
                        }

                        Toast.makeText(LoginAppActivity.this, "All fields are mandatory",
                                Toast.LENGTH_LONG).show();
                    }

                }


            }
        });


        // Asks for the account email on top of the default sign-in data. enableAutoManage ties the
        // client's connection to this activity's lifecycle and reports failures to
        // onConnectionFailed.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (EHFunctions.isNetworkAvailable(LoginAppActivity.this) == false){

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginAppActivity.this);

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

                }else{

                    // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);

                }

            }
        });

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    String google_email;
    String google_name;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);


            handleSignInResult(result);
        }

    }

    /**
     * A failed or cancelled sign-in is only logged. On success, the account's email and display
     * name go into fields that GoogleLogin's worker thread reads, and then that task starts.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        System.out.println("handleSignInResult " + result.isSuccess());

        if (result.isSuccess()) {
            // Signed in successfully, log in to the server with the Google account.
            GoogleSignInAccount acct = result.getSignInAccount();

            System.out.println("DisplayName " + acct.getDisplayName());
            System.out.println("Email " + acct.getEmail());
            System.out.println("PhotoUrl " + acct.getPhotoUrl());


            google_email = acct.getEmail();
            google_name = acct.getDisplayName();

            new GoogleLogin().execute("https://www.shop-api.example/easy_house/webservices/requestjson.php?case=login");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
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

    /**
     * Email/password login: shows the progress dialog, posts the form on a worker thread and
     * handles the JSON reply back on the UI thread.
     */
    class UserLogin extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            // The guard avoids calling show on a dialog that is already visible.
            if (!prgDialog.isShowing()) {
                prgDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {

            StringBuffer strBuff = new StringBuffer();

            try {

                URL url = new URL(f_url[0]);

                BufferedReader in = new BufferedReader(new InputStreamReader(url
                        .openStream()));

                String str;

                while ((str = in.readLine()) != null) {
                    strBuff.append(str);
                }

                in.close();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            // The credentials are sent as a POST to the URL passed to execute.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);

            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // The form carries the typed email, the password, the login type "normal" and the
                // device's Firebase instance token.
                nameValuePairs.add(new BasicNameValuePair("email", userEmail));
                System.out.println("email = " +userEmail);

                nameValuePairs.add(new BasicNameValuePair("password", userPassword));

                nameValuePairs.add(new BasicNameValuePair("type", "normal"));
                System.out.println("type = normal");

                nameValuePairs.add(new BasicNameValuePair("token",
                        FirebaseInstanceId.getInstance().getToken()));

                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                // The response body is returned as text whatever the HTTP status, so onPostExecute
                // decides success only from the JSON.
                return EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            // Reached only when the request threw. onPostExecute then receives null.
            return null;
        }

        /**
         * After completing background task dismiss the progress dialog and
         * store the logged-in user's data
         **/
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            System.out.println("response = "+ jsonString);

            try {
                // A null or non-JSON reply makes parsing throw, which ends in the catch block
                // below.
                JSONObject jsonObj = new JSONObject(jsonString);

                // On statuscode 0, email, username and id are required, and a missing one throws
                // into the catch. The other keys are written only when present, so an absent key
                // leaves any value stored earlier in place.
                if(jsonObj.getInt("statuscode") == 0){

                    editor.putString("useremail", jsonObj.getString("email"));
                    editor.putString("username", jsonObj.getString("username"));
                    editor.putString("userid", jsonObj.getString("id"));

                    if (jsonObj.has("address_id")){
                        editor.putString("useraddressid", jsonObj.getString("address_id"));
                    }

                    if (jsonObj.has("address")){
                        editor.putString("useraddress", jsonObj.getString("address"));
                    }

                    if (jsonObj.has("mobile_no")){
                        editor.putString("usercontact", jsonObj.getString("mobile_no"));
                    }

                    if (jsonObj.has("password")){
                        editor.putString("userpassword", jsonObj.getString("password"));
                    }

                    if (jsonObj.has("quantity")){
                        editor.putString("cartitems", jsonObj.getString("quantity"));
                    }

                    // commit writes synchronously, so the saved profile is on disk before the home
                    // screen starts. Finishing first keeps login off the back stack.
                    editor.commit();

                    finish();
                    startActivity(new Intent(LoginAppActivity.this, HomeNavDrawerActivity.class));

                }else if (jsonObj.getInt("statuscode") == 1){

                    Toast.makeText(LoginAppActivity.this,
                            "You are not registered.\n Please register yourself", Toast.LENGTH_LONG)
                            .show();

                }else if (jsonObj.getInt("statuscode") == 2){
                    Toast.makeText(LoginAppActivity.this, "Incorrect password", Toast.LENGTH_LONG)
                            .show();
                }



            } catch (Exception e) {
                // Covers parse failures and missing required keys. Staged editor changes are not
                // committed on this path.
                e.printStackTrace();
                Toast.makeText(LoginAppActivity.this, "Error logging in", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Google login: same flow as UserLogin, but it sends the Google account's email and display
     * name with type "google" and no typed password.
     */
    class GoogleLogin extends AsyncTask<String, Void, String> {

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

                BufferedReader in = new BufferedReader(new InputStreamReader(url
                        .openStream()));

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
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // The form carries the account email, the display name as username, the type
                // "google" and the Firebase instance token.
                nameValuePairs.add(new BasicNameValuePair("email", google_email));
                System.out.println("email = " +google_email);

                nameValuePairs.add(new BasicNameValuePair("username", google_name));
                System.out.println("username = " +google_name);

                nameValuePairs.add(new BasicNameValuePair("type", "google"));
                System.out.println("type = google");

                nameValuePairs.add(new BasicNameValuePair("token",
                        FirebaseInstanceId.getInstance().getToken()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                // As in UserLogin, the body is returned regardless of HTTP status, and an
                // exception leads to a null result.
                return EntityUtils.toString(response.getEntity());


            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            return null;
        }

        /**
         * After completing background task dismiss the progress dialog and
         * store the logged-in user's data
         **/
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            System.out.println("response = "+jsonString);

            try {

                // Null or malformed replies fall through to the catch block, as in UserLogin.
                JSONObject jsonObj = new JSONObject(jsonString);

                // Here password is required on success along with email, username and id, so a
                // reply without it throws into the catch.
                if(jsonObj.getInt("statuscode") == 0){

                    editor.putString("useremail", jsonObj.getString("email"));
                    editor.putString("username", jsonObj.getString("username"));
                    editor.putString("userpassword", jsonObj.getString("password"));
                    // getInt accepts a number or a numeric string, so an id of 42 or "42" is
                    // stored as "42". A non-numeric id throws.
                    editor.putString("userid", jsonObj.getInt("id") +"");

                    if (jsonObj.has("address_id")){
                        editor.putString("useraddressid", jsonObj.getString("address_id"));
                    }

                    if (jsonObj.has("address")){
                        editor.putString("useraddress", jsonObj.getString("address"));
                    }

                    if (jsonObj.has("mobile_no")){
                        editor.putString("usercontact", jsonObj.getString("mobile_no"));
                    }

                    if (jsonObj.has("password")){
                        editor.putString("userpassword", jsonObj.getString("password"));
                    }

                    if (jsonObj.has("quantity")){
                        editor.putString("cartitems", jsonObj.getString("quantity"));
                    }

                    editor.commit();



                    finish();
                    startActivity(new Intent(LoginAppActivity.this, HomeNavDrawerActivity.class));

                }else if (jsonObj.getInt("statuscode") == 1){

                    Toast.makeText(LoginAppActivity.this,
                            "You are not registered.\n Please register yourself", Toast.LENGTH_LONG)
                            .show();

                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginAppActivity.this, "Error logging in", Toast.LENGTH_LONG).show();
            }

        }

    }

}
