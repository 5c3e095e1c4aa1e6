/*
 * Shows the services of one sub-category, which arrives as a parcelable in the launching intent.
 * It fetches them from a web service and lays them out in a grid, and it lets a logged-in user add
 * services to a cart held on the server. onCreate binds the views, reads the stored cart count,
 * and either shows a no-internet dialog or starts GetServicesList. The adapter is attached to
 * serviceBeanArrayList before that task's result arrives, so onPostExecute refills the same list
 * and notifies. AddToCart, started by addservicetocart, stores the server's cart quantity in
 * shared preferences and redraws the toolbar badge through setBadgeCount. Both tasks share one
 * ProgressDialog, shown in onPreExecute and dismissed in onPostExecute.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.Beans.ServiceBean;
import com.taldenor.android.easyhouse.Beans.SubCategorybean;
import com.taldenor.android.easyhouse.util.BadgeDrawable;
import com.taldenor.android.easyhouse.util.ColumnsUtility;
import com.taldenor.android.easyhouse.util.EHFunctions;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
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

/**
 * Expects the caller to put a SubCategorybean under the "subcategorydata" extra. The title, both
 * requests and the new-request intent read its fields.
 */
public class ServicesListActivity extends AppCompatActivity {

    ActionBar toolbar;
    Button dismiss_internet_dialog;
    AlertDialog alertDialog;
    LayoutInflater dialoginflater;
    RecyclerView services_recyclerview;
    /**
     * The adapter receives this exact list instance, and GetServicesList clears and refills it in
     * place. Assigning a new list to this field would leave the adapter showing the old one.
     */
    ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<ServiceBean>();
    ServicesRecyclerviewAdapter adapter;

    MonserattTextview read_more_sub_category_details,sub_category_desc, new_request_service,
    read_less_sub_category_details;
    MonserattTextViewRegular proceed_with_selected_services;

    LinearLayout sub_category_desc_lay;
    RelativeLayout data_found_lay;
    LinearLayout no_data_found_lay;

    /**
     * Live layout params of the description block and its text view. The read-more and read-less
     * listeners mutate them and set them back to switch between expanded and collapsed sizes.
     */
    LinearLayout.LayoutParams params;
    ViewGroup.LayoutParams textviewparams;

    Gson gson;
    JsonArray jsonarray;
    JsonElement element;
    /**
     * Holds the "service" array of the latest successful GetServicesList response.
     */
    JSONArray respArray;

    SharedPreferences ehSharedPreferences;
    SharedPreferences.Editor editor;

    private ProgressDialog prgDialog;
    ServiceBean serviceBean;
    GridLayoutManager gridLayoutManager;
    SubCategorybean subCategorybean;
    LayerDrawable icon;

    /**
     * Span count for the grid, worked out once in onCreate from the screen width helper.
     */
    int columnnumber = 0;
    /**
     * i serves as the loop index while GetServicesList parses the service array.
     */
    int i = 0,j = 0;

    ArrayList<CartServiceBean> cartProducts = new ArrayList<CartServiceBean>();

