/*
 * Robolectric tests that walk the catalogue screens as a new user would, against a backend that
 * setUp starts before each test. Each test builds an activity and waits for its loaded content. It
 * lays views out so their rows exist, then reads the row texts, clicks, and checks either the
 * intent of the next started activity or the latest toast. The private helpers at the end build
 * the home, category and services screens in a loaded state, pick a city, and read launched
 * intents. They also lay out lists and find a view by its text. A list must be laid out before its
 * rows are read or clicked by child index.
 */
package com.taldenor.android.easyhouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenor.android.easyhouse.Beans.MainCategoryBean;
import com.taldenor.android.easyhouse.Beans.SubCategorybean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.taldenor.android.easyhouse.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, city, categories, services, search, testimonials, new request and terms, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() {
        // Called before every test; the cities, categories, services and reviews the assertions
        // expect are what the screens load after this call.
        startBackend();
    }

    // ---- home ----

    @Test
    public void firstStartAsksForCityAndShowsItsHome() {
        // No usercity is saved before this start, so the city dialog is expected and pickCity
        // waits for it.
        HomeNavDrawerActivity home = start();
        pickCity("Pune\nMumbai\n", 0);
        // Row 0 (Pune) saves "1" under usercity and row 1 (Mumbai) saves "2" below; the third
        // category follows the city, Pest Control for Pune and Painting for Mumbai.
        assertEquals("1", prefs().getString("usercity", ""));
        showsCategories(home, "Cleaning\nRepairs\nPest Control\n");
        ViewPager slider = home.findViewById(R.id.viewFlipper);
        LinearLayout dots = home.findViewById(R.id.viewPagerCountDots);
        // The slider has three pages and the dots row has one dot per page, so both counts are 3.
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(texts(laidOut(home.findViewById(R.id.testimonials_recyclerview))).contains("Spotless kitchen"));

        // Change city in the options menu reopens the same city dialog, and the categories reload
        // for the new city.
        shadowOf(home).clickMenuItem(R.id.change_city);
        pickCity("Pune\nMumbai\n", 1);
        assertEquals("2", prefs().getString("usercity", ""));
        showsCategories(home, "Cleaning\nRepairs\nPainting\n");
    }

    @Test
    public void savedCityLoadsAtOnceAndHomeLinksOpenTheirScreens() {
        // With usercity already saved, the home loads Mumbai's categories straight away.
        prefs().edit().putString("usercity", "2").commit();
        HomeNavDrawerActivity home = showsCategories(start(), "Cleaning\nRepairs\nPainting\n");
        assertFalse(latestDialog().isShowing()); // the finished progress dialog: no city dialog was shown
        // The latest dialog holds no city list, so it is not the city picker.
        assertNull(latestDialog().findViewById(R.id.city_listview));

        ViewPager slider = home.findViewById(R.id.viewFlipper);
        LinearLayout dots = home.findViewById(R.id.viewPagerCountDots);
        // Dots are compared by the drawable resource each ImageView was created from; page 0
        // starts selected, and moving to page 2 moves the selected dot from 0 to 2.
        assertEquals(R.drawable.selecteditem_dot, dotRes(dots, 0));
        slider.setCurrentItem(2);
        assertEquals(R.drawable.nonselecteditem_dot, dotRes(dots, 0));
        assertEquals(R.drawable.selecteditem_dot, dotRes(dots, 2));

        // Laid out first so the Painting row exists for withText to find.
        RecyclerView grid = laidOut(home.findViewById(R.id.main_category_recyclerview));
        ((View) withText(grid, "Painting").getParent()).performClick(); // the row around the name
        // The tapped category travels as the parcelable maincategorylist; Painting carries id "4".
        Intent category = started(home, MainCategoryDetailsActivity.class);
        MainCategoryBean painting = category.getParcelableExtra("maincategorylist");
        assertEquals("4", painting.getId());
        assertEquals("Painting", painting.getName());

        // getNextStartedActivity takes each started intent off the queue, so each started call
        // checks the screen opened by the click just before it.
        home.findViewById(R.id.searchview).performClick();
        started(home, SearchActivity.class);
        home.findViewById(R.id.viewmoretestimonials).performClick();
        started(home, TestimonialActivity.class);
    }

    @Test
    public void drawerOpensTermsAndItsOtherScreens() throws Exception {
        // A logged-in user is set up before the drawer's orders and profile items are used.
        loggedInUser();
        prefs().edit().putString("usercity", "1").commit();
        HomeNavDrawerActivity home = showsCategories(start(), "Cleaning\nRepairs\nPest Control\n");
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();

        // Idling the main looper runs the queued work before started checks for the terms screen.
        drawer.performIdentifierAction(R.id.nav_terms, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent terms = started(home, TnCOtherServicesActivity.class);
        // The received intent builds the real terms screen, whose window text must contain the
        // services line.
        Activity tnc = Robolectric.buildActivity(TnCOtherServicesActivity.class, terms).setup().get();
        assertTrue(texts(tnc.getWindow().getDecorView()).contains("Services are booked for the date and time you choose"));

        drawer.performIdentifierAction(R.id.nav_my_orders, 0);
        // Each drawer item swaps the fragment in content_frame and sets the title; for orders, the
        // test also waits for the progress dialog to close.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyOrdersFragment
                && !latestDialog().isShowing()); // its orders asked for
        assertEquals("My Orders", home.getTitle().toString());
        drawer.performIdentifierAction(R.id.nav_my_profile, 0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EditProfileFragment);
        assertEquals("My Profile", home.getTitle().toString());
        drawer.performIdentifierAction(R.id.nav_home, 0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        // Returning home shows Pune's categories again.
        showsCategories(home, "Cleaning\nRepairs\nPest Control\n");
        assertEquals("Home", home.getTitle().toString());
    }

    // ---- main category ----

    @Test
    public void mainCategoryShowsPointsAndCategoriesAndOpensASubCategory() {
        // categoryScreen opens Cleaning, id "1", and waits for its data layout.
        MainCategoryDetailsActivity screen = categoryScreen();
        assertEquals("Cleaning", screen.getSupportActionBar().getTitle().toString());
        // The description is a list of points, each marked with U+25CF and separated by a blank
        // line.
        assertTrue(((TextView) screen.findViewById(R.id.main_category_desc)).getText().toString()
                .startsWith("\u25CF Trained and verified cleaners\n\n\u25CF Eco-friendly materials"));
        ExpandableListView list = laidOut(screen.findViewById(R.id.category_expandable_listview));
        // Each group row shows the category name and a line below it; the third row's line is the
        // not-yet-available note.
        assertEquals("Home Cleaning\nDeep cleaning of rooms, kitchen and bathrooms.\nSofa & Carpet Cleaning\n"
                + "Shampooing and vacuuming of upholstery and carpets.\nWater Tank Cleaning\nComing soon in your area.\n", texts(list));

        list.performItemClick(list.getChildAt(0), 0, 0); // expand "Home Cleaning": one child, its sub-category list
        // Home Cleaning has exactly one child row, which holds a nested RecyclerView of its
        // sub-categories.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Laid out again after expanding so that the child row exists at position 1.
        laidOut(list);
        RecyclerView subs = laidOut((RecyclerView) list.getChildAt(1).findViewById(R.id.subcategory_recyclerview));
        assertEquals("Full Home Cleaning\nKitchen Cleaning\n", texts(subs));
        withText(subs, "Kitchen Cleaning").performClick();
        // sub joins sub-category id, category id, main category id and name, so Kitchen Cleaning
        // is sub-category 2 of category 1 in main category 1.
        assertEquals("2 1 1 Kitchen Cleaning", sub(started(screen, ServicesListActivity.class)));
    }

    @Test
    public void categoryWithoutSubCategoriesOpensItsServicesOrSaysNoneAreAvailable() {
        MainCategoryDetailsActivity screen = categoryScreen();
        ExpandableListView list = laidOut(screen.findViewById(R.id.category_expandable_listview));
        // This group has no children, so a tap opens its services at once.
        list.performItemClick(list.getChildAt(1), 1, 1); // "Sofa & Carpet Cleaning"
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(" 2 1 ", sub(started(screen, ServicesListActivity.class))); // no sub-category: empty id and name

        // Laid out again so the third group's row view is current before it is clicked.
        laidOut(list);
        list.performItemClick(list.getChildAt(2), 2, 2); // "Water Tank Cleaning": service_status false
        // A toast is shown instead; null here means nothing was started after the intent that
        // started already took.
        assertEquals("No services available in this category", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // ---- services list ----

    @Test
    public void servicesListShowsPricesReadMoreAndItsButtons() {
        // Arguments are main category, category, sub-category id and sub-category name.
        ServicesListActivity screen = servicesScreen("1", "1", "1", "Full Home Cleaning");
        assertEquals("Full Home Cleaning", screen.getSupportActionBar().getTitle().toString());
        // Each service row shows name, description and a price prefixed with the rupee sign.
        assertEquals("1 BHK Deep Cleaning\nTwo cleaners, about four hours.\n\u20B9 2500\n"
                + "2 BHK Deep Cleaning\nThree cleaners, about five hours.\n\u20B9 3500\n",
                texts(laidOut(screen.findViewById(R.id.services_recyclerview))));
        // Read more hides itself, shows read less and lets the description grow to WRAP_CONTENT;
        // read less restores both links.
        View more = screen.findViewById(R.id.read_more_sub_category_details);
        View less = screen.findViewById(R.id.read_less_sub_category_details);
        assertTrue(((TextView) screen.findViewById(R.id.sub_category_desc)).getText().toString().startsWith("A full home deep clean"));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(View.VISIBLE, less.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, screen.findViewById(R.id.sub_category_desc).getLayoutParams().height);
        less.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, less.getVisibility());

        // No user is logged in here, so proceed only shows a toast and starts nothing.
        screen.findViewById(R.id.proceed_with_selected_services).performClick();
        assertEquals("Please login to view cart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The new request screen gets the main category and category ids, both "1" here.
        screen.findViewById(R.id.new_request_service).performClick();
        Intent request = started(screen, NewServiceRequestActivity.class);
        assertEquals("1 1", request.getStringExtra("main_cat_id") + " " + request.getStringExtra("cat_id"));
    }

    @Test
    public void servicesListPriceDescriptionShortTextLoggedInProceedAndNoData() throws Exception {
        loggedInUser();
        // An empty sub-category id and name, as for a category opened without sub-categories.
        ServicesListActivity screen = servicesScreen("1", "2", "", "");
        String rows = texts(laidOut(screen.findViewById(R.id.services_recyclerview)));
        // The rows text is the failure message; the carpet row's price includes its
        // per-square-foot wording instead of a plain amount.
        assertTrue(rows, rows.contains("Sofa Shampooing (per seat)\nDry vacuum, shampoo and extraction.\n\u20B9 250\n"));
        assertTrue(rows, rows.contains("Carpet Cleaning\nAny size; the area is measured on site.\n\u20B9 15 per sq. ft., measured on site\n"));
        // This sub-category's description is short, so read more is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.read_more_sub_category_details).getVisibility());
        // With a logged-in user, proceed opens the cart.
        screen.findViewById(R.id.proceed_with_selected_services).performClick();
        started(screen, CartActivity.class);

        // Category 3 has no services, so the no-data layout shows and the data layout is hidden.
        ServicesListActivity none = servicesScreen("1", "3", "", "");
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_data_found_lay).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.data_found_lay).getVisibility());
    }

    // ---- new service request ----

    @Test
    public void newServiceRequestLoadsTermsRefusesEmptyTextAndSends() {
        Intent intent = new Intent().putExtra("main_cat_id", "1").putExtra("cat_id", "1");
        NewServiceRequestActivity screen = Robolectric.buildActivity(NewServiceRequestActivity.class, intent).setup().get();
        TextView terms = screen.findViewById(R.id.newservice_tnc);
        // The terms text arrives after loading, so the test waits for its opening sentence.
        waitFor(() -> terms.getText().toString().startsWith("Requests are answered within 24 hours."));

        // With an empty requirement, a toast is shown and the screen stays open.
        screen.findViewById(R.id.send_request_details).performClick();
        assertEquals("Please write your requirements", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.newservice_requirement)).setText("Clean the loft and the balcony grills");
        screen.findViewById(R.id.send_request_details).performClick();
        // After a successful send, the toast appears and the screen finishes.
        waitForToast("Your request was sent successfully");
        assertTrue(screen.isFinishing());
    }

    // ---- an unreachable server ----

    @Test
    public void unreachableServerIsToldOnEveryCatalogueScreen() throws Throwable {
        // The home loads normally first, before the server goes down.
        HomeNavDrawerActivity home = start();
        pickCity("Pune\nMumbai\n", 0);
        showsCategories(home, "Cleaning\nRepairs\nPest Control\n");
        // Every fetch or send inside this block is expected to fail with its own toast.
        serverDown(() -> {
            shadowOf(home).clickMenuItem(R.id.change_city);
            pickCity("Pune\nMumbai\n", 1);
            waitForToast("Error fetching categories");
            // Resetting the toasts before each wait matters because "Error fetching categories" is
            // expected twice; without a reset, the second wait could match the first toast.
            ShadowToast.reset();
            start();
            waitForToast("Error fetching city list");
            ShadowToast.reset();
            MainCategoryBean cleaning = new MainCategoryBean();
            cleaning.setId("1");
            Robolectric.buildActivity(MainCategoryDetailsActivity.class, new Intent().putExtra("maincategorylist", cleaning)).setup();
            waitForToast("Error fetching categories");
            servicesScreen("1", "1", "1", "Full Home Cleaning");
            waitForToast("Error fetching services");
            Intent intent = new Intent().putExtra("main_cat_id", "1").putExtra("cat_id", "1");
            NewServiceRequestActivity request = Robolectric.buildActivity(NewServiceRequestActivity.class, intent).setup().get();
            waitForToast("Error fetching terms and conditions");
            ((EditText) request.findViewById(R.id.newservice_requirement)).setText("Clean the loft");
            request.findViewById(R.id.send_request_details).performClick();
            waitForToast("Error sending request");
            // A failed send leaves the request screen open.
            assertFalse(request.isFinishing());
        });
    }

    // ---- search ----

    @Test
    public void searchListsMatchesOfTheCityAndOpensThem() {
        // Search works over the Pune city's services.
        prefs().edit().putString("usercity", "1").commit();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Dialog progress = latestDialog();
        // The progress dialog closing marks that the city's services are loaded.
        waitFor(() -> !progress.isShowing()); // all services of the city loaded
        EditText field = screen.findViewById(R.id.entered_search_string);
        ListView results = screen.findViewById(R.id.searchlistview);

        field.setText("clean");
        // A main category row shows its name alone, and a category or sub-category row shows "name
        // in parent".
        assertEquals("Cleaning\nHome Cleaning in Cleaning\nFull Home Cleaning in Home Cleaning\nKitchen Cleaning in Home Cleaning\n",
                texts(laidOut(results)));
        // Row 3 is a sub-category and opens its services list; row 1 is a category and opens its
        // main category's screen, Cleaning.
        results.performItemClick(results.getChildAt(3), 3, 3);
        assertEquals("2 1 1 Kitchen Cleaning", sub(started(screen, ServicesListActivity.class)));
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent category = started(screen, MainCategoryDetailsActivity.class);
        assertEquals("Cleaning", ((MainCategoryBean) category.getParcelableExtra("maincategorylist")).getName());

        field.setText("BED"); // any case; Painting is Mumbai's, not Pune's
        assertEquals("Bed Bug Control in Pest Control\nBed Bug Treatment in Bed Bug Control\n", texts(laidOut(results)));
        field.setText("paint");
        // No match gives an empty list.
        assertEquals("", texts(laidOut(results)));
    }

    // ---- testimonials ----

    @Test
    public void viewMoreListsEveryReviewIncludingNewOnes() throws Exception {
        // nanoTime makes the heading unique, so this run's review can be told apart from earlier
        // ones.
        String heading = "Great painters " + System.nanoTime();
        backend("add_review", "heading", heading, "description", "Neat work, no mess left behind.", "name", "Ravi P.");
        // The count is read from the backend after the add, so it includes the new review.
        int all = backend("review").getJSONArray("review").length();
        TestimonialActivity screen = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.testimonialrecycler);
        // The test waits until the adapter holds every review.
        waitFor(() -> list.getAdapter().getItemCount() == all);
        String shown = texts(laidOut(list));
        // The review added just now must be the first row.
        assertTrue(shown, shown.startsWith(heading + "\nNeat work, no mess left behind.\nRavi P.\n"));
        assertTrue(shown, shown.contains("Spotless kitchen\nThe team cleaned every cabinet and the chimney. On time and polite.\nAnita R.\n"));
    }

    // ---- helpers ----

    private static void pickCity(String cities, int index) {
        // The latest dialog may be a progress dialog, so the test waits until the showing dialog
        // is the one holding the city list.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.city_listview) != null);
        Dialog dialog = latestDialog();
        ListView list = dialog.findViewById(R.id.city_listview);
        assertEquals(cities, texts(laidOut(list)));
        list.performItemClick(list.getChildAt(index), index, index);
        // Picking a city must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static HomeNavDrawerActivity start() {
        return Robolectric.buildActivity(HomeNavDrawerActivity.class).setup().get();
    }

    private static HomeNavDrawerActivity showsCategories(HomeNavDrawerActivity home, String names) {
        // Each check lays the grid out again and compares all names joined; the same activity is
        // returned so calls can chain.
        waitFor(() -> texts(laidOut(home.findViewById(R.id.main_category_recyclerview))).equals(names));
        return home;
    }

    private static MainCategoryDetailsActivity categoryScreen() {
        MainCategoryBean cleaning = new MainCategoryBean();
        cleaning.setId("1");
        cleaning.setName("Cleaning");
        Intent intent = new Intent().putExtra("maincategorylist", cleaning);
        MainCategoryDetailsActivity screen = Robolectric.buildActivity(MainCategoryDetailsActivity.class, intent).setup().get();
        // The test waits until the data layout is visible, which marks the categories as loaded.
        waitFor(() -> screen.findViewById(R.id.data_found_lay).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static ServicesListActivity servicesScreen(String main, String cat, String sub, String name) {
        SubCategorybean bean = new SubCategorybean();
        // The bean's fields are set directly, and the bean travels as the subcategorydata extra.
        bean.main_cat_id = main;
        bean.cat_id = cat;
        bean.sub_cat_id = sub;
        bean.sub_cat_name = name;
        ServicesListActivity screen = Robolectric.buildActivity(ServicesListActivity.class,
                new Intent().putExtra("subcategorydata", bean)).setup().get();
        // Just after setup, the latest dialog is the screen's progress dialog; the test waits for
        // it to close.
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
        return screen;
    }

    private static Intent started(Activity from, Class<?> screen) {
        // If nothing was started, next is null and the test fails on getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The sub-category a services list is opened for: its id, category, main category and name. */
    private static String sub(Intent services) {
        // For example, "2 1 1 Kitchen Cleaning" is sub-category 2, category 1, main category 1.
        SubCategorybean b = services.getParcelableExtra("subcategorydata");
        return b.sub_cat_id + " " + b.cat_id + " " + b.main_cat_id + " " + b.sub_cat_name;
    }

    private static int dotRes(LinearLayout dots, int i) {
        // The shadow reports the resource id the dot's drawable was created from.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Lays a list out on a phone-sized screen, so that its rows exist as views. */
    private static <T extends View> T laidOut(T view) {
        // The width is exactly 1080 and the height at most 4000; the layout is at least 1920 tall,
        // so a list measuring 600 still gets a 1920-pixel frame for its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1920));
        return view;
    }

    private static View withText(View root, String text) {
        // Searches depth-first and returns the first view whose text equals the given text
        // exactly, or null if none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
