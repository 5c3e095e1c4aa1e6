/*
 * Checks how the app handles push messages and new messaging tokens, how screens and actions
 * behave without a network, and what the update prompt's two buttons do. Before each test, every
 * AsyncTask the app starts goes through a counting executor. The offline checks can then show that
 * a step started no request by comparing the count before and after it. Screens are built with
 * Robolectric, and the main looper is idled after each step so that posted work, broadcasts and
 * dialogs settle before the asserts. expectNoInternet holds the shared offline rule: exactly one
 * new dialog, the no-internet one; no request and no started screen; and the dialog closes from
 * its own button.
 */
package com.taldenor.android.easyhouse;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.Beans.DeliveryAddressContactBean;
import com.taldenor.android.easyhouse.Beans.MainCategoryBean;
import com.taldenor.android.easyhouse.Beans.MyOrdersBean;
import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.Beans.SubCategorybean;
import com.taldenor.android.easyhouse.appupdater.DisableClickListener;
import com.taldenor.android.easyhouse.appupdater.UpdateClickListener;
import com.taldenor.android.easyhouse.appupdater.enums.UpdateFrom;
import com.taldenor.android.easyhouse.util.EHConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and tokens, the no-internet dialog, the update prompt's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PushNetworkUpdaterTest {
    /**
     * The application id that both store links must name.
     */
    private static final String PACKAGE = "com.taldenor.android.easyhouse";
    /** AsyncTasks the app starts (every one of them is a request to the backend). */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() {
        AppDriver.startBackend();
        // Each runnable is counted and then handed to the serial executor, so tasks still run as
        // usual and only gain a tally.
        ShadowPausedAsyncTask.overrideExecutor(r -> { requests.incrementAndGet(); AsyncTask.SERIAL_EXECUTOR.execute(r); });
        // The support LocalBroadcastManager is a JVM-wide singleton: it would keep the receivers of screens
        // left resumed by earlier tests. Each test starts with a fresh one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    // ---- push ----

    @Test
    public void pushMessageShowsNotificationAndClosesOpenOrderDetails() {
        // The service is created without a real delivery, and messages are fed to
        // onMessageReceived directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("Order update", "Your order is allocated"));
        // A message shows one notification even when no screen of the app is open.
        assertEquals(1, notifications().size());

        // With no order details screen open, nothing reacts with a toast.
        assertEquals("no screen open: no toast", 0, ShadowToast.shownToastCount());
        ActivityController<MyOrderDetailsActivity> screen =
                Robolectric.buildActivity(MyOrderDetailsActivity.class, orderIntent("1")).setup();
        MyOrderDetailsActivity details = screen.get();
        // Building the details screen clears every notification, so the count falls back to 0.
        assertEquals("opening order details clears the notifications", 0, notifications().size());

        // With the details screen resumed, a message shows its notification, raises the
        // status-changed toast and finishes the screen.
        service.onMessageReceived(message("Order update", "Your order is completed"));
        idle();
        assertEquals("Order update", shown(Notification.EXTRA_TITLE));
        assertEquals("Your order is completed", shown(Notification.EXTRA_TEXT));
        assertEquals("Your order status has been changed", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());

        // Destroying the screen must stop it from reacting, so a later message only updates the
        // notification.
        screen.pause().stop().destroy();
        service.onMessageReceived(message("Order update", "Your order is cancelled"));
        idle();
        // The single toast is still the one from the earlier message.
        assertEquals("the closed screen says nothing", 1, ShadowToast.shownToastCount());
        assertEquals("Your order is cancelled", shown(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsStoredAndOpenOrderDetailsSubscribesToGlobal() {
        // Cleared so that only subscriptions made in this test count.
        FirebaseMessaging.getInstance().subscribedTopics.clear();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A new token is stored in the app's preferences under FIREBASE_TOKEN, even with no screen
        // open.
        service.onNewToken("token-1");
        idle();
        assertEquals("token-1", AppDriver.prefs().getString(EHConstants.FIREBASE_TOKEN, ""));
        assertTrue("no screen open, no subscription", FirebaseMessaging.getInstance().subscribedTopics.isEmpty());

        // With order details open, a new token also leads to the global topic subscription.
        MyOrderDetailsActivity details = open(MyOrderDetailsActivity.class, orderIntent("1"));
        service.onNewToken("token-2");
        idle();
        assertEquals("token-2", AppDriver.prefs().getString(EHConstants.FIREBASE_TOKEN, ""));
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains(EHConstants.TOPIC_GLOBAL));
        // Unlike a push message, a token leaves the details screen open.
        assertFalse("a token does not close the screen", details.isFinishing());
    }

    // ---- no network ----

    @Test
    public void offlineHomeShowsNoInternetDialogAndLoadsNothing() throws Exception {
        // Offline before the screen is built, so the load in its setup is what must be refused.
        AppDriver.offline();
        HomeNavDrawerActivity home = expectNoInternet(() -> open(HomeNavDrawerActivity.class, new Intent()));
        // The home content stays hidden, since nothing was loaded to show.
        assertEquals(View.GONE, home.findViewById(R.id.home_frag_root_lay).getVisibility());
    }

    @Test
    public void offlineLoginSubmitShowsNoInternetDialogAndSendsNothing() throws Exception {
        // The login screen is built online; only the submit is made offline.
        LoginAppActivity login = open(LoginAppActivity.class, new Intent());
        type(login, R.id.usr_email, "someone@example.com");
        type(login, R.id.usr_password, "secret");
        AppDriver.offline();
        expectNoInternet(() -> click(login, R.id.submit_login_form));
        // No email was saved, so no login took place.
        assertEquals("", AppDriver.prefs().getString("useremail", ""));
    }

    @Test
    public void offlineScreensThatLoadShowTheDialogInstead() throws Exception {
        // A logged-in user first, so every screen reaches its network load rather than stopping
        // for lack of an account.
        AppDriver.loggedInUser();
        AppDriver.offline();
        MainCategoryBean cleaning = new MainCategoryBean();
        cleaning.setId("1"); cleaning.setName("Cleaning");
        // Each screen gets the extras it reads in setup, so it reaches its network check instead
        // of failing on a missing extra.
        expectNoInternet(() -> open(MainCategoryDetailsActivity.class, new Intent().putExtra("maincategorylist", cleaning)));
        SubCategorybean sub = new SubCategorybean();
        sub.main_cat_id = "1"; sub.cat_id = "1"; sub.sub_cat_id = "1"; sub.sub_cat_name = "Full Home Cleaning";
        expectNoInternet(() -> open(ServicesListActivity.class, new Intent().putExtra("subcategorydata", sub)));
        expectNoInternet(() -> open(TestimonialActivity.class, new Intent()));
        expectNoInternet(() -> open(NewServiceRequestActivity.class, newRequest()));
        expectNoInternet(() -> open(CartActivity.class, new Intent()));
        expectNoInternet(() -> open(AddressesActivity.class,
                new Intent().putParcelableArrayListExtra("cartItemList", new ArrayList<ServerCartItemsBean>())));
        HomeNavDrawerActivity home = expectNoInternet(() -> open(HomeNavDrawerActivity.class, new Intent()));
        // The home screen's own dialog was dismissed inside expectNoInternet; choosing My Orders
        // must raise a new one.
        expectNoInternet(() -> openDrawerItem(home, R.id.nav_my_orders));
    }

    @Test
    public void offlineActionsShowTheDialogAndSendNothing() throws Exception {
        String user = AppDriver.loggedInUser();
        AppDriver.backend("add_to_cart", "customer_id", user, "service_id", "4", "quantity", "2");
        CartActivity cart = open(CartActivity.class, new Intent());
        // Waits on the cart's adapter for the single item added above before going offline.
        AppDriver.waitFor(() -> cart.adapter.getItemCount() == 1);
        // One counted request online shows that the counter sees the app's loads, which gives the
        // offline zero counts their meaning.
        assertEquals("online, the cart's load is one request", 1, requests.get());
        AppDriver.offline();
        expectNoInternet(() -> click(cart, R.id.proceed_with_selected_cart_services));

        HomeNavDrawerActivity home = expectNoInternet(() -> open(HomeNavDrawerActivity.class, new Intent()));
        // Opening the profile is not checked here; only its submit must be refused.
        openDrawerItem(home, R.id.nav_my_profile);
        expectNoInternet(() -> click(home, R.id.submit_profile_details));

        // This screen also loads when opened, so building it offline raises the dialog before the
        // send is tried.
        NewServiceRequestActivity request = expectNoInternet(() -> open(NewServiceRequestActivity.class, newRequest()));
        type(request, R.id.newservice_requirement, "Clean the balcony");
        expectNoInternet(() -> click(request, R.id.send_request_details));

        DateTimeActivity date = open(DateTimeActivity.class, new Intent()
                .putParcelableArrayListExtra("cartItemList", new ArrayList<ServerCartItemsBean>())
                .putExtra("addressdetails", new DeliveryAddressContactBean()));
        type(date, R.id.from_timing, "10:0 AM");
        type(date, R.id.to_timing, "11:0 AM");
        expectNoInternet(() -> click(date, R.id.proceed_with_selected_timing));

        // Clears the stored login so registration and login start with no user.
        AppDriver.prefs().edit().clear().commit();
        RegistrationActivity register = open(RegistrationActivity.class, new Intent());
        type(register, R.id.usr_name, "Ravi"); type(register, R.id.usr_email, "ravi@example.com");
        type(register, R.id.usr_password, "secret"); type(register, R.id.usr_contact, "9123456780");
        type(register, R.id.usr_address, "4 Hill Road");
        expectNoInternet(() -> click(register, R.id.submit_registration_form));
        // The Google buttons on registration and login must also be refused before any request.
        expectNoInternet(() -> click(register, R.id.googleRegistrationbtn));
        LoginAppActivity login = open(LoginAppActivity.class, new Intent());
        expectNoInternet(() -> click(login, R.id.googleLogin));

        // Status "1" gives a pending order whose cancel button is shown; refused offline, it keeps
        // its "Pending" label.
        MyOrderDetailsActivity pending = open(MyOrderDetailsActivity.class, orderIntent("1"));
        expectNoInternet(() -> click(pending, R.id.cancel_order));
        assertEquals("Pending", ((TextView) pending.findViewById(R.id.order_status)).getText().toString());
        // Status "5" gives a completed order, which offers the review button checked here.
        MyOrderDetailsActivity completed = open(MyOrderDetailsActivity.class, orderIntent("5"));
        expectNoInternet(() -> click(completed, R.id.addreview));
    }

    // ---- update prompt ----

    @Test
    public void updatePromptButtonsOpenStorePageAndHideThePrompt() {
        // A plain AppCompatActivity is enough as the context for the listeners.
        AppCompatActivity activity = open(AppCompatActivity.class, new Intent());
        AlertDialog dialog = updatePrompt(activity, new UpdateClickListener(activity, UpdateFrom.GOOGLE_PLAY, null));

        // Update starts an ACTION_VIEW; with no store app able to handle it, the target is the web
        // store page for this package.
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("no store app here: the web store page",
                "https://play.google.com/store/apps/details?id=" + PACKAGE, opened.getDataString());
        // Update leaves the "show again" preference unset or true.
        assertTrue(updaterPrefs().getBoolean("prefAppUpdaterShow", true));

        // The prompt is shown again so its other button can be tried on the same dialog.
        dialog.show();
        clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        // "Don't show again" writes false to the updater preferences and starts nothing.
        assertFalse(updaterPrefs().getBoolean("prefAppUpdaterShow", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateButtonOpensStoreAppWhenPresentElseTheGivenUrl() throws Exception {
        AppCompatActivity activity = open(AppCompatActivity.class, new Intent());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
        clickButton(updatePrompt(activity, new UpdateClickListener(activity, UpdateFrom.GOOGLE_PLAY, null)),
                DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        // For the XML source, the listener opens the URL it was given, whatever store apps are
        // present.
        URL apk = new URL("https://downloads.example/easyhouse-2.0.apk");
        clickButton(updatePrompt(activity, new UpdateClickListener(activity, UpdateFrom.XML, apk)),
                DialogInterface.BUTTON_POSITIVE);
        assertEquals(apk.toString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Runs a step offline: exactly one new dialog, the no-internet one, no request, no screen; its button closes it. */
    private <A extends Activity> A expectNoInternet(Callable<A> step) throws Exception {
        // Counts taken before the step; afterwards exactly one more dialog and no more requests
        // are allowed.
        int shownBefore = ShadowDialog.getShownDialogs().size(), requestsBefore = requests.get();
        A activity = step.call();
        idle();
        String where = activity.getClass().getSimpleName() + ": ";
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(where + "one new dialog", shownBefore + 1, shown.size());
        // The newest shown dialog is the one the step raised.
        Dialog dialog = shown.get(shown.size() - 1);
        View ok = dialog.findViewById(R.id.dismiss_internet_dialog);
        // Only the no-internet dialog has the dismiss_internet_dialog button, so finding it
        // identifies the dialog.
        assertTrue(where + "the no-internet dialog", dialog.isShowing() && ok != null);
        assertEquals(where + "no request", requestsBefore, requests.get());
        // An offline step must not move on to another screen.
        assertNull(where + "no screen opened", shadowOf(activity).getNextStartedActivity());
        // Its own button must close the dialog once the looper runs.
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        return activity;
    }

    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the activity so a click can serve as the Callable step inside expectNoInternet.
     */
    private static <A extends Activity> A click(A activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    private static HomeNavDrawerActivity openDrawerItem(HomeNavDrawerActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idles so the fragment switch and any load it starts happen before the caller checks.
        idle();
        return home;
    }

    private static Intent newRequest() {
        // The category ids that the new request screen reads from its intent.
        return new Intent().putExtra("main_cat_id", "1").putExtra("cat_id", "1");
    }

    /**
     * Builds an order without the server: one service at quantity 2 and a price of 250, with the
     * status chosen by the caller.
     */
    private static Intent orderIntent(String status) {
        MyOrdersBean order = new MyOrdersBean();
        order.orderno = "EH1001"; order.orderid = "1001"; order.schedule = "12 Mar 2025 10:0 AM - 11:0 AM";
        order.total_amount = "500"; order.payment_method = "cash"; order.status = status; order.address = "12 Lake Road";
        CartServiceBean service = new CartServiceBean();
        service.setService_name("Sofa Shampooing (per seat)"); service.setService_desc("");
        service.setService_price("250"); service.setService_price_desc(""); service.setService_quantity("2");
        order.orderedServices.add(service);
        return new Intent().putExtra("orderdetails", order);
    }

    private static RemoteMessage message(String title, String text) {
        // The app reads the "title" and "message" keys of the message's data.
        return new RemoteMessage(Map.of("title", title, "message", text));
    }

    /** A text of the notification shown under the app's id. */
    private static String shown(String key) {
        // Reads the notification posted under NOTIFICATION_ID, where each message's notification
        // lands.
        return notifications().getNotification(EHConstants.NOTIFICATION_ID).extras.getCharSequence(key).toString();
    }

    private static ShadowNotificationManager notifications() {
        // The shadow of the application's notification manager, where the service's notifications
        // are recorded.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static AlertDialog updatePrompt(Context context, UpdateClickListener update) {
        // Builds a two-button prompt directly and wires the app's listeners to it, so each
        // button's handler can be tested without the updater's own check.
        return new AlertDialog.Builder(context).setTitle("Update available")
                .setPositiveButton("Update", update)
                .setNegativeButton("Don't show again", new DisableClickListener(context)).show();
    }

    private static void clickButton(AlertDialog dialog, int which) {
        // Idles after the click so the listener's work and the dismissal take place before the
        // check.
        dialog.getButton(which).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static SharedPreferences updaterPrefs() {
        // The preference file where the "Don't show again" listener keeps prefAppUpdaterShow.
        return RuntimeEnvironment.getApplication().getSharedPreferences("appupdater_preferences", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
