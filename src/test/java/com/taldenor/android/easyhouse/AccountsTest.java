/*
 * Drives the registration, login, Google sign-in and profile screens under Robolectric. Each test
 * fills fields, clicks the submit button, and then checks three things: the activity started next,
 * the toasts or field errors shown, and the values saved in the app's preferences. Tests also call
 * the backend directly, through AppDriver.backend, both to set up accounts and to check what the
 * app stored. setUp calls AppDriver.startBackend before every test.
 */
package com.taldenor.android.easyhouse;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.taldenor.android.easyhouse.AppDriver.backend;
import static com.taldenor.android.easyhouse.AppDriver.prefs;
import static com.taldenor.android.easyhouse.AppDriver.texts;
import static com.taldenor.android.easyhouse.AppDriver.waitFor;
import static com.taldenor.android.easyhouse.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, Google sign-in and the profile, through the app's screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    private static String freshEmail(String who) {
        // The nanoTime suffix gives each call an address no other test has registered. Fixed
        // addresses would hit the "already registered" path.
        return who + "." + System.nanoTime() + "@example.com";
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        // Returns null when the field has no error, so callers that call toString expect an error
        // to be set.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Waits for the next started activity and returns its class name. */
    private static String nextStarted(Activity a) {
        // A one-element array lets the lambda store the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Clicks the Google button, checks the sign-in intent went out for result, and answers it as the sign-in service would. */
    private static void googleSignIn(Activity a, int button, String email, String name) throws Exception {
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // 9001 is the request code the screen under test uses for the sign-in request.
        assertEquals(9001, asked.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", asked.intent.getComponent().getClassName());
        // Removing this copy makes the next nextStarted call return the screen opened after
        // sign-in, not the sign-in hub.
        shadowOf(a).getNextStartedActivity(); // the same start, also kept in the plain list
        // The account JSON expires one hour after now, given in seconds since the epoch, and
        // grants the email scope.
        JSONObject json = new JSONObject().put("id", "g" + System.nanoTime()).put("email", email).put("displayName", name)
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("obfuscatedIdentifier", "obf")
                .put("grantedScopes", new org.json.JSONArray().put("email"));
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers the result to the activity's onActivityResult as if the sign-in hub had
        // returned RESULT_OK.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void registerSavesUserAndOpensHome() throws Exception {
        String email = freshEmail("reg");
        RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(a, R.id.usr_name, "Ravi");
        type(a, R.id.usr_email, email);
        type(a, R.id.usr_password, "pw1");
        type(a, R.id.usr_contact, "9000000001");
        type(a, R.id.usr_address, "4 Hill Street");
        a.findViewById(R.id.submit_registration_form).performClick();

        // A successful registration opens the home screen and finishes the registration screen.
        assertEquals(HomeNavDrawerActivity.class.getName(), nextStarted(a));
        assertTrue(a.isFinishing());
        // Logging in at the backend with the same email and password proves the account was
        // created with that password.
        JSONObject server = backend("login", "email", email, "password", "pw1", "type", "normal");
        assertEquals(0, server.getInt("statuscode"));
        assertEquals(server.getString("id"), prefs().getString("userid", ""));
        // After registration, useraddressid holds the same value as userid.
        assertEquals(server.getString("id"), prefs().getString("useraddressid", ""));
        assertEquals(email, prefs().getString("useremail", ""));
        assertEquals("Ravi", prefs().getString("username", ""));
        assertEquals("9000000001", prefs().getString("usercontact", ""));
        assertEquals("4 Hill Street", prefs().getString("useraddress", ""));
    }

    @Test
    public void registrationRefusesEmptyInvalidAndDuplicateAndLinksToLogin() throws Exception {
        RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Submitting with every field empty shows one toast and puts an error on each of the five
        // fields.
        a.findViewById(R.id.submit_registration_form).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter your name", error(a, R.id.usr_name).toString());
        assertEquals("Please enter your email", error(a, R.id.usr_email).toString());
        assertEquals("Please enter a strong password", error(a, R.id.usr_password).toString());
        assertEquals("Please enter your contact number", error(a, R.id.usr_contact).toString());
        assertEquals("Please enter your address", error(a, R.id.usr_address).toString());

        type(a, R.id.usr_name, "Ravi");
        // "abc@" fails the email check even though all the other fields are filled.
        type(a, R.id.usr_email, "abc@");
        type(a, R.id.usr_password, "pw");
        type(a, R.id.usr_contact, "9000000002");
        type(a, R.id.usr_address, "5 Hill Street");
        a.findViewById(R.id.submit_registration_form).performClick();
        assertEquals("Please enter valid email", error(a, R.id.usr_email).toString());

        String taken = freshEmail("taken");
        // Registers the address at the backend first, so the app's own submission meets a
        // duplicate.
        backend("registration", "email", taken, "username", "Old", "mobile_no", "1", "address", "x", "password", "p", "type", "normal");
        type(a, R.id.usr_email, taken);
        a.findViewById(R.id.submit_registration_form).performClick();
        waitForToast("You are already registered.\n Please login using your login credentials");
        // A refused duplicate starts no activity and leaves the saved email empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", prefs().getString("useremail", ""));

        a.findViewById(R.id.loginbtn).performClick();
        assertEquals(LoginAppActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void loginSavesUserWithCartUnitsAndOpensHome() throws Exception {
        String email = freshEmail("login");
        String id = backend("registration", "email", email, "username", "Meera", "mobile_no", "9000000003",
                "address", "7 Bay Road", "password", "pw2", "type", "normal").getInt("id") + "";
        // Adds quantity 3 of one service before login. cartitems must then be "3", which counts
        // units and not distinct services.
        backend("add_to_cart", "customer_id", id, "service_id", "4", "quantity", "3");

        LoginAppActivity a = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        type(a, R.id.usr_email, email);
        type(a, R.id.usr_password, "pw2");
        a.findViewById(R.id.submit_login_form).performClick();

        assertEquals(HomeNavDrawerActivity.class.getName(), nextStarted(a));
        assertEquals(id, prefs().getString("userid", ""));
        assertEquals(id, prefs().getString("useraddressid", ""));
        assertEquals(email, prefs().getString("useremail", ""));
        assertEquals("Meera", prefs().getString("username", ""));
        assertEquals("9000000003", prefs().getString("usercontact", ""));
        assertEquals("7 Bay Road", prefs().getString("useraddress", ""));
        assertEquals("3", prefs().getString("cartitems", ""));
    }

    @Test
    public void loginRefusesEmptyInvalidUnknownAndWrongPasswordAndLinksToRegistration() throws Exception {
        LoginAppActivity a = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        a.findViewById(R.id.submit_login_form).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter your email", error(a, R.id.usr_email).toString());
        assertEquals("Please enter a strong password", error(a, R.id.usr_password).toString());

        // Both fields are filled here, so only the email check can fail.
        type(a, R.id.usr_email, "abc@");
        type(a, R.id.usr_password, "pw");
        a.findViewById(R.id.submit_login_form).performClick();
        assertEquals("Please enter valid email", error(a, R.id.usr_email).toString());

        // A well-formed address that no account uses gives the "not registered" toast.
        type(a, R.id.usr_email, freshEmail("nobody"));
        a.findViewById(R.id.submit_login_form).performClick();
        waitForToast("You are not registered.\n Please register yourself");

        String email = freshEmail("wrongpw");
        backend("registration", "email", email, "username", "Joe", "mobile_no", "1", "address", "x", "password", "right", "type", "normal");
        type(a, R.id.usr_email, email);
        type(a, R.id.usr_password, "wrong");
        a.findViewById(R.id.submit_login_form).performClick();
        waitForToast("Incorrect password");
        // A wrong password starts no activity and saves no user id.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", prefs().getString("userid", ""));

        a.findViewById(R.id.registerbtn).performClick();
        assertEquals(RegistrationActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void emailWithLongTopLevelDomainRegistersAndLogsIn() throws Exception {
        // The top-level domain "example" has seven letters. Both the registration and login email
        // checks must accept it.
        String email = "ravi." + System.nanoTime() + "@house.example";
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(r, R.id.usr_name, "Ravi");
        type(r, R.id.usr_email, email);
        type(r, R.id.usr_password, "pw4");
        type(r, R.id.usr_contact, "9000000004");
        type(r, R.id.usr_address, "6 Hill Street");
        r.findViewById(R.id.submit_registration_form).performClick();
        assertEquals(HomeNavDrawerActivity.class.getName(), nextStarted(r));

        LoginAppActivity a = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        type(a, R.id.usr_email, email);
        type(a, R.id.usr_password, "pw4");
        a.findViewById(R.id.submit_login_form).performClick();
        assertEquals(HomeNavDrawerActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void unreachableServerIsToldOnRegistrationLoginAndProfile() throws Throwable {
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(r, R.id.usr_name, "Ravi");
        type(r, R.id.usr_email, freshEmail("down"));
        type(r, R.id.usr_password, "pw5");
        type(r, R.id.usr_contact, "9000000005");
        type(r, R.id.usr_address, "8 Hill Street");
        LoginAppActivity a = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        type(a, R.id.usr_email, freshEmail("down"));
        type(a, R.id.usr_password, "pw5");
        // The user is saved before the profile opens so its form is filled; the profile check
        // depends on this order.
        AppDriver.loggedInUser();
        HomeNavDrawerActivity profile = openProfile();
        // All three screens are built beforehand, so only the submissions run while the server is
        // unreachable.
        AppDriver.serverDown(() -> {
            r.findViewById(R.id.submit_registration_form).performClick();
            waitForToast("Error registering");
            a.findViewById(R.id.submit_login_form).performClick();
            waitForToast("Error logging in");
            profile.findViewById(R.id.submit_profile_details).performClick();
            waitForToast("Error updating profile");
        });
        // A failed request leaves both screens where they are.
        assertNull(shadowOf(r).getNextStartedActivity());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void googleSignInOnRegistrationCreatesGoogleUser() throws Exception {
        String email = freshEmail("greg");
        RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        googleSignIn(a, R.id.googleRegistrationbtn, email, "Gita G");

        assertEquals(HomeNavDrawerActivity.class.getName(), nextStarted(a));
        // A Google account is looked up by email and type with no password, and it keeps the
        // display name it was given.
        JSONObject server = backend("login", "email", email, "type", "google");
        assertEquals(0, server.getInt("statuscode"));
        assertEquals("Gita G", server.getString("username"));
        assertEquals(server.getString("id"), prefs().getString("userid", ""));
        assertEquals(email, prefs().getString("useremail", ""));
        assertEquals("Gita G", prefs().getString("username", ""));
    }

    @Test
    public void googleSignInOnLoginLogsInRegisteredGoogleUser() throws Exception {
        String email = freshEmail("glog");
        String id = backend("registration", "email", email, "username", "Hari G", "type", "google").getInt("id") + "";
        LoginAppActivity a = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        googleSignIn(a, R.id.googleLogin, email, "Hari G");

        assertEquals(HomeNavDrawerActivity.class.getName(), nextStarted(a));
        assertEquals(id, prefs().getString("userid", ""));
        assertEquals(email, prefs().getString("useremail", ""));
        assertEquals("Hari G", prefs().getString("username", ""));
        // A user with an empty cart gets "0" saved, not an empty string.
        assertEquals("0", prefs().getString("cartitems", ""));
    }

    private static HomeNavDrawerActivity openProfile() {
        HomeNavDrawerActivity home = Robolectric.buildActivity(HomeNavDrawerActivity.class).setup().get();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if it were tapped.
        nav.getMenu().performIdentifierAction(R.id.nav_my_profile, 0);
        // The profile form counts as open once its submit button is in the view tree.
        waitFor(() -> home.findViewById(R.id.submit_profile_details) != null);
        return home;
    }

    @Test
    public void profileIsPrefilledAndSavedOnServerAndInPrefs() throws Exception {
        String id = AppDriver.loggedInUser();
        String email = prefs().getString("useremail", "");
        HomeNavDrawerActivity a = openProfile();
        // The prefilled values are those AppDriver.loggedInUser saved.
        assertEquals("Asha", ((EditText) a.findViewById(R.id.username)).getText().toString());
        assertEquals("9876543210", ((EditText) a.findViewById(R.id.usercontact)).getText().toString());
        assertEquals("secret", ((EditText) a.findViewById(R.id.userpassword)).getText().toString());
        assertEquals("12 Lake Road", ((EditText) a.findViewById(R.id.useraddress)).getText().toString());

        type(a, R.id.username, "Asha K");
        type(a, R.id.usercontact, "9111111111");
        type(a, R.id.userpassword, "newpw");
        type(a, R.id.useraddress, "9 River Lane");
        a.findViewById(R.id.submit_profile_details).performClick();
        waitForToast("Successfully updated profile");

        assertEquals("Asha K", prefs().getString("username", ""));
        assertEquals("9111111111", prefs().getString("usercontact", ""));
        assertEquals("newpw", prefs().getString("userpassword", ""));
        assertEquals("9 River Lane", prefs().getString("useraddress", ""));
        // Updating the profile leaves useraddressid equal to the user id.
        assertEquals(id, prefs().getString("useraddressid", ""));
        // Logging in with the new password proves the change reached the server, along with the
        // name, number and address.
        JSONObject server = backend("login", "email", email, "password", "newpw", "type", "normal");
        assertEquals(0, server.getInt("statuscode"));
        assertEquals("Asha K", server.getString("username"));
        assertEquals("9111111111", server.getString("mobile_no"));
        assertEquals("9 River Lane", server.getString("address"));
    }

    @Test
    public void profileEmptyFieldShowsItsSnackbarAndSavesNothing() throws Exception {
        AppDriver.loggedInUser();
        HomeNavDrawerActivity a = openProfile();
        View decor = a.getWindow().getDecorView();
        type(a, R.id.username, "");
        a.findViewById(R.id.submit_profile_details).performClick();
        // The message is found among all texts under the decor view, because a Snackbar is not
        // part of the form.
        waitFor(() -> texts(decor).contains("Please enter your name"));

        type(a, R.id.username, "Asha");
        type(a, R.id.useraddress, "");
        a.findViewById(R.id.submit_profile_details).performClick();
        waitFor(() -> texts(decor).contains("Please enter your address"));
        // A refused save leaves the saved address as it was.
        assertEquals("12 Lake Road", prefs().getString("useraddress", ""));
    }
}
