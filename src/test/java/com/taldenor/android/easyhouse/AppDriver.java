package com.taldenor.android.easyhouse;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenor.android.easyhouse.util.EHConstants;

import org.json.JSONObject;
import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app in the tests: the backend stand-in, waiting for AsyncTasks, and what the screen shows. */
final class AppDriver {
    private static final AtomicInteger users = new AtomicInteger();

    private AppDriver() {
    }

    static void startBackend() {
        standin.Backend.start();
    }

    /** Runs the steps with the backend stand-in stopped, as when the server can't be reached, and starts it again after. */
    static void serverDown(ThrowingRunnable steps) throws Throwable {
        standin.Backend.stop();
        try {
            steps.run();
        } finally {
            standin.Backend.start();
        }
    }

    /** The row of a position reached by scrolling a laid-out list made two rows high, so that rows scrolled off are reused. */
    static View scrolledTo(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * rv.getChildAt(0).getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        int step = position < rv.getChildAdapterPosition(rv.getChildAt(0)) ? -100 : 100;
        for (int i = 0; i < 100 && rv.findViewHolderForAdapterPosition(position) == null; i++) rv.scrollBy(0, step);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper until the condition holds (AsyncTasks post their results there). */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts a form to the backend stand-in, as a test's own look at the server's state. */
    static JSONObject backend(String kase, String... keyValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(EHConstants.SERVER_URL + "requestjson.php?case=" + kase).openConnection();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** Registers a new user on the backend and saves it in the preferences as the login screen does. */
    static String loggedInUser() throws Exception {
        String email = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        JSONObject answer = backend("registration", "email", email, "username", "Asha", "mobile_no", "9876543210",
                "address", "12 Lake Road", "password", "secret", "type", "normal");
        String id = answer.getInt("id") + "";
        prefs().edit().putString("useremail", email).putString("username", "Asha").putString("userid", id)
                .putString("useraddressid", id).putString("useraddress", "12 Lake Road")
                .putString("usercontact", "9876543210").putString("userpassword", "secret").commit();
        return id;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("eh_shared_preference", Context.MODE_PRIVATE);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All visible texts under a view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
