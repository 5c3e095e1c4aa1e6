/*
 * Shows one main category's detail screen. The title comes from a MainCategoryBean passed in the
 * launching intent. When the network is available, an AsyncTask posts that category's id to a web
 * service and uses the JSON reply to fill a background image, a bulleted description and an
 * expandable list of categories and their subcategories. Expanding a category that has no
 * subcategories either opens ServicesListActivity or shows a toast, and only one group stays
 * expanded at a time. The options menu has a cart entry, shown only when a user id is stored,
 * whose badge shows the cart item count from shared preferences and is refreshed in onResume.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.taldenor.android.easyhouse.Beans.CategoryBean;
import com.taldenor.android.easyhouse.Beans.MainCategoryBean;
import com.taldenor.android.easyhouse.Beans.SubCategorybean;
import com.taldenor.android.easyhouse.util.BadgeDrawable;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextview;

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

public class MainCategoryDetailsActivity extends AppCompatActivity {
    MonserattTextview main_category_desc;
    ImageView main_cat_background;
    /**
     * Shown non-cancelably while the category request runs, and dismissed when the reply arrives.
     */
    private ProgressDialog prgDialog;
    private ExpandableListAdapter categoriesAdapter;
    /**
     * Backing list for the expandable list adapter; it is cleared and refilled on each reply that
     * has categories, and the group-expand listener reads it by group position.
     */
    private ArrayList<CategoryBean> categoryBeanArrayList = new ArrayList<CategoryBean>();
    /**
     * Scratch reference reused for each category built while parsing the reply.
     */
    CategoryBean categoryBean;
    ExpandableListView category_expandable_listview;
    /**
     * Loop counters shared by the parsing loops in onPostExecute instead of being locals.
     */
    int i = 0, j = 0;
    /**
     * Collects the bulleted description text before it is set on main_category_desc.
     */
    String pointsString = "";
    /**
     * Scratch reference reused while parsing subcategories and for the entry built when a category
     * without subcategories is expanded.
     */
    SubCategorybean subCategorybean;
    ActionBar toolbar;
    LinearLayout no_data_found_lay, data_found_lay;
    LayoutInflater dialoginflater;
    AlertDialog alertDialog;
    Button dismiss_internet_dialog;
    /**
     * Count shown in the cart badge, read from the "cartitems" preference.
     */
    int cartitemcount = 0;
    SharedPreferences ehSharedPreference;
    /**
     * Cart menu icon kept from onCreateOptionsMenu so onResume can update its badge; it stays null
     * until the menu is created.
     */
    LayerDrawable icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category_details);
        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);
        main_category_desc = (MonserattTextview) findViewById(R.id.main_category_desc);
        main_cat_background = (ImageView) findViewById(R.id.main_cat_background);
        data_found_lay = (LinearLayout) findViewById(R.id.data_found_lay);
        no_data_found_lay = (LinearLayout) findViewById(R.id.no_data_found_lay);
        // Both content layouts start hidden, and the request result decides which one appears;
        // when offline, neither appears.
        no_data_found_lay.setVisibility(View.GONE);
        data_found_lay.setVisibility(View.GONE);
        ehSharedPreference = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);
        // The stored count is a string: empty or absent means zero, and any other value is parsed
        // as a decimal integer, so a non-numeric value would throw from Integer.parseInt.
        if (ehSharedPreference.getString("cartitems", "").length() <= 0) {
            cartitemcount = 0;
        } else {
            cartitemcount = Integer.parseInt(ehSharedPreference.getString("cartitems",""));
        }
        mainCategoryBean = null;
        // Requires the intent to carry the bean under "maincategorylist", as
        // MainCategoryRecyclerviewAdapter supplies it; the bean's name sets the title and its id
        // is sent with the request.
        mainCategoryBean = getIntent().getParcelableExtra("maincategorylist");
        toolbar.setTitle(mainCategoryBean.getName());
        prgDialog = new ProgressDialog(this);
        // Lets the bulleted description scroll inside its own view.
        main_category_desc.setMovementMethod(new ScrollingMovementMethod());
        category_expandable_listview = (ExpandableListView) findViewById(R.id.category_expandable_listview);
        dialoginflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        category_expandable_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Last expanded group position; -1 means no group has been expanded yet.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group so at most one stays expanded; for example,
                // expanding group 2 after group 0 collapses 0 and records 2.
                if (previousGroup != -1 && groupPosition != previousGroup) {
                    category_expandable_listview.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
                System.out.println("group clicked = " + groupPosition);
                if(categoryBeanArrayList.get(groupPosition).subCategories.size() > 0) {

                } else {
                    // A group without subcategories opens the services list only when its
                    // service_status equals "true" in any letter case; any other value gives a
                    // toast instead.
                    if (categoryBeanArrayList.get(groupPosition).isserviceavailable.compareToIgnoreCase("true") == 0) {
                        subCategorybean = null;
                        // Builds an entry with an empty sub-category id and name, so
                        // ServicesListActivity receives only the category and main category ids.
                        subCategorybean = new SubCategorybean();
                        subCategorybean.sub_cat_id = "";
                        subCategorybean.sub_cat_name = "";
                        subCategorybean.cat_id = categoryBeanArrayList.get(groupPosition).cat_id;
                        subCategorybean.main_cat_id = categoryBeanArrayList.get(groupPosition).main_cat_id;
                        Intent i = new Intent(MainCategoryDetailsActivity.this, ServicesListActivity.class);
                        i.putExtra("subcategorydata", subCategorybean);
                        startActivity(i);
                    } else {
                        Toast.makeText(MainCategoryDetailsActivity.this, "No services available in this category", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        category_expandable_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Toast.makeText(MainCategoryDetailsActivity.this, "groupPosition = " + groupPosition + " childPosition = " + childPosition, Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // When offline, a dialog with its own dismiss button is shown and no request is made;
        // nothing on this screen retries later.
        if (EHFunctions.isNetworkAvailable(this) == false) {
            data_found_lay.setVisibility(View.GONE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainCategoryDetailsActivity.this);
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
            // The reply to this request fills the screen in onPostExecute.
            new GetCategoriesFromMainCategory().execute("https://www.services.example/easy_house/webservices/requestjson.php?case=service_category");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the screen, the cart item opens CartActivity, and any other item falls
        // through to the superclass handler.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                MainCategoryDetailsActivity.this.finish();
                break;
            case R.id.action_cart:
                startActivity(new Intent(MainCategoryDetailsActivity.this,CartActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The cart item is visible only when the "userid" preference is non-empty.
        if (ehSharedPreference.getString("userid", "").length() > 0) {
            MenuItem menuItem = menu.findItem(R.id.action_cart);
            menuItem.setVisible(true);
        } else {
            MenuItem menuItem = menu.findItem(R.id.action_cart);
            menuItem.setVisible(false);
        }
        MenuItem alertMenuItem = menu.findItem(R.id.action_cart);
        // The cast requires the cart icon to be a LayerDrawable with an ic_badge layer; the badge
        // is set even while the item is hidden, and the icon is kept for onResume.
        icon = (LayerDrawable) alertMenuItem.getIcon();
        setBadgeCount(this, icon, cartitemcount + "");
        MenuItem changeCitymenuItem = menu.findItem(R.id.change_city);
        // The change-city item from the shared menu resource is always hidden on this screen.
        changeCitymenuItem.setVisible(false);
        return true;
    }
    /**
     * Puts a count on the ic_badge layer of a layered icon, reusing the BadgeDrawable already
     * there when there is one, so repeated calls update one badge instead of stacking new ones.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;
        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state, so replacing the layer does not change
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge when the screen returns, for example from CartActivity, but only for
        // a stored user and only once the menu has set icon; on the first resume icon is still
        // null, and onCreateOptionsMenu sets the badge instead.
        if (ehSharedPreference.getString("userid", "").length() > 0 && icon != null) {
            if (ehSharedPreference.getString("cartitems", "").length() <= 0) {
                cartitemcount = 0;
            } else {
                cartitemcount = Integer.parseInt(ehSharedPreference.getString("cartitems",""));
            }
            setBadgeCount(this, icon, cartitemcount + "");
        }
    }


    private MainCategoryBean mainCategoryBean;

    /**
     * Runs the category request: onPreExecute shows the progress dialog, doInBackground does the
     * network work off the UI thread and returns the reply body or null, and onPostExecute updates
     * the views on the UI thread.
     */
    class GetCategoriesFromMainCategory extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            // Avoids showing the dialog a second time if it is already up.
            if (!prgDialog.isShowing()) {
                prgDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            StringBuffer strBuff = new StringBuffer();
            try {
                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                String str;
                while ((str = in.readLine()) != null) {
                    strBuff.append(str);
                }
                in.close();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            // Posts a form-encoded main_category_id field to the given URL and returns the whole
            // response body as a string.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("main_category_id", mainCategoryBean.getId()));
                System.out.println("main_category_id = " + mainCategoryBean.getId());
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // Reached when the POST fails, so onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Closes the dialog before parsing, so it closes whatever the reply contains.
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            System.out.println("response = " + jsonString);
            // Any exception in this block, such as from a null body, malformed JSON or a missing
            // key, ends in the catch below with a toast, possibly after some views were already
            // updated.
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // A statuscode of 0 shows the content layout, and any other code shows the no-data
                // layout.
                if (jsonObj.getInt("statuscode") == 0) {
                    no_data_found_lay.setVisibility(View.GONE);
                    data_found_lay.setVisibility(View.VISIBLE);
                    // An empty service_category array leaves the earlier list and adapter in
                    // place.
                    if (jsonObj.getJSONArray("service_category").length() > 0) {
                        categoryBeanArrayList.clear();
                        i = 0;
                        JSONArray respArray = jsonObj.getJSONArray("service_category");
                        for (i = 0; i < respArray.length(); i++) {
                            JSONObject innerobj = respArray.getJSONObject(i);
                            categoryBean = null;
                            categoryBean = new CategoryBean();
                            categoryBean.cat_id = innerobj.getString("category_id");
                            categoryBean.cat_name = innerobj.getString("category_name");
                            categoryBean.cat_desc = innerobj.getString("description");
                            categoryBean.isserviceavailable = innerobj.getString("service_status");
                            // Each category is tagged with the main category id from the intent,
                            // not with a value from the reply.
                            categoryBean.main_cat_id = mainCategoryBean.getId();
                            // subCategories is assigned only when the sub_category array is
                            // non-empty; otherwise the category keeps whatever CategoryBean starts
                            // it with.
                            if (innerobj.getJSONArray("sub_category").length() > 0) {
                                ArrayList<SubCategorybean> subCategoryArrayList = new ArrayList<SubCategorybean>();
                                JSONArray subCategoryArray = innerobj.getJSONArray("sub_category");
                                j = 0;
                                for (j = 0; j < subCategoryArray.length(); j++) {
                                    JSONObject subCatObj = subCategoryArray.getJSONObject(j);
                                    subCategorybean =null;
                                    subCategorybean = new SubCategorybean();
                                    subCategorybean.sub_cat_id = subCatObj.getString("sub_category_id");
                                    subCategorybean.sub_cat_name = subCatObj.getString("sub_category");
                                    // Each subcategory carries its parent's category_id and the
                                    // main category id, so a child entry can be passed on by
                                    // itself.
                                    subCategorybean.cat_id = innerobj.getString("category_id");
                                    subCategorybean.main_cat_id = mainCategoryBean.getId();
                                    subCategoryArrayList.add(subCategorybean);
                                }
                                categoryBean.subCategories = subCategoryArrayList;
                            }
                            categoryBeanArrayList.add(categoryBean);
                        }
                        // A new adapter is created over the refilled list each time.
                        categoriesAdapter = new CategoryAdapter(MainCategoryDetailsActivity.this, categoryBeanArrayList);
                        category_expandable_listview.setAdapter(categoriesAdapter);
                    }

                    //set image in option -bg_image
                    Glide.with(MainCategoryDetailsActivity.this).load(jsonObj.getString("bg_image")).into(main_cat_background);
                    // The background image is loaded from bg_image before this, even when the
                    // reply has no categories.
                    JSONArray pointsArray = jsonObj.getJSONArray("point");
                    pointsString = "";
                    i = 0;
                    for (i = 0; i < pointsArray.length(); i++) {
                        // Each point becomes the character 0x25CF, a space, its text and a blank
                        // line; for example, points "A" and "B" give that character, " A\n\n",
                        // then that character again, " B\n\n".
                        pointsString += (char) 0x25CF + " " + pointsArray.getJSONObject(i).getString("point") + "\n\n";
                    }
                    main_category_desc.setText(pointsString);
                } else {
                    // Any non-zero statuscode shows only the no-data layout, and the list keeps
                    // whatever it had.
                    no_data_found_lay.setVisibility(View.VISIBLE);
                    data_found_lay.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainCategoryDetailsActivity.this, "Error fetching categories", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
