/*
 * Robolectric tests that walk the booking flow against the local backend: adding a service from
 * the list dialog, editing the cart, managing delivery addresses, picking a day and time slot, and
 * placing the order. Each test seeds server state through AppDriver.backend and starts an activity
 * with Robolectric. It clicks views and idles the main looper, then checks both what the screen
 * shows and what the server holds by querying it again. Screens hand data forward in intent
 * extras, so tests capture the next started intent and either start the following screen with it
 * or build an equivalent one with booking().
 */
package com.taldenor.android.easyhouse;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenor.android.easyhouse.Beans.DeliveryAddressContactBean;
import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.Beans.SubCategorybean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add to cart, cart, addresses, date and time, order summary. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Expected subtotal text for service 5, which carries a price description instead of a number;
     * rows and the summary show this text where a priced service shows an amount.
     */
    private static final String CARPET_PRICE = "₹ 15 per sq. ft., measured on site";

    @Before
    public void setUp() {
        // Every test seeds or reads the server before touching a screen, so the backend must be
        // running first.
        AppDriver.startBackend();
    }

    @Test
    public void addToCartPostsQuantityToServerCart() throws Exception {
        String user = AppDriver.loggedInUser();
        // The logged-in user makes the tap open the quantity dialog instead of the login prompt
        // seen in the guest test.
        Dialog d = tapService(sofaServices());
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("Leather sofas are not covered."));
        assertEquals("₹ 250", text(d, R.id.service_subtotal));
        // Reducing at quantity 1 leaves it at 1, so the dialog never goes below one unit.
        click(d, R.id.reduce_quantity);
        assertEquals("1", text(d, R.id.quantity_service));
        click(d, R.id.add_quantity);
        click(d, R.id.add_quantity);
        // 1 + 2 = 3 units × 250 = 750; once recalculated the subtotal carries ".0", unlike the
        // first "₹ 250".
        assertEquals("₹ 750.0", text(d, R.id.service_subtotal));
        click(d, R.id.submit_service_quantity);
        AppDriver.waitForToast("Added to cart");
        // For a fresh user with an empty cart the stored count equals the submitted quantity, 3.
        assertEquals("3", AppDriver.prefs().getString("cartitems", ""));
        assertEquals("3", cartRow(user, "4").getString("quantity"));
    }

    @Test
    public void guestTapOffersLoginYesOpensItNotNowCloses() {
        // No user is saved in the preferences here, so tapping a service leads to the login
        // prompt.
        ServicesListActivity list = sofaServices();
        AlertDialog d = (AlertDialog) tapService(list);
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("Not Logged In"));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal and any posted activity start run before the checks.
        idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
        ((AlertDialog) tapService(list)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginAppActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartShowsTotalsAndProceedSavesQuantitiesThenAddresses() throws Exception {
        // Three units of service 4 and one of service 5 give a cart of two rows.
        String user = cartOf(AppDriver.loggedInUser(), 3, 1);
        CartActivity cart = start(CartActivity.class, new Intent());
        RecyclerView rv = loaded(cart, R.id.cart_services_recyclerview, 2);
        String rows = AppDriver.texts(rv);
        assertTrue(rows, rows.contains("Sofa Shampooing (per seat)") && rows.contains("₹ 750.0") && rows.contains("Carpet Cleaning") && rows.contains(CARPET_PRICE));
        // 3 × 250 = 750; the description-priced carpet row adds nothing to the grand total.
        assertEquals("₹ 750.0", text(cart, R.id.grandtotal));
        click(row(rv, 0), R.id.add_quantity);
        // One more unit makes 4 × 250 = 1000, and the row and grand total update together without
        // a server call.
        assertEquals("₹ 1000.0", text(row(rv, 0), R.id.service_subtotal));
        assertEquals("₹ 1000.0", text(cart, R.id.grandtotal));
        click(cart, R.id.proceed_with_selected_cart_services);
        Intent next = nextStarted(cart, AddressesActivity.class);
        ArrayList<ServerCartItemsBean> items = next.getParcelableArrayListExtra("cartItemList");
        assertEquals(2, items.size());
        assertEquals("4", items.get(0).getService_quantity());
        // The server now holds 4, so proceeding posted the edited quantity before opening the
        // address screen.
        assertEquals("4", cartRow(user, "4").getString("quantity"));
    }

    @Test
    public void cartMinusAndDeleteChangeTotalsAndServerEmptyCartShowsNoData() throws Exception {
        String user = cartOf(AppDriver.loggedInUser(), 3, 1);
        CartActivity cart = start(CartActivity.class, new Intent());
        RecyclerView rv = loaded(cart, R.id.cart_services_recyclerview, 2);
        click(row(rv, 0), R.id.reduce_quantity);
        // Reducing 3 to 2 gives 2 × 250 = 500.
        assertEquals("₹ 500.0", text(cart, R.id.grandtotal));
        click(row(rv, 0), R.id.delete_cart_item);
        AppDriver.waitForToast("Removed from cart");
        // Only the carpet row remains, now bound at position 0.
        assertEquals(1, laidOut(rv).getChildCount());
        assertNull(cartRow(user, "4"));
        assertNotNull(cartRow(user, "5"));
        click(row(rv, 0), R.id.add_quantity); // the rebound row's quantity still edits its own item
        assertEquals(CARPET_PRICE, text(row(rv, 0), R.id.service_subtotal));
        // With the sofa row gone and the carpet row adding nothing, the total drops to 0.0.
        assertEquals("₹ 0.0", text(cart, R.id.grandtotal));

        // Registering another user replaces the saved login, so the next cart screen loads a user
        // whose server cart is empty.
        AppDriver.loggedInUser();
        CartActivity empty = start(CartActivity.class, new Intent());
        AppDriver.waitFor(() -> find(empty, R.id.no_data_found_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(empty, R.id.data_found_lay).getVisibility());
    }

    @Test
    public void cartRowsReusedWhileScrollingKeepTheirOwnQuantities() throws Exception {
        String user = AppDriver.loggedInUser();
        for (int service = 1; service <= 10; service++) {
            // Each service gets a quantity equal to its id, so any row showing another row's
            // quantity would be caught below.
            AppDriver.backend("add_to_cart", "customer_id", user, "service_id", "" + service, "quantity", "" + service);
        }
        CartActivity cart = start(CartActivity.class, new Intent());
        RecyclerView rv = loaded(cart, R.id.cart_services_recyclerview, 10);
        // Scrolling a two-row-high list to the last row and back makes rows be recycled and
        // rebound.
        AppDriver.scrolledTo(rv, 9);
        AppDriver.scrolledTo(rv, 0);
        click(cart, R.id.proceed_with_selected_cart_services);
        nextStarted(cart, AddressesActivity.class);
        // After proceeding, each server row must still hold its own id as quantity, which checks
        // the recycled rows kept their values.
        for (int service = 1; service <= 10; service++) assertEquals("" + service, cartRow(user, "" + service).getString("quantity"));
    }

    @Test
    public void serviceWithoutAnyPriceTakesQuantitiesInDialogAndCart() throws Exception {
        String user = AppDriver.loggedInUser();
        SubCategorybean sub = new SubCategorybean();
        sub.sub_cat_id = "";
        sub.cat_id = "6";
        sub.main_cat_id = "3";
        ServicesListActivity list = start(ServicesListActivity.class, new Intent().putExtra("subcategorydata", sub));
        // Row index 2 holds the service this test targets; tapping it opens its quantity dialog.
        click(row(loaded(list, R.id.services_recyclerview, 3), 2), R.id.service_single_row_root);
        Dialog d = AppDriver.latestDialog();
        click(d, R.id.add_quantity);
        click(d, R.id.reduce_quantity);
        click(d, R.id.add_quantity);
        // From 1: add, reduce, add gives 2.
        assertEquals("2", text(d, R.id.quantity_service));
        click(d, R.id.submit_service_quantity);
        AppDriver.waitForToast("Added to cart");

        CartActivity cart = start(CartActivity.class, new Intent());
        RecyclerView rv = loaded(cart, R.id.cart_services_recyclerview, 1);
        click(row(rv, 0), R.id.add_quantity);
        assertEquals("3", text(row(rv, 0), R.id.quantity_service));
        // Raising to 3 in the cart still leaves the total at 0.0, since this service has no price
        // to multiply.
        assertEquals("₹ 0.0", text(cart, R.id.grandtotal));
        // The server still holds 2 because cart edits are only sent on proceed, which this test
        // never presses.
        assertEquals("2", cartRow(user, "15").getString("quantity"));
    }

    @Test
    public void unreachableServerIsToldOnCartAndAddresses() throws Throwable {
        // Both screens are loaded while the server is up, so only the actions inside serverDown
        // meet the outage.
        String user = cartOf(AppDriver.loggedInUser(), 2, 0);
        CartActivity cart = start(CartActivity.class, new Intent());
        loaded(cart, R.id.cart_services_recyclerview, 1);
        AddressesActivity screen = start(AddressesActivity.class, new Intent().putParcelableArrayListExtra("cartItemList", cartBeans(user)));
        loaded(screen, R.id.service_address_recyclerview, 1);
        AppDriver.serverDown(() -> {
            click(cart, R.id.proceed_with_selected_cart_services);
            AppDriver.waitForToast("Error updating cart");
            // A failed cart update keeps the user on the cart screen.
            assertNull(shadowOf(cart).getNextStartedActivity());
            // A new cart screen fetches its rows on creation, and that fetch now fails.
            start(CartActivity.class, new Intent());
            AppDriver.waitForToast("Error fetching cart");

            click(screen, R.id.add_new_address);
            Dialog d = AppDriver.latestDialog();
            ((TextView) find(d, R.id.delivery_addr)).setText("7 Hill Street");
            ((TextView) find(d, R.id.delivery_phone)).setText("9123456780");
            click(d, R.id.submit_contact_details);
            AppDriver.waitForToast("Error adding address");
            assertNull(shadowOf(screen).getNextStartedActivity());
        });
        // Once the server is back, no extra address was stored by the failed add.
        assertEquals(0, extraAddresses(user).length());
    }

    @Test
    public void addressesAddThenTapOpensDateTime() throws Exception {
        String user = cartOf(AppDriver.loggedInUser(), 2, 0);
        AddressesActivity screen = start(AddressesActivity.class, new Intent().putParcelableArrayListExtra("cartItemList", cartBeans(user)));
        RecyclerView rv = loaded(screen, R.id.service_address_recyclerview, 1);
        // The registration address row has its delete control hidden, so it cannot be removed.
        assertEquals(View.GONE, find(row(rv, 0), R.id.deletecontactdetails).getVisibility());
        click(screen, R.id.add_new_address);
        Dialog d = AppDriver.latestDialog();
        ((TextView) find(d, R.id.delivery_addr)).setText("7 Hill Street");
        ((TextView) find(d, R.id.delivery_phone)).setText("9123456780");
        click(d, R.id.submit_contact_details);
        // The screen reloads itself by starting a new AddressesActivity; reusing that intent keeps
        // the cart extras for the next start.
        Intent reload = nextStarted(screen, AddressesActivity.class);
        assertEquals("7 Hill Street", extraAddresses(user).getJSONObject(0).getString("address"));

        AddressesActivity again = start(AddressesActivity.class, reload);
        rv = loaded(again, R.id.service_address_recyclerview, 2);
        // The registration address and its contact number come first, one text per line.
        assertTrue(AppDriver.texts(rv).contains("12 Lake Road\n9876543210\n"));
        // The added address in row 1 can be deleted, unlike the registration row.
        assertEquals(View.VISIBLE, find(row(rv, 1), R.id.deletecontactdetails).getVisibility());
        click(row(rv, 1), R.id.addr_cont_single_row_root);
        Intent next = nextStarted(again, DateTimeActivity.class);
        assertEquals("7 Hill Street", ((DeliveryAddressContactBean) next.getParcelableExtra("addressdetails")).getAddress());
        // The cart list passes through unchanged: quantity 2 from cartOf.
        assertEquals("2", ((ServerCartItemsBean) next.getParcelableArrayListExtra("cartItemList").get(0)).getService_quantity());
    }

    @Test
    public void addressEmptyFieldRefusedEditAndDeleteChangeServer() throws Exception {
        String user = AppDriver.loggedInUser();
        // Seeding one extra address makes the list show two rows before the screen opens.
        AppDriver.backend("add_address", "customer_id", user, "address", "7 Hill Street", "mobile_no", "9123456780");
        AddressesActivity screen = start(AddressesActivity.class, new Intent());
        RecyclerView rv = loaded(screen, R.id.service_address_recyclerview, 2);
        click(screen, R.id.add_new_address);
        Dialog add = AppDriver.latestDialog();
        ((TextView) find(add, R.id.delivery_phone)).setText("9123456780");
        click(add, R.id.submit_contact_details);
        // The refusal appears as a snackbar inside the dialog, which stays open for correction.
        assertEquals("Please enter your address", snackbar(add));
        assertTrue(add.isShowing());
        // Closing the refused dialog before editing leaves the edit dialog as the latest one.
        add.dismiss();

        click(row(rv, 1), R.id.editcontactdetails);
        Dialog edit = AppDriver.latestDialog();
        // The edit dialog opens filled with the row's current address.
        assertEquals("7 Hill Street", text(edit, R.id.delivery_addr));
        ((TextView) find(edit, R.id.delivery_addr)).setText("8 River Lane");
        click(edit, R.id.submit_contact_details);
        nextStarted(screen, AddressesActivity.class);
        assertEquals("8 River Lane", extraAddresses(user).getJSONObject(0).getString("address"));

        AddressesActivity again = start(AddressesActivity.class, new Intent());
        // Deleting the extra row posts to the server and reloads the screen, leaving no extra
        // addresses.
        click(row(loaded(again, R.id.service_address_recyclerview, 2), 1), R.id.deletecontactdetails);
        nextStarted(again, AddressesActivity.class);
        assertEquals(0, extraAddresses(user).length());
    }

    @Test
    public void dateAndTimeProceedToOrderSummary() throws Throwable {
        // The day-and-slot checks depend on the current time of day, so they run inside atNoon.
        atNoon(BookingTest::pickDayAndSlot);
    }

    /** Runs in a zone where it is about noon now, so that a slot after now is left today whenever the test runs. */
    private static void atNoon(ThrowingRunnable check) throws Throwable {
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current GMT hour: at 15:xx GMT the zone becomes GMT-3 and at
        // 02:xx GMT it becomes GMT+10, both making the local hour 12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY))));
        try {
            check.run();
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when the check
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    /** On a later day, times before now's time of day are taken; a "from" moved past "to" clears "to". */
    private static void pickDayAndSlot() throws Exception {
        // Taken inside the noon zone, so its day of month matches the first day shown on the
        // timeline.
        Calendar day = Calendar.getInstance();
        DateTimeActivity screen = start(DateTimeActivity.class, booking(cartOf(AppDriver.loggedInUser(), 1, 0)));
        ViewGroup days = (ViewGroup) ((ViewGroup) find(screen, R.id.timeline)).getChildAt(0);
        assertTrue(AppDriver.texts(days.getChildAt(0)).contains(day.get(Calendar.DAY_OF_MONTH) + "\n"));
        // The fifth entry is four days ahead; day moves by the same amount to build the expected
        // date.
        days.getChildAt(4).performClick();
        day.add(Calendar.DAY_OF_MONTH, 4);

        // 9:05 is before noon but on a later day, so it is accepted.
        pickTime(screen, R.id.from_timing, 9, 5, false);
        assertEquals("9:05 AM", text(screen, R.id.from_timing));
        // 9:00 is not after the chosen "from" of 9:05, so it is refused.
        pickTime(screen, R.id.to_timing, 9, 0, false);
        assertEquals("Please select time greater than initial time", ShadowToast.getTextOfLatestToast());
        pickTime(screen, R.id.to_timing, 10, 30, false);
        assertEquals("10:30 AM", text(screen, R.id.to_timing));
        // A "from" of 11:00 passes the "to" of 10:30, which clears "to".
        pickTime(screen, R.id.from_timing, 11, 0, false);
        assertEquals("", text(screen, R.id.to_timing));
        pickTime(screen, R.id.to_timing, 11, 45, false);
        click(screen, R.id.proceed_with_selected_timing);

        Intent next = nextStarted(screen, OrderSummaryActivity.class);
        // The expected date is formatted with the same pattern as the next screen's "date" extra.
        assertEquals(new SimpleDateFormat("d MMM yyyy").format(day.getTime()), next.getStringExtra("date"));
        assertEquals("11:00 AM - 11:45 AM", next.getStringExtra("timing"));
        assertEquals("12 Lake Road", ((DeliveryAddressContactBean) next.getParcelableExtra("addressdetails")).getAddress());
        assertEquals(1, next.getParcelableArrayListExtra("cartItemList").size());
    }

    @Test
    public void timesNotAfterNowAndMissingSlotAreRefused() throws Throwable {
        atNoon(() -> {
            DateTimeActivity screen = start(DateTimeActivity.class, booking(cartOf(AppDriver.loggedInUser(), 1, 0)));
            // Nothing has been picked yet, so proceeding is refused.
            click(screen, R.id.proceed_with_selected_timing);
            assertEquals("Please select a time slot", ShadowToast.getTextOfLatestToast());
            // On the day selected when the screen opens, midnight is before the noon "now", so it
            // is refused and the field stays empty.
            pickTime(screen, R.id.from_timing, 0, 0, false);
            assertEquals("Please select time greater than current time", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(screen, R.id.from_timing));
            // the "to" picker holds no time before its bound, so 0:01 goes to its listener: after the unset "from" (0:00), not after now
            pickTime(screen, R.id.to_timing, 0, 1, true);
            assertEquals("Please select time greater than current time", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(screen, R.id.to_timing));
            assertNull(shadowOf(screen).getNextStartedActivity());
        });
    }

    @Test
    public void orderSummaryPlacesOnlineOrderPendingPayment() throws Exception {
        // Two sofa units and one carpet unit give two summary rows.
        String user = cartOf(AppDriver.loggedInUser(), 2, 1);
        OrderSummaryActivity screen = start(OrderSummaryActivity.class, booking(user));
        assertEquals(2, laidOut((RecyclerView) find(screen, R.id.order_summary_recycler)).getChildCount());
        String shown = AppDriver.texts(screen.getWindow().getDecorView());
        // The date and timing strings come from booking() and must appear exactly as passed.
        for (String s : new String[]{"Sofa Shampooing (per seat)", "₹ 500.0", "Qty: 2", CARPET_PRICE, "12 Lake Road", "9876543210", "5 Jan 2027", "10:0 AM - 11:30 AM"}) {
            assertTrue(s, shown.contains(s));
        }
        // 2 × 250 = 500; the carpet row adds nothing.
        assertEquals("₹ 500.0", text(screen, R.id.summary_total));
        click(screen, R.id.payment_online);
        click(screen, R.id.place_order);
        // The order id is only known to the server, so the toast is matched by its prefix.
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Order placed. Order Id: EH"));
        // Placing the order resets the saved cart count to "0".
        assertEquals("0", AppDriver.prefs().getString("cartitems", ""));
        nextStarted(screen, HomeNavDrawerActivity.class);
        JSONObject order = latestOrder(user);
        // Joining the fields into one string shows every mismatch in a single failure message.
        assertEquals("online 6 500.0 5 Jan 2027 10:0 AM - 11:30 AM", order.getString("payment_method") + " " + order.getString("status")
                + " " + order.getString("total_amount") + " " + order.getString("schedule"));
        // The server cart no longer holds the ordered service.
        assertNull(cartRow(user, "4"));
    }

    @Test
    public void orderSummaryChequeOrderThenEmptyCartIsRefused() throws Exception {
        String user = cartOf(AppDriver.loggedInUser(), 1, 0);
        Intent intent = booking(user);
        OrderSummaryActivity screen = start(OrderSummaryActivity.class, intent);
        click(screen, R.id.payment_cheque);
        click(screen, R.id.place_order);
        nextStarted(screen, HomeNavDrawerActivity.class);
        // Each user places only one order here, so latestOrder reads that order in both calls.
        assertEquals("cheque 1", latestOrder(user).getString("payment_method") + " " + latestOrder(user).getString("status"));

        // Reusing the same intent still lists the ordered item, yet the test expects placing again
        // to fail with no navigation.
        OrderSummaryActivity again = start(OrderSummaryActivity.class, intent);
        click(again, R.id.place_order);
        AppDriver.waitForToast("Error placing order");
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so its on-create server calls
        // begin here.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        // Runs tasks already queued on the main looper, including results that finished background
        // tasks have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(Object in, int id) {
        // Searches an activity's or dialog's content, or else the descendants of the given view.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static void click(Object in, int id) {
        find(in, id).performClick();
    }

    private static String text(Object in, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) find(in, id)).getText().toString();
    }

    /** Sub-category stand-in for category 2 (no sub-categories): services 4 (250) and 5 (priced by description). */
    private static ServicesListActivity sofaServices() {
        SubCategorybean sub = new SubCategorybean();
        sub.sub_cat_id = "";
        sub.sub_cat_name = "Sofa & Carpet Cleaning";
        sub.cat_id = "2";
        sub.main_cat_id = "1";
        ServicesListActivity list = start(ServicesListActivity.class, new Intent().putExtra("subcategorydata", sub));
        // Waiting for both rows means tapService can find row 0 right away.
        loaded(list, R.id.services_recyclerview, 2);
        return list;
    }

    private static Dialog tapService(ServicesListActivity list) {
        // Row 0 is the service priced at 250, as the first test's dialog subtotal shows.
        click(row((RecyclerView) find(list, R.id.services_recyclerview), 0), R.id.service_single_row_root);
        return AppDriver.latestDialog();
    }

    private static RecyclerView loaded(Activity activity, int id, int rows) {
        RecyclerView rv = activity.findViewById(id);
        // Waits on the adapter count rather than on child views, which only appear once the list
        // is laid out.
        AppDriver.waitFor(() -> rv.getAdapter().getItemCount() == rows);
        return laidOut(rv);
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // Laying out at a fixed 1080 × 1920 creates the visible rows and rebinds them after
        // adapter changes, so their view holders can be looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Fails with a NullPointerException when the position lies outside the laid-out area;
        // scrolledTo reaches such rows.
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the one-element array the lambda can assign.
        AppDriver.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Touches the time field as a finger would; sets the time on the picker and presses OK, or hands it to the listener as OK would. */
    private static void pickTime(DateTimeActivity screen, int field, int hour, int minute, boolean toListener) throws Exception {
        // Clearing old toasts makes each check after a pick see only that pick's toast, or none.
        ShadowToast.reset();
        // A single ACTION_DOWN at 0,0 is enough to open the time picker, which becomes the latest
        // dialog.
        find(screen, field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TimePickerDialog picker = (TimePickerDialog) AppDriver.latestDialog();
        if (toListener) {
            // Reading the private listener field lets a time the picker itself would not hold
            // reach the handler directly.
            Field listener = TimePickerDialog.class.getDeclaredField("mTimeSetListener");
            listener.setAccessible(true);
            ((TimePickerDialog.OnTimeSetListener) listener.get(picker)).onTimeSet(null, hour, minute);
        } else {
            picker.updateTime(hour, minute);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling lets the field text and any toast posted by the handler appear before the caller
        // checks them.
        idle();
    }

    private static String snackbar(Dialog d) {
        for (int i = 0; i < 100; i++) {
            // Polls for up to 100 steps of 100 ms of looper time, since the snackbar view appears
            // only after posted work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (find(d, R.id.snackbar_text) != null) return text(d, R.id.snackbar_text);
        }
        throw new AssertionError("no snackbar");
    }

    /** The extras as DateTimeActivity passes them on (it reads only the cart and the address). */
    private static Intent booking(String user) throws Exception {
        DeliveryAddressContactBean address = new DeliveryAddressContactBean();
        // The address id equals the user id, matching the useraddressid that loggedInUser saves.
        address.setId(user);
        address.setAddress("12 Lake Road");
        address.setContact("9876543210");
        address.setType("default");
        // The date and timing extras are only read by the order summary.
        return new Intent().putParcelableArrayListExtra("cartItemList", cartBeans(user)).putExtra("addressdetails", address)
                .putExtra("date", "5 Jan 2027").putExtra("timing", "10:0 AM - 11:30 AM");
    }

    /** Puts units of services 4 (250) and 5 (priced by description) in the user's server cart. */
    private static String cartOf(String user, int sofa, int carpet) throws Exception {
        // A count of zero adds no row, so the server cart holds only the services asked for.
        if (sofa > 0) AppDriver.backend("add_to_cart", "customer_id", user, "service_id", "4", "quantity", "" + sofa);
        if (carpet > 0) AppDriver.backend("add_to_cart", "customer_id", user, "service_id", "5", "quantity", "" + carpet);
        return user;
    }

    private static ArrayList<ServerCartItemsBean> cartBeans(String user) throws Exception {
        ArrayList<ServerCartItemsBean> beans = new ArrayList<>();
        // Reads the current server cart so the beans carry real cart ids and quantities.
        JSONArray rows = AppDriver.backend("all_cart", "customer_id", user).getJSONArray("all_cart");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // Fills the same fields CartActivity reads from each all_cart row, mapping "price" and
            // "p_string" to the two price fields.
            ServerCartItemsBean b = new ServerCartItemsBean(); // as CartActivity reads all_cart
            b.setCart_id(r.getString("cart_id"));
            b.setService_id(r.getString("service_id"));
            b.setService_name(r.getString("service_name"));
            b.setService_price(r.getString("price"));
            b.setService_price_desc(r.getString("p_string"));
            b.setService_quantity(r.getString("quantity"));
            b.setService_desc(r.getString("description"));
            beans.add(b);
        }
        return beans;
    }

    private static JSONObject cartRow(String user, String serviceId) throws Exception {
        // optJSONArray tolerates an answer with no cart array, and the method then returns null
        // just as it does for a service not in the cart.
        JSONArray rows = AppDriver.backend("all_cart", "customer_id", user).optJSONArray("all_cart");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("service_id").equals(serviceId)) return rows.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray extraAddresses(String user) throws Exception {
        // Only additional addresses are listed here, so a new user's registration address does not
        // count and the length starts at 0.
        return AppDriver.backend("all_address", "customer_id", user).getJSONArray("all_address").getJSONObject(0).getJSONArray("additional_address");
    }

    private static JSONObject latestOrder(String user) throws Exception {
        // Each user places at most one order in these tests, so index 0 is that order.
        return AppDriver.backend("view_order", "customer_id", user).getJSONArray("view_order").getJSONObject(0);
    }
}
