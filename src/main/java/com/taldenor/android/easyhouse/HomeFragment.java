/*
 * Builds the home screen: it loads a city list and then, for the chosen city, the main categories,
 * slider images and testimonials from a JSON web service, and shows them in two RecyclerViews and
 * an auto-advancing ViewPager. When the device is offline, onCreateView only shows a dismissable
 * no-internet dialog and leaves the content hidden. When it is online, GetCityList runs first and
 * launches GetMainCategory from its onPostExecute; GetMainCategory can in turn open changeCity,
 * whose selection stores the city id in shared preferences and starts another GetMainCategory. The
 * lists, the selectedCity id, the progress dialog and the loop counter i are fields shared by
 * these steps, which all touch them on the main thread except the HTTP work in doInBackground. A
 * Handler runnable, posted in onResume and removed in onPause, moves the slider every few seconds,
 * and onPageSelected keeps the dot indicator and the runnable's page index in step with manual
 * swipes.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.taldenor.android.easyhouse.Beans.CityBean;
import com.taldenor.android.easyhouse.Beans.MainCategoryBean;
import com.taldenor.android.easyhouse.Beans.TestimonialBean;
import com.taldenor.android.easyhouse.util.ColumnsUtility;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.ItemDecorationAlbumColumns;
import com.taldenor.android.easyhouse.util.MonserattTextview;
import com.taldenor.android.easyhouse.util.SlidingImage_Adapter;
import com.taldenor.android.easyhouse.util.SmallRecyclerDivider;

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

/**
 * Implements ViewPager.OnPageChangeListener so that setPageIndicator can register the fragment
 * itself and onPageSelected can redraw the dots.
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {

    View root = null;

    private ViewPager mPager;

    private SlidingImage_Adapter mPagerAdapter;

    JSONObject innerobj, jsonObj;
    JSONArray respArray;
    int statusCode;
    ProgressDialog prgDialog;
    Handler handler;

    SharedPreferences ehSharedPrefrences;
    SharedPreferences.Editor editor;

    ArrayList<String> sliderimages = new ArrayList<>();

    /**
     * i is reused as the loop index by setPageIndicator, onPageSelected and every JSON parsing
     * loop, so those loops must not be nested inside one another.
     */
    int i = 0, j = 0;

    /**
     * Milliseconds between automatic slider moves, used both for the first post in onResume and
     * for each repost by the runnable.
     */
    private int delay = 3000;
    /**
     * Index of the slide the runnable moves away from; onPageSelected overwrites it so that
     * auto-advance continues from a page the user swiped to.
     */
    private int page = 0;

    private LinearLayout pager_indicator;
    private int dotsCount;
    private ImageView[] dots;

    RecyclerView main_category_recyclerview, testimonials_recyclerview;
    ArrayList<MainCategoryBean> mainCategoryBeanArrayList = new ArrayList<>();
    ArrayList<TestimonialBean> testimonialBeanArrayList = new ArrayList<>();
    MainCategoryRecyclerviewAdapter adapter;
    TestimonialRecyclerviewAdapter testimonialadapter;
    TestimonialBean testimonialBean;
    MonserattTextview viewmoretestimonials,searchview;
    HomeNavDrawerActivity homeNavDrawerActivity;

    LinearLayout home_frag_root_lay;
    AlertDialog alertDialog;
    LayoutInflater dialoginflater;

    /**
     * Screen-based column count from ColumnsUtility; the category grid uses one more than this
     * value.
     */
    int columnnumber = 0;

    GridLayoutManager gridlayoutManager;
    LinearLayoutManager linearLayoutManager;
    SmallRecyclerDivider recyclerDivider;
    int spacingInPixels = 0;

    /**
     * City id posted as city_id by GetMainCategory; it comes from the "usercity" preference after
     * the city list loads, or from a tap in the changeCity dialog.
     */
    String selectedCity = "";
    ArrayList<CityBean> cityBeanArrayList = new ArrayList<>();
    ListView city_listview;
    CityListAdapter cityadapter;

    Button dismiss_internet_dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home, container, false);
        pager_indicator = (LinearLayout) root.findViewById(R.id.viewPagerCountDots);
        main_category_recyclerview = (RecyclerView) root.findViewById(R.id.main_category_recyclerview);
        testimonials_recyclerview = (RecyclerView) root.findViewById(R.id.testimonials_recyclerview);
        viewmoretestimonials = (MonserattTextview) root.findViewById(R.id.viewmoretestimonials);
        searchview = (MonserattTextview)root.findViewById(R.id.searchview);
        home_frag_root_lay = (LinearLayout) root.findViewById(R.id.home_frag_root_lay);

        dialoginflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Content stays hidden until a city list has loaded or a city has been picked; both paths
        // set it back to VISIBLE before fetching categories.
        home_frag_root_lay.setVisibility(View.GONE);

        ehSharedPrefrences = getActivity().getSharedPreferences("eh_shared_preference", Context.MODE_PRIVATE);
        editor = ehSharedPrefrences.edit();

        homeNavDrawerActivity = new HomeNavDrawerActivity();
        handler = new Handler();

        prgDialog = new ProgressDialog(getActivity());
        adapter = new MainCategoryRecyclerviewAdapter(getActivity(), mainCategoryBeanArrayList);
        main_category_recyclerview.setAdapter(adapter);

        testimonialadapter = new TestimonialRecyclerviewAdapter(getActivity(), testimonialBeanArrayList);

        columnnumber = ColumnsUtility.calculateNoOfColumns(getActivity());

        // The span count is one more than the computed columns; for example, if
        // calculateNoOfColumns returns 3, the category grid lays out 4 items per row.
        gridlayoutManager = new GridLayoutManager(getActivity(), columnnumber + 1, GridLayoutManager.VERTICAL, false);
        main_category_recyclerview.setLayoutManager(gridlayoutManager);
        // With nested scrolling off, the list does not scroll on its own, so scroll gestures go to
        // its parent.
        main_category_recyclerview.setNestedScrollingEnabled(false);

        testimonialBeanArrayList.clear();
        testimonials_recyclerview.setAdapter(testimonialadapter);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        testimonials_recyclerview.setLayoutManager(linearLayoutManager);
        testimonials_recyclerview.setNestedScrollingEnabled(false);

        main_category_recyclerview.setFocusable(false);

        recyclerDivider = new SmallRecyclerDivider(getContext());

        spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        // The decoration takes its column count from the photo_list_preview_columns resource, not
        // from the span count the grid layout uses.
        main_category_recyclerview.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.spacing), getResources().getInteger(R.integer.photo_list_preview_columns)));


        mPager = (ViewPager) root.findViewById(R.id.viewFlipper);

        // The adapter is built around the sliderimages list object, so GetMainCategory refills
        // that same list; it is attached to the pager only in setPageIndicator.
        mPagerAdapter = new SlidingImage_Adapter(getActivity(), sliderimages);

        // Wraps from the last slide to the first, e.g. with 3 images and page 2 the check 3 == 2 +
        // 1 sets page to 0. It reposts itself after each move, so one post in onResume keeps it
        // running until onPause removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mPagerAdapter.getCount() == page + 1) {
                    page = 0;
                } else {
                    page++;
                }
                mPager.setCurrentItem(page, true);
                handler.postDelayed(this, delay);
            }
        };
        // Offline: only the dialog is shown and no request starts, so the screen stays empty until
        // the fragment's view is created again.
        if (!EHFunctions.isNetworkAvailable(getActivity())) {

            home_frag_root_lay.setVisibility(View.GONE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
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
            // The city request is the start of the chain; its onPostExecute launches the category
            // request once at least one city has been parsed.
            new GetCityList().execute("https://www.easyhouse.example/easy_house/webservices/requestjson.php?case=city");

        }
        viewmoretestimonials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), TestimonialActivity.class));
            }
        });
        searchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),SearchActivity.class));
            }
        });

        return root;
    }

    /**
     * Attaches the adapter once the images are known and builds one dot per image, with the first
     * marked as selected. It needs at least one image because dots[0] is set at the end; its only
     * caller runs it after the slider array has been checked to be non-empty.
     */
    void setPageIndicator() {

        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(this);
        dotsCount = 0;
        dotsCount = mPagerAdapter.getCount();

        dots = new ImageView[dotsCount];

        // Clearing old dots first keeps a second load from adding a duplicate set.
        pager_indicator.removeAllViews();

        for (i = 0; i < dotsCount; i++) {

            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so the dots are 8 raw pixels apart whatever the screen
            // density.
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);

        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets every dot to the unselected drawable and then highlights the one at position; it also
     * stores position in page so the runnable moves on from here.
     */
    @Override
    public void onPageSelected(int position) {

        page = position;
        for (i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    Runnable runnable;

    /**
     * Each resume posts the runnable once; removing it in onPause stops the slider while the
     * fragment is not in the foreground, and the next resume does not add a second copy of the
     * loop.
     */
    @Override
    public void onResume() {

        super.onResume();
        handler.postDelayed(runnable, delay);
        getActivity().setTitle("Home");
    }

    @Override
    public void onPause() {

        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the city chooser for the change_city item; the event is still passed to the
        // superclass.
        if (item.getItemId() == R.id.change_city) {

            changeCity();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Change city
     */

    void changeCity() {
        // Lists cityBeanArrayList, which GetCityList fills, in a dialog that cannot be cancelled,
        // so the user has to tap a city to close it. The dialog is stored in the shared
        // alertDialog field, replacing any dialog kept there before.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = dialoginflater.inflate(R.layout.city_list_dialog, null);
        dialogBuilder.setView(dialogView);
        city_listview = (ListView) dialogView.findViewById(R.id.city_listview);
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        cityadapter = new CityListAdapter(getActivity(), cityBeanArrayList);
        city_listview.setAdapter(cityadapter);
        city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // On a tap the chosen id becomes selectedCity, is saved as "usercity", and a new
                // category request starts for that city before the dialog closes.
                selectedCity = "";
                selectedCity = cityBeanArrayList.get(i).getCity_id();
                editor.putString("usercity", cityBeanArrayList.get(i).getCity_id());
                // commit writes the preference at once, so when that category request finishes,
                // its "usercity" check finds a city and does not reopen this dialog.
                editor.commit();

                home_frag_root_lay.setVisibility(View.VISIBLE);
                new GetMainCategory().execute("https://www.easyhouse.example/easy_house/webservices/requestjson.php?case=service_main_category");

                alertDialog.dismiss();
            }
        });

    }

    /**
     * Get list of all the city
     *
     */

    class GetCityList extends AsyncTask<String, Void, String> {
        /**
         * Downloads the city list with a GET request and parses it into cityBeanArrayList. It
         * shares prgDialog with GetMainCategory and shows it only when it is not already up.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Fetching Data ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing()) {
                prgDialog.show();

            }
        }

        @Override
        protected String doInBackground(String... f_url) {

            // Lines are appended without their line breaks, which does not change the JSON. On an
            // IOException the text read so far, possibly empty, is returned, and parsing it in
            // onPostExecute then fails into the catch.
            StringBuffer strBuff = new StringBuffer();
            String str = "";
            // Making HTTP request
            try {
                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                while ((str = in.readLine()) != null)
                    strBuff.append(str);
                in.close();
            } catch (IOException ie) {
            }
            return strBuff.toString();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (prgDialog.isShowing())
                prgDialog.dismiss();

            System.out.println("response = " + response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Only statuscode 0 goes on to parse cities; any other value shows an error toast
                // and leaves the content hidden.
                if (jsonObj.getInt("statuscode") == 0) {
                    cityBeanArrayList.clear();
                    if (jsonObj.getJSONArray("city").length() > 0) {
                        JSONArray cityArray = jsonObj.getJSONArray("city");
                        for (i = 0; i < cityArray.length(); i++) {
                            JSONObject cityObj = cityArray.getJSONObject(i);
                            CityBean cityBean = new CityBean();
                            cityBean.setCity_id(cityObj.getString("city_id"));
                            cityBean.setCity_name(cityObj.getString("city_name"));
                            cityBeanArrayList.add(cityBean);
                        }
                        // Empty if no city was ever stored. GetMainCategory then posts an empty
                        // city_id and, when it finishes, opens changeCity because "usercity" is
                        // still empty.
                        selectedCity = "";
                        selectedCity = ehSharedPrefrences.getString("usercity", "");

                        home_frag_root_lay.setVisibility(View.VISIBLE);
                        new GetMainCategory().execute("https://www.easyhouse.example/easy_house/webservices/requestjson.php?case=service_main_category");

                    } else {
                        Toast.makeText(getActivity(), "No cities found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Error fetching city list", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // isAdded makes sure the fragment still has an activity before the toast uses
                // getActivity.
                if (isAdded()) Toast.makeText(getActivity(), "Error fetching city list", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     *
     * Fetch main category, slider images, and testimonial
     */

    class GetMainCategory extends AsyncTask<String, Void, String> {
        /**
         * Sends the stored city, plus the user id when one exists, and fills the category grid,
         * the slider and the testimonials from one JSON response.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Fetching Data ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing()) {
                prgDialog.show();

            }
        }

        @Override
        protected String doInBackground(String... f_url) {

            StringBuffer strBuff = new StringBuffer();
            String str = "";
            // Making HTTP request
            try {
                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                while ((str = in.readLine()) != null)
                    strBuff.append(str);
                in.close();
            } catch (MalformedURLException e) {
            } catch (IOException ie) {
            }

            // The form-encoded POST to the same URL gives the body this task returns. On a
            // protocol or IO error it returns null, and new JSONObject(null) then throws into the
            // catch, which shows the error toast.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("city_id", selectedCity));
                System.out.println("city_id = " + selectedCity);
                // customer_id is sent only when a non-empty "userid" is stored, so a request
                // without a user carries city_id alone.
                if (ehSharedPrefrences.getString("userid", "").length() > 0) {
                    nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPrefrences.getString("userid", "")));
                    System.out.println("customer_id = " + ehSharedPrefrences.getString("userid", ""));
                }
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response1 = httpclient.execute(httppost);
                return EntityUtils.toString(response1.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (prgDialog.isShowing())
                prgDialog.dismiss();

            System.out.println("response = " + response);
            try {
                jsonObj = null;
                jsonObj = new JSONObject(response);
                // When statuscode is not 0, nothing is changed and no message is shown.
                statusCode = jsonObj.getInt("statuscode");
                if (statusCode == 0) {

                    /**
                     * Main categories
                     */

                    if (jsonObj.getJSONArray("service_main_category").length() > 0) {
                        mainCategoryBeanArrayList.clear();
                        for (i = 0, respArray = jsonObj.getJSONArray("service_main_category"); i < respArray.length(); i++) {
                            innerobj = null;
                            innerobj = respArray.getJSONObject(i);
                            MainCategoryBean mainCategoryBean = new MainCategoryBean();
                            mainCategoryBean.setId(innerobj.getString("main_catgtegory_id"));
                            mainCategoryBean.setName(innerobj.getString("main_category"));
                            mainCategoryBean.setIcon(innerobj.getString("icon"));
                            mainCategoryBeanArrayList.add(mainCategoryBean);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    /**
                     * Slider images
                     */

                    if (jsonObj.getJSONArray("slider").length() > 0) {
                        sliderimages.clear();
                        for (i = 0, respArray = jsonObj.getJSONArray("slider"); i < respArray.length(); i++) {
                            innerobj = null;
                            innerobj = respArray.getJSONObject(i);
                            // Each slider entry adds its "slider" string, which
                            // SlidingImage_Adapter receives through the shared list.
                            sliderimages.add(innerobj.getString("slider"));
                        }
                        // Called only after a non-empty slider array, which keeps the dots[0]
                        // access in setPageIndicator within bounds.
                        setPageIndicator();
                    } else {
                        mPager.setVisibility(View.GONE);
                    }

                    /**
                     * Testimonials
                     */

                    if (jsonObj.getJSONArray("testimonial").length() > 0) {
                        testimonialBeanArrayList.clear();
                        for (i = 0, respArray = jsonObj.getJSONArray("testimonial"); i < respArray.length(); i++) {
                            innerobj = null;
                            innerobj = respArray.getJSONObject(i);
                            testimonialBean = null;
                            testimonialBean = new TestimonialBean();
                            testimonialBean.setId(innerobj.getString("id"));
                            testimonialBean.setTitle(innerobj.getString("heading"));
                            testimonialBean.setDesc(innerobj.getString("description"));
                            testimonialBean.setCustomername(innerobj.getString("name"));
                            testimonialBeanArrayList.add(testimonialBean);
                        }
                        testimonialadapter.notifyDataSetChanged();
                    } else {
                        // With no testimonials, the link to the full testimonial screen is hidden.
                        viewmoretestimonials.setVisibility(View.GONE);
                    }

                    // On a first run with no stored city, the chooser opens after the first load;
                    // tapping a city saves it and repeats this request with that city.
                    if (ehSharedPrefrences.getString("usercity", "").length() <= 0) {
                        changeCity();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) Toast.makeText(getActivity(), "Error fetching categories", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