    /**
     * Number drawn on the cart badge. It is parsed from the "cartitems" preference, where an empty
     * string means zero.
     */
    int cartitemcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_list);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        services_recyclerview = (RecyclerView) findViewById(R.id.services_recyclerview);

        sub_category_desc = (MonserattTextview) findViewById(R.id.sub_category_desc);
        new_request_service = (MonserattTextview) findViewById(R.id.new_request_service);
        read_more_sub_category_details = (MonserattTextview) findViewById(R.id.read_more_sub_category_details);
        read_less_sub_category_details = (MonserattTextview) findViewById(R.id.read_less_sub_category_details);
        proceed_with_selected_services = (MonserattTextViewRegular) findViewById(R.id.proceed_with_selected_services);
        data_found_lay = (RelativeLayout) findViewById(R.id.data_found_lay);
        no_data_found_lay = (LinearLayout) findViewById(R.id.no_data_found_lay);
        data_found_lay.setVisibility(View.VISIBLE);
        no_data_found_lay.setVisibility(View.GONE);

        sub_category_desc_lay = (LinearLayout) findViewById(R.id.sub_category_desc_lay);
        read_less_sub_category_details.setVisibility(View.GONE);

        subCategorybean = null;
        // Every later read of subCategorybean dereferences its fields, so launching without this
        // extra fails at the setTitle call below.
        subCategorybean = getIntent().getParcelableExtra("subcategorydata");

        dialoginflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prgDialog = new ProgressDialog(ServicesListActivity.this);
        toolbar.setTitle(subCategorybean.sub_cat_name);
        ehSharedPreferences = getSharedPreferences("eh_shared_preference", Context.MODE_PRIVATE);
        editor = ehSharedPreferences.edit();

        // The count is stored as a string. An empty value gives 0, and a value such as "3" parses
        // to 3. A non-numeric value would make parseInt throw NumberFormatException.
        if (ehSharedPreferences.getString("cartitems","").length() <= 0){
            cartitemcount = 0;
        }
        else{
            cartitemcount = Integer.parseInt(ehSharedPreferences.getString("cartitems",""));
        }

        // When offline, only the dialog is shown and no fetch starts. The grid below is still set
        // up but stays empty until the activity is created again.
        if (!EHFunctions.isNetworkAvailable(ServicesListActivity.this)) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ServicesListActivity.this);
            final View dialogView = dialoginflater
                    .inflate(R.layout.no_internet_dialog, null);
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

        }
        else {
            // Runs asynchronously, and its onPostExecute is posted to the main thread. It
            // therefore runs after onCreate has attached the adapter below, so the refill is
            // always seen by the adapter.
            new GetServicesList().execute("https://www.service-host.example/easy_house/webservices/requestjson.php?case=service");
        }

        adapter= new ServicesRecyclerviewAdapter(ServicesListActivity.this,ServicesListActivity.this,serviceBeanArrayList);
        services_recyclerview.setAdapter(adapter);

        // One column is taken off whenever more than one fits: 3 becomes 2, while 1 stays 1. A
        // value below 1 is passed through unchanged to the GridLayoutManager.
        columnnumber = ColumnsUtility.calculateNoOfColumns(ServicesListActivity.this);

        if (columnnumber > 1){
            columnnumber = columnnumber - 1;
        }
        gridLayoutManager = new GridLayoutManager(ServicesListActivity.this,columnnumber,GridLayoutManager.VERTICAL,false);
        services_recyclerview.setLayoutManager(gridLayoutManager);
        services_recyclerview.setNestedScrollingEnabled(false);
        services_recyclerview.setFocusable(false);

        // These are the view's own params objects rather than copies, so the listeners change them
        // directly and then re-apply them.
        params = (LinearLayout.LayoutParams) sub_category_desc_lay.getLayoutParams();
        textviewparams = sub_category_desc.getLayoutParams();

        read_more_sub_category_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_more_sub_category_details.setVisibility(View.GONE);
                read_less_sub_category_details.setVisibility(View.VISIBLE);
                // Expanded state: both the block and the text grow to wrap their full content.
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                sub_category_desc_lay.setLayoutParams(params);
                textviewparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                textviewparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                sub_category_desc.setLayoutParams(textviewparams);
            }
        });

        read_less_sub_category_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_more_sub_category_details.setVisibility(View.VISIBLE);
                read_less_sub_category_details.setVisibility(View.GONE);
                // Collapsed state: sizes are converted from dp to pixels for the current density.
                // At density 2.0 the block becomes 400 px tall and the text 240 px.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                sub_category_desc_lay.setLayoutParams(params);
                textviewparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                textviewparams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
                sub_category_desc.setLayoutParams(textviewparams);
            }
        });

        proceed_with_selected_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty "userid" preference marks a logged-in user, and only then is the
                // cart opened.
                if (ehSharedPreferences.getString("userid","").length() > 0) {
                    startActivity(new Intent(ServicesListActivity.this, CartActivity.class));
                }
                else {
                    Toast.makeText(ServicesListActivity.this,"Please login to view cart",Toast.LENGTH_SHORT).show();
                }
            }
        });

        new_request_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serIntent = new Intent(ServicesListActivity.this,NewServiceRequestActivity.class);
                // Forwards only the main and category ids of the current sub-category to the
                // new-request screen.
                serIntent.putExtra("main_cat_id",subCategorybean.main_cat_id);
                serIntent.putExtra("cat_id",subCategorybean.cat_id);
                startActivity(serIntent);
            }
        });
    }

    /**
     * Fires one AddToCart task per call. Each task shows the shared progress dialog until its
     * response is handled.
     */
    void addservicetocart(CartServiceBean serviceBean){
        new AddToCart(serviceBean).execute("https://www.service-host.example/easy_house/webservices/requestjson.php?case=add_to_cart");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart case has no login check here; onCreateOptionsMenu hides the cart item when no
        // user id is stored.
        boolean retvalue = true;
        switch (item.getItemId()) {
            case R.id.action_cart:
                startActivity(new Intent(ServicesListActivity.this, CartActivity.class));
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                retvalue = super.onOptionsItemSelected(item);
                break;
        }
        return retvalue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart item's visibility follows the login state, and the city item is always hidden
        // on this screen.
        getMenuInflater().inflate(R.menu.home_nav_drawer, menu);
        if (ehSharedPreferences.getString("userid","").length() > 0){
            MenuItem item = menu.findItem(R.id.action_cart);
            item.setVisible(true);
        }
        else{
            MenuItem item = menu.findItem(R.id.action_cart);
            item.setVisible(false);
        }
        MenuItem itemlocation = menu.findItem(R.id.change_city);
        itemlocation.setVisible(false);
        MenuItem itemCart = menu.findItem(R.id.action_cart);
        // The cast requires the cart icon to be a layer-list drawable. The field stays null until
        // this method runs, which is why onResume checks it.
        icon = (LayerDrawable) itemCart.getIcon();

        // Draws the count read in onCreate, or the one refreshed in onResume, as soon as the menu
        // exists.
        setBadgeCount(ServicesListActivity.this, icon, ""+cartitemcount);
        return true;
    }

    /**
     * Posts one service to the server-side cart of the stored user, then updates the cart badge
     * and its stored count from the reply.
     */
    class AddToCart extends AsyncTask<String, Void, String> {
        CartServiceBean serviceBean;
        public AddToCart(CartServiceBean serviceBean){
            super();
            this.serviceBean = serviceBean;
        }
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
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                while ((str = in.readLine()) != null)
                    strBuff.append(str);
                in.close();
            } catch (MalformedURLException ex) {
            } catch (IOException ex) {
            }

            // Posts the form fields to the same URL and returns the response body as a string. A
            // protocol or I/O error returns null instead, which makes the JSON parse in
            // onPostExecute fail.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            HttpResponse response;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // An empty string is sent when no user id is stored.
                nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid","")));
                System.out.println("customer_id = "+ehSharedPreferences.getString("userid",""));
                nameValuePairs.add(new BasicNameValuePair("service_id", serviceBean.getService_id()));
                System.out.println("service_id = "+serviceBean.getService_id());
                // The quantity is sent exactly as the CartServiceBean holds it.
                nameValuePairs.add(new BasicNameValuePair("quantity", serviceBean.getService_quantity()));
                System.out.println("quantity = "+serviceBean.getService_quantity());
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // The dialog is dismissed before parsing so that a parse failure cannot leave it on
            // screen.
            if (prgDialog.isShowing()){
                prgDialog.dismiss();
            }
            System.out.println("response = "+jsonString);
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // statuscode 0 means success. The optional "quantity" field carries the cart
                // total: "4" is stored as "cartitems" = "4" and the badge shows 4.
                if (jsonObj.getInt("statuscode") == 0){
                    if (jsonObj.has("quantity")){
                        editor.putString("cartitems",jsonObj.getString("quantity"));
                        // commit writes synchronously, so onResume and later screens read the new
                        // count.
                        editor.commit();
                        setBadgeCount(ServicesListActivity.this,icon,jsonObj.getString("quantity"));
                    }
                    Toast.makeText(ServicesListActivity.this,"Added to cart",Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(ServicesListActivity.this,"error adding to cart",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ServicesListActivity.this, "error adding to cart", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the services of the current sub-category, fills the shared list and description, and
     * toggles between the data and no-data layouts.
     */
    class GetServicesList extends AsyncTask<String, Void, String> {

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
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                while ((str = in.readLine()) != null)
                    strBuff.append(str);
                in.close();
            } catch (MalformedURLException ex) {
            } catch (IOException ex) {
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            HttpResponse response;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The three ids come from the intent's SubCategorybean and select which services
                // the server returns.
                nameValuePairs.add(new BasicNameValuePair("main_category_id", subCategorybean.main_cat_id));
                System.out.println("main_category_id = "+subCategorybean.main_cat_id);
                nameValuePairs.add(new BasicNameValuePair("category_id", subCategorybean.cat_id));
                System.out.println("category_id = "+subCategorybean.cat_id);
                nameValuePairs.add(new BasicNameValuePair("sub_category_id", subCategorybean.sub_cat_id));
                System.out.println("sub_category_id = "+subCategorybean.sub_cat_id);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (prgDialog.isShowing()){
                prgDialog.dismiss();
            }
            System.out.println("response = "+jsonString);
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // Any non-zero statuscode switches to the no-data layout. A zero code with an
                // empty service array keeps the data layout but leaves the list and description
                // unchanged.
                if (jsonObj.getInt("statuscode") == 0){

                    data_found_lay.setVisibility(View.VISIBLE);
                    no_data_found_lay.setVisibility(View.GONE);

                    if (jsonObj.getJSONArray("service").length() > 0){
                        // Clearing first keeps a repeated fetch from appending duplicates to the
                        // list.
                        serviceBeanArrayList.clear();
                        i = 0;
                        respArray = null;
                        respArray = jsonObj.getJSONArray("service");

                        for (i = 0; i < respArray.length(); i++){
                            JSONObject innerobj = respArray.getJSONObject(i);
                            serviceBean = null;
                            serviceBean = new ServiceBean();

                            // getString throws for a missing key, which stops the loop at that
                            // entry and jumps to the catch below.
                            serviceBean.setName(innerobj.getString("service_name"));
                            serviceBean.setDesc(innerobj.getString("description"));
                            serviceBean.setPrice(innerobj.getString("price"));
                            serviceBean.setPrice_desc(innerobj.getString("price_description"));
                            serviceBean.setService_terms(innerobj.getString("term_condition"));
                            serviceBean.setId(innerobj.getString("service_id"));
                            // The category ids are copied from the sub-category passed in, not
                            // from the response.
                            serviceBean.setMain_cat_id(subCategorybean.main_cat_id);
                            serviceBean.setCategory_id(subCategorybean.cat_id);
                            serviceBean.setSubcat_id(subCategorybean.sub_cat_id);

                            serviceBeanArrayList.add(serviceBean);
                        }

                        // Notifies once, after the whole list is built, so the grid redraws a
                        // single time.
                        adapter.notifyDataSetChanged();

                        // The sub-category description is read from the top level of the response.
                        // Read-more appears only beyond 200 characters, so text of 250 characters
                        // shows it and text of 150 does not.
                        sub_category_desc.setText(jsonObj.getString("description"));

                        if(sub_category_desc.getText().length() > 200){
                            read_more_sub_category_details.setVisibility(View.VISIBLE);
                        }
                        else{
                            read_more_sub_category_details.setVisibility(View.GONE);
                        }

                    }
                }
                else{
                    data_found_lay.setVisibility(View.GONE);
                    no_data_found_lay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Parse failures, including a null body from a failed request, reach this catch
                // and show the error toast.
                e.printStackTrace();
                Toast.makeText(ServicesListActivity.this, "Error fetching services", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Puts the count into the layer with id ic_badge of the given icon. It reuses the
     * BadgeDrawable already there, or creates one when that layer holds some other drawable.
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
        // mutate gives this icon its own state before the layer is swapped, so other drawables
        // loaded from the same resource are not changed.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from another screen, such as the cart, the stored count may have changed, so
        // the badge is redrawn from the preference. This happens only for a logged-in user.
        if (ehSharedPreferences.getString("userid","").length() > 0) {
            if (icon != null){// icon is only set once the options menu has been created
                if (ehSharedPreferences.getString("cartitems", "").length() <= 0) {
                    cartitemcount = 0;
                } else {
                    cartitemcount = Integer.parseInt(ehSharedPreferences.getString("cartitems", ""));
                }
                setBadgeCount(ServicesListActivity.this, icon, "" + cartitemcount);
            }
        }
    }
}
