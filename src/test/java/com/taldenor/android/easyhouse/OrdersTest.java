/*
 * Exercises the customer's My Orders list, the order details screen and the payment page under
 * Robolectric, against a backend started before each test. Orders are created straight through
 * backend calls (add_to_cart, then place_order). The screens are then built, and each test waits
 * until the list shows the expected count before it reads any row. Row and details helpers force a
 * fixed 1080 by 1920 layout on the RecyclerView so that its rows exist to inspect. Server state is
 * read back through view_order, newest first, so status "1" (pending) and "7" (cancel requested)
 * can be compared with what the screens show.
 */
package com.taldenor.android.easyhouse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.taldenor.android.easyhouse.Beans.MyOrdersBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Sent as the schedule of every placed order and expected word for word in list and details
     * texts, so the screens must show the string exactly as it was stored.
     */
    private static final String SCHEDULE = "20 Mar 2031 9:30 AM - 11:45 AM";

    @Before
    public void setUp() {
        // Every test needs the backend up before loggedInUser runs; the id it returns is used as
        // customer_id in every backend call.
        AppDriver.startBackend();
    }

    @Test
    public void myOrdersListsEachOrderWithStatusAndTapOpensDetails() throws Exception {
        String id = AppDriver.loggedInUser();
        String cashNo = placeOrder(id, "cash").getString("order_no");
        String onlineNo = placeOrder(id, "online").getString("order_no");
        // Blocks until the adapter holds exactly two items, so the rows read next are the two
        // orders just placed.
        HomeNavDrawerActivity home = myOrders(2);

        // The online order was placed second, which puts it in row 0.
        View online = row(home, 0), cash = row(home, 1); // newest first
        // An unpaid online order reads "Payment Pending" where a cash order reads plain "Pending";
        // assertStatus also checks the colour of each.
        assertTrue(AppDriver.texts(online).contains("Order Id: " + onlineNo + "\nScheduled on: " + SCHEDULE + "\nPayment Mode: online\nPayment Pending\n"));
        assertStatus(online, "Payment Pending", R.color.cherryred);
        assertTrue(AppDriver.texts(cash).contains("Order Id: " + cashNo + "\nScheduled on: " + SCHEDULE + "\nPayment Mode: cash\nPending\n"));
        assertStatus(cash, "Pending", R.color.google_dark_orange);

        cash.findViewById(R.id.myorderroot).performClick();
        // getNextStartedActivity only records the intent; the details activity is not built here,
        // so the intent alone carries the order as the "orderdetails" parcelable.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MyOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(cashNo, ((MyOrdersBean) details.getParcelableExtra("orderdetails")).orderno);
    }

    @Test
    public void listOffersPayOnlyForOnlineAwaitingPaymentAndCancelsAfterConfirming() throws Exception {
        String id = AppDriver.loggedInUser();
        placeOrder(id, "cash");
        // One cash order, then eight online ones, so the cash order sits at adapter position 8 and
        // can only be reached by scrolling into a recycled row.
        for (int i = 0; i < 7; i++) placeOrder(id, "online");
        // The last order placed is the newest and so lands in row 0; its order_id must be the one
        // handed to the payment screen.
        String onlineId = placeOrder(id, "online").getString("order_id");
        HomeNavDrawerActivity home = myOrders(9);

        View online = row(home, 0);
        assertEquals(View.GONE, online.findViewById(R.id.cancel_order).getVisibility());
        assertEquals(View.VISIBLE, online.findViewById(R.id.paymoney).getVisibility());
        online.findViewById(R.id.paymoney).performClick();
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentWebviewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(onlineId, ((MyOrdersBean) pay.getParcelableExtra("orderdetails")).orderid);

        View cash = scrolledTo(home, 8); // bound into a row that hid "cancel" for an unpaid online order
        assertEquals(View.GONE, cash.findViewById(R.id.paymoney).getVisibility());
        assertEquals(View.VISIBLE, cash.findViewById(R.id.cancel_order).getVisibility());
        cash.findViewById(R.id.cancel_order).performClick();
        // Declining the prompt must send nothing: the server keeps status "1".
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", orderOnServer(id, 8).getString("status"));
        cash.findViewById(R.id.cancel_order).performClick();
        // Confirming sends the cancel request; the row changes in place to the cancel state and
        // the server moves to status "7".
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitForToast("Cancel request sent");
        assertStatus(cash, "Cancel Request Sent", R.color.cherryred);
        assertEquals(View.GONE, cash.findViewById(R.id.cancel_order).getVisibility());
        assertEquals("7", orderOnServer(id, 8).getString("status"));

        // A freshly built home screen reloads the list from the server, which shows that the new
        // label reflects server status "7" and not only the earlier local change.
        assertStatus(scrolledTo(myOrders(9), 8), "Cancel Request Sent", R.color.cherryred); // as the server now says
    }

    @Test
    public void cancelWhileServerIsUnreachableIsToldAndTheOrderStaysPending() throws Throwable {
        String id = AppDriver.loggedInUser();
        placeOrder(id, "cash");
        // details() queries view_order, so it has to run while the server is still reachable.
        MyOrderDetailsActivity details = details(id, 0, null);
        HomeNavDrawerActivity home = myOrders(1);
        AppDriver.serverDown(() -> {
            row(home, 0).findViewById(R.id.cancel_order).performClick();
            confirm(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitForToast("Error cancelling order");
            // After the failure the row keeps its pending label and colour and its cancel button,
            // so the user can retry.
            assertStatus(row(home, 0), "Pending", R.color.google_dark_orange);
            assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.cancel_order).getVisibility());

            // Clears the list's toast so the next wait can only be satisfied by the details
            // screen's own error toast.
            ShadowToast.reset();
            details.findViewById(R.id.cancel_order).performClick();
            confirm(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitForToast("Error cancelling order");
        });
        // Neither failed attempt changed the order on the server.
        assertEquals("1", orderOnServer(id, 0).getString("status"));
    }

    @Test
    public void orderDetailsShowTheOrderAndItsServices() throws Exception {
        String id = AppDriver.loggedInUser();
        String no = placeOrder(id, "cash").getString("order_no");
        MyOrderDetailsActivity details = details(id, 0, null);

        String shown = AppDriver.texts(details.findViewById(android.R.id.content));
        // The expected text is ordered as the screen lays it out: order number, status, schedule,
        // address, payment mode, then the total for quantity 3 of service 4.
        assertTrue(shown, shown.contains("Order Id: " + no + "\nPending\nScheduled on: " + SCHEDULE
                + "\nAddress: 4 Hill View, Pune\nPayment Mode: cash\n750.0\n"));
        assertStatus(details.getWindow().getDecorView(), "Pending", R.color.google_dark_orange);
        // Forcing a layout creates the service rows, so getChildAt(0) is not null.
        RecyclerView services = layout((RecyclerView) details.findViewById(R.id.services_summary_recycler));
        assertEquals(1, services.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(services.getChildAt(0)).startsWith("Sofa Shampooing (per seat)\n\u20B9 750.0\n"));
    }

    @Test
    public void orderDetailsCancelAndPayFollowTheOrder() throws Exception {
        String id = AppDriver.loggedInUser();
        placeOrder(id, "cash");
        placeOrder(id, "online");

        // Position 0 is the online order, placed last; it offers pay but neither cancel nor
        // review.
        MyOrderDetailsActivity online = details(id, 0, null);
        assertEquals(View.GONE, online.findViewById(R.id.cancel_order).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.addreview).getVisibility());
        online.findViewById(R.id.paymoney).performClick();
        // Pay both starts the payment screen and closes the details screen.
        assertTrue(online.isFinishing());
        Intent pay = shadowOf(online).getNextStartedActivity();
        assertEquals(PaymentWebviewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderOnServer(id, 0).getString("order_id"), ((MyOrdersBean) pay.getParcelableExtra("orderdetails")).orderid);

        // Position 1 is the cash order, which offers cancel but neither pay nor review.
        MyOrderDetailsActivity cash = details(id, 1, null);
        assertEquals(View.GONE, cash.findViewById(R.id.paymoney).getVisibility());
        assertEquals(View.GONE, cash.findViewById(R.id.addreview).getVisibility());
        cash.findViewById(R.id.cancel_order).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitForToast("Cancel request sent");
        assertStatus(cash.getWindow().getDecorView(), "Cancel Request Sent", R.color.cherryred);
        assertEquals(View.GONE, cash.findViewById(R.id.cancel_order).getVisibility());
        assertEquals("7", orderOnServer(id, 1).getString("status"));
    }

    @Test
    public void reviewNeedsTitleAndDescriptionThenJoinsTheTestimonials() throws Exception {
        String id = AppDriver.loggedInUser();
        placeOrder(id, "cash");
        // The stand-in has no step that completes an order (the provider's side does that); reviews are offered on completed ones.
        MyOrderDetailsActivity details = details(id, 0, "5");
        assertStatus(details.getWindow().getDecorView(), "Completed", R.color.green);
        assertEquals(View.GONE, details.findViewById(R.id.cancel_order).getVisibility());

        details.findViewById(R.id.addreview).performClick();
        Dialog dialog = AppDriver.latestDialog();
        EditText title = (EditText) dialog.findViewById(R.id.review_title), desc = (EditText) dialog.findViewById(R.id.review_desc);
        View submit = dialog.findViewById(R.id.submit_review);
        // With both fields empty, the title is checked first; the description message appears only
        // once a title is set.
        submit.performClick();
        // Each check reports through a Snackbar inside the dialog and leaves the dialog open.
        waitForSnackbar(dialog, "Please enter a title");
        // Adding the user id makes this heading tell this review apart from the others in the
        // list.
        title.setText("Spotless sofa " + id);
        submit.performClick();
        waitForSnackbar(dialog, "Please enter some description");
        assertTrue(dialog.isShowing());

        desc.setText("On time and careful.");
        submit.performClick();
        AppDriver.waitForToast("Thank you for your review!");
        assertFalse(dialog.isShowing());
        // Entry 0 of the review list must be this review; its name comes from the reviewer's
        // account, not from a field in the dialog.
        JSONObject newest = AppDriver.backend("review").getJSONArray("review").getJSONObject(0);
        assertEquals("Spotless sofa " + id, newest.getString("heading"));
        assertEquals("On time and careful.", newest.getString("description"));
        assertEquals("Asha", newest.getString("name"));
    }

    @Test
    public void payOpensTheOrdersPaymentPage() throws Exception {
        String id = AppDriver.loggedInUser();
        JSONObject placed = placeOrder(id, "online");
        HomeNavDrawerActivity home = myOrders(1);
        row(home, 0).findViewById(R.id.paymoney).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MyOrdersBean order = intent.getParcelableExtra("orderdetails");
        // The payment screen is built from the very intent the list row started, so it receives
        // the same order bean.
        PaymentWebviewActivity pay = Robolectric.buildActivity(PaymentWebviewActivity.class, intent).setup().get();

        String url = shadowOf((WebView) pay.findViewById(R.id.payment_webview)).getLastLoadedUrl();
        // The page loaded must be the backend's payment case for this order's id.
        assertTrue(url, url.endsWith("requestjson.php?case=payment&order_id=" + placed.getString("order_id")));
        assertEquals(placed.getString("order_id"), order.orderid);

        // The toolbar's home item closes the payment screen.
        shadowOf(pay).clickMenuItem(android.R.id.home);
        assertTrue(pay.isFinishing());
    }

    // ---- helpers ----

    private static JSONObject placeOrder(String id, String payment) throws Exception {
        // The cart gets service 4 at quantity 3 before place_order, so each order holds one
        // service row; statuscode 0 marks the order as accepted.
        AppDriver.backend("add_to_cart", "customer_id", id, "service_id", "4", "quantity", "3");
        JSONObject placed = AppDriver.backend("place_order", "customer_id", id, "address", "4 Hill View, Pune",
                "mobile_no", "9876543210", "schedule", SCHEDULE, "payment_method", payment);
        assertEquals(0, placed.getInt("statuscode"));
        return placed;
    }

    private static JSONObject orderOnServer(String id, int newestFirst) throws Exception {
        // newestFirst indexes view_order's array, where 0 is the most recent order, the same order
        // as the list on screen.
        return AppDriver.backend("view_order", "customer_id", id).getJSONArray("view_order").getJSONObject(newestFirst);
    }

    /** The home screen with "My Orders" chosen in the drawer, once the list shows the given number of orders. */
    private static HomeNavDrawerActivity myOrders(int count) {
        // setup() takes the activity through create, start and resume.
        HomeNavDrawerActivity home = Robolectric.buildActivity(HomeNavDrawerActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_orders, 0);
        // The recycler or its adapter may not exist yet while the fragment loads, hence the null
        // checks; the wait ends only when the count matches exactly.
        AppDriver.waitFor(() -> {
            RecyclerView rv = (RecyclerView) home.findViewById(R.id.my_orders_recycler);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
        });
        return home;
    }

    private static View row(HomeNavDrawerActivity home, int position) {
        // getChildAt indexes the laid-out child views, which match adapter positions only while
        // the list is unscrolled, so it is used for the first rows alone.
        return layout((RecyclerView) home.findViewById(R.id.my_orders_recycler)).getChildAt(position);
    }

    private static View scrolledTo(HomeNavDrawerActivity home, int position) {
        return AppDriver.scrolledTo(layout((RecyclerView) home.findViewById(R.id.my_orders_recycler)), position);
    }

    /** The details screen as a tap on the order in My Orders opens it; status, when given, stands for a later state. */
    private static MyOrderDetailsActivity details(String id, int position, String status) throws Exception {
        // The count comes from the server, so myOrders waits for exactly the orders that exist.
        HomeNavDrawerActivity home = myOrders(AppDriver.backend("view_order", "customer_id", id).getJSONArray("view_order").length());
        row(home, position).findViewById(R.id.myorderroot).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // With a status given, the bean's status is replaced and the bean put back into the
        // intent, so the details screen opens as if the order were already in that state.
        if (status != null) {
            MyOrdersBean bean = intent.getParcelableExtra("orderdetails");
            bean.status = status;
            intent.putExtra("orderdetails", bean);
        }
        return Robolectric.buildActivity(MyOrderDetailsActivity.class, intent).setup().get();
    }

    private static RecyclerView layout(RecyclerView rv) {
        // An exact 1080 by 1920 measure and layout makes the RecyclerView create child views for
        // the rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static void assertStatus(View root, String word, int colour) {
        TextView status = (TextView) root.findViewById(R.id.order_status);
        assertEquals(word, status.getText().toString());
        // The colour resource is resolved through the view's resources and compared with the
        // colour the TextView currently draws.
        assertEquals(root.getResources().getColor(colour), status.getCurrentTextColor());
    }

    private static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) AppDriver.latestDialog();
        // Confirms the latest dialog is the cancel prompt, not some other dialog.
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Are you sure you want to cancel this order?"));
        dialog.getButton(button).performClick();
        // Runs the work posted by the button click before the dialog and screens are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Waits for a Snackbar with this text in the dialog's window, letting an earlier one time out. */
    private static void waitForSnackbar(Dialog dialog, String text) {
        AppDriver.waitFor(() -> {
            // Each poll moves the main looper clock forward 500 ms, so an earlier Snackbar can
            // time out and the next one appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TextView bar = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            return bar != null && text.equals(bar.getText().toString());
        });
    }
}
