/*
 * Shows the signed-in user's cart, keeps its grand total current while rows are edited or removed,
 * and sends quantity changes before moving on to address selection. On start, GetCartItems posts
 * the stored user id and fills cartItemList, the list given to the adapter. The adapter calls back
 * into updateTotalAmount and deleteCartItem. DeleteCartItem and UpdateCartItems then talk to the
 * server in the background. All three tasks share one progress dialog and write the server's cart
 * count to the "cartitems" preference. The loop fields i, cartItemBean and services_subtotal are
 * reused by every method that walks a list.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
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
 * Each network task is an inner class, so it reads and writes this activity's fields directly from
 * its onPreExecute and onPostExecute callbacks.
 */
public class CartActivity extends AppCompatActivity{

    ActionBar toolbar;
    RecyclerView cart_services_recyclerview;
    MonserattTextViewRegular proceed_with_selected_cart_services;
    MonserattTextview grandtotal;
    CartServicesAdapter adapter;
    /**
     * The adapter is built with this instance, so every in-place change (clear, add, set, remove)
     * must be followed by notifyDataSetChanged or a total recomputation to keep the screen
     * consistent.
     */
    ArrayList<ServerCartItemsBean> cartItemList = new ArrayList<>();
    /**
     * Replaced on each proceed tap by whatever the adapter reports as changed. The same list is
     * later sent as an extra to the addresses screen.
     */
    ArrayList<ServerCartItemsBean> changedCartItemList = new ArrayList<>();
    ServerCartItemsBean cartItemBean;
    LinearLayoutManager linearLayoutManager;
    LinearLayout no_data_found_lay;
    RelativeLayout data_found_lay;
    /**
     * Shared counter reused by the total loops, the JSON parse loop and the query builder. It only
     * gives correct results because each of those loops resets it and runs to completion on the
     * main thread.
     */
    int i=0;
    /**
     * Sum of price times quantity over items whose price description is empty. It is rebuilt from
     * zero by each loop rather than adjusted incrementally.
     */
    Float services_subtotal = 0f;
    /**
     * Each task shows this dialog only if it is not already showing and dismisses it when it
     * finishes, so overlapping tasks share a single dialog.
     */
    private ProgressDialog prgDialog;
    SharedPreferences ehSharedPreferences;
    SharedPreferences.Editor editor;
    Intent addressintent;
    /**
     * Query-string suffixes built on proceed. Both are reset to empty before every rebuild so
     * earlier taps do not accumulate.
     */
    String quantityString = "",cartString = "";
    AlertDialog alertDialog;
    LayoutInflater dialoginflater;
    Button dismiss_internet_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        cart_services_recyclerview = (RecyclerView)findViewById(R.id.cart_services_recyclerview);
        proceed_with_selected_cart_services = (MonserattTextViewRegular)findViewById(R.id.proceed_with_selected_cart_services);
        grandtotal = (MonserattTextview)findViewById(R.id.grandtotal);
        data_found_lay = (RelativeLayout)findViewById(R.id.data_found_lay);
        no_data_found_lay = (LinearLayout)findViewById(R.id.no_data_found_lay);

        prgDialog = new ProgressDialog(this);
        // The "userid" key supplies the customer_id sent when fetching the cart. The "cartitems"
        // key receives the item count returned by the update and delete calls.
        ehSharedPreferences = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);
        editor = ehSharedPreferences.edit();

        dialoginflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The list is still empty here and is filled later by GetCartItems.
        adapter = new CartServicesAdapter(CartActivity.this,CartActivity.this,cartItemList);
        cart_services_recyclerview.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(CartActivity.this, LinearLayoutManager.VERTICAL, false);
        cart_services_recyclerview.setLayoutManager(linearLayoutManager);

        proceed_with_selected_cart_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check for network
                if (!EHFunctions.isNetworkAvailable(CartActivity.this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CartActivity.this);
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

                    // The adapter's result replaces the field, so the request below covers only
                    // rows the adapter reports as changed.
                    changedCartItemList.clear();
                    changedCartItemList = adapter.returnChangedCartItems();
                    i = 0; quantityString = ""; cartString = "";
                    // All ids are appended first and all quantities after, in the same order, so
                    // the nth id matches the nth quantity. For example, cart ids 5 and 9 with
                    // quantities 2 and 1 give
                    // "&cart_id[]=5&cart_id[]=9&quantity[]=2&quantity[]=1".
                    for (i = 0; i < changedCartItemList.size(); i++) {
                        cartItemBean = null;cartItemBean = changedCartItemList.get(i);
                        cartString = cartString + "&cart_id[]=" + cartItemBean.getCart_id();
                        quantityString = quantityString + "&quantity[]=" + cartItemBean.getService_quantity();
                    }

                    // If no row changed, nothing is sent and the user stays on this screen.
                    // Navigation happens only after a successful update.
                    if(cartString.length() > 0)
                        new UpdateCartItems().execute("https://www.app-backend.example/webservices/requestjson.php?case=updatecart" + cartString + quantityString);
                    else
                        System.out.println("len is zero = " + cartString);
                }
            }
        });

        //check for network
        if (!EHFunctions.isNetworkAvailable(CartActivity.this)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CartActivity.this);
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
        } else
            new GetCartItems().execute("https://www.app-backend.example/webservices/requestjson.php?case=all_cart");
    }

    /**
     * Called with an adapter position, which must be a valid index into cartItemList or remove
     * throws. The row and total update immediately before the server responds. A server failure
     * only produces a toast; the row is not restored.
     */
    void deleteCartItem(int position, ServerCartItemsBean serverCartItemsBean){
        cartItemList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotal();
        new DeleteCartItem(serverCartItemsBean).execute("https://www.app-backend.example/webservices/requestjson.php?case=deletecartservice");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Stores the edited bean at its position, then recomputes the whole total instead of adjusting
     * it by the difference.
     */
    void updateTotalAmount(int position, ServerCartItemsBean serverCartItemsBean){
        cartItemList.set(position,serverCartItemsBean);

        System.out.println("price = " + serverCartItemsBean.getService_price());
        System.out.println("quantity = "+serverCartItemsBean.getService_quantity());

        i = 0; services_subtotal = 0f;
        for (i = 0; i < cartItemList.size(); i++) {
            cartItemBean = null;cartItemBean = cartItemList.get(i);
            // Rows with a non-empty price description, or with an empty price, add nothing. For
            // example, price "100" with quantity "2" plus price "50" with quantity "1" gives
            // 250.0. Non-numeric values throw NumberFormatException.
            if(cartItemBean.getService_price_desc().length() <= 0 && cartItemBean.getService_price().length() > 0)
                services_subtotal = services_subtotal + Float.parseFloat(cartItemBean.getService_price()) * Integer.parseInt(cartItemBean.getService_quantity());
        }
        // Float concatenation keeps the decimal, so the text reads the currency sign followed by
        // "250.0".
        grandtotal.setText("\u20B9 "+services_subtotal);
    }

    /**
     * Uses the same summing rule as updateTotalAmount without replacing any row. After the last
     * row is deleted it shows 0.0.
     */
    void updateTotal(){
        i = 0; services_subtotal = 0f;
        for (i = 0; i < cartItemList.size(); i++) {
            cartItemBean = null;cartItemBean = cartItemList.get(i);
            if(cartItemBean.getService_price_desc().length() <= 0 && cartItemBean.getService_price().length() > 0)
                services_subtotal = services_subtotal + Float.parseFloat(cartItemBean.getService_price()) * Integer.parseInt(cartItemBean.getService_quantity());
        }
        grandtotal.setText("\u20B9 "+services_subtotal);
    }

    /**
     * Fetches the cart for the stored user id and rebuilds cartItemList from the "all_cart" array
     * of the response.
     */
    class GetCartItems extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing())
                prgDialog.show();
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
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            // The returned body comes from a POST carrying a form-encoded customer_id. A protocol
            // or I/O failure returns null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("customer_id",ehSharedPreferences.getString("userid", "")));
                System.out.println("customer_id = "+ehSharedPreferences.getString("userid", ""));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            // onPostExecute runs on the main thread. A null or non-JSON response makes the
            // JSONObject constructor throw, which the catch below turns into an "Error fetching
            // cart" toast.
            if (prgDialog.isShowing())
                prgDialog.dismiss();
            System.out.println("response = "+jsonString);

            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // A statuscode of 0 shows the list layout. Any other value swaps in the empty-cart
                // layout.
                if (jsonObj.getInt("statuscode") == 0) {
                    data_found_lay.setVisibility(View.VISIBLE);
                    no_data_found_lay.setVisibility(View.GONE);

                    // An empty "all_cart" array leaves the current list and total untouched while
                    // the list layout stays visible.
                    if (jsonObj.getJSONArray("all_cart").length() > 0) {
                        cartItemList.clear();
                        i = 0;
                        JSONArray allcartArray = jsonObj.getJSONArray("all_cart");
                        services_subtotal = 0f;
                        // Any missing key makes getString throw, which aborts the whole parse.
                        // Rows already added stay in the list, but the adapter is not notified.
                        for (i = 0; i < allcartArray.length(); i++) {
                            JSONObject innerobj = allcartArray.getJSONObject(i);

                            cartItemBean = null;
                            cartItemBean = new ServerCartItemsBean();
                            cartItemBean.setCart_id(innerobj.getString("cart_id"));
                            cartItemBean.setService_id(innerobj.getString("service_id"));
                            cartItemBean.setService_name(innerobj.getString("service_name"));
                            cartItemBean.setService_price(innerobj.getString("price"));
                            cartItemBean.setService_price_desc(innerobj.getString("p_string"));
                            cartItemBean.setService_quantity(innerobj.getString("quantity"));
                            cartItemBean.setService_desc(innerobj.getString("description"));
                            cartItemList.add(cartItemBean);

                            // The total is accumulated while parsing, with the same inclusion rule
                            // as updateTotal, so it matches later recomputations.
                            if (innerobj.getString("p_string").length() <= 0 && innerobj.getString("price").length() > 0)
                                services_subtotal = services_subtotal + Float.parseFloat(innerobj.getString("price")) * Integer.parseInt(innerobj.getString("quantity"));
                        }

                        // Notifies only after the loop finishes, so the adapter sees the complete
                        // new list at once.
                        adapter.notifyDataSetChanged();
                        grandtotal.setText("\u20B9 "+services_subtotal);
                    }
                } else {
                    data_found_lay.setVisibility(View.GONE);
                    no_data_found_lay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) { e.printStackTrace(); Toast.makeText(CartActivity.this,"Error fetching cart",Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Sends the changed ids and quantities as a GET query string and returns the raw body.
     */
    class UpdateCartItems extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing())
                prgDialog.show();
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
            } catch (IOException e) {
            }

            return strBuff.toString();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            if (prgDialog.isShowing())
                prgDialog.dismiss();
            System.out.println("response = "+jsonString);

            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // On success the server's count, when present, is written synchronously with
                // commit before the next screen opens. This activity is not finished, so back
                // returns to the cart.
                if (jsonObj.getInt("statuscode") == 0) {
                    if(jsonObj.has("quantity")){
                        editor.putString("cartitems", jsonObj.getString("quantity"));
                        editor.commit();
                    }
                    addressintent = new Intent(CartActivity.this,AddressesActivity.class);
                    // putParcelableArrayListExtra requires ServerCartItemsBean to implement
                    // Parcelable. Only the changed rows are passed on, not the full cart.
                    addressintent.putParcelableArrayListExtra("cartItemList",changedCartItemList);
                    startActivity(addressintent);
                } else
                    Toast.makeText(CartActivity.this,"Error updating cart",Toast.LENGTH_LONG).show();
            } catch (Exception e) { e.printStackTrace(); Toast.makeText(CartActivity.this,"Error updating cart",Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Carries the removed row's bean because by the time this task runs, the row is already gone
     * from cartItemList.
     */
    class DeleteCartItem extends AsyncTask<String, Void, String> {
        ServerCartItemsBean serverCartItemsBean;

        public DeleteCartItem(ServerCartItemsBean serverCartItemsBean){
            this.serverCartItemsBean = serverCartItemsBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing())
                prgDialog.show();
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
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            // The returned body comes from a POST whose form field cart_id identifies the row to
            // delete. Failures return null, which leads to the "Error deleting" toast.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cart_id",serverCartItemsBean.getCart_id()));
                System.out.println("cart_id = " + serverCartItemsBean.getCart_id());
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            if (prgDialog.isShowing())
                prgDialog.dismiss();
            System.out.println("response = "+jsonString);

            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // The deleted row has already left the screen. This step only confirms the
                // deletion and stores the server's updated item count when one is returned.
                if (jsonObj.getInt("statuscode") == 0) {
                    Toast.makeText(CartActivity.this,"Removed from cart",Toast.LENGTH_LONG).show();
                    if(jsonObj.has("quantity")){
                        editor.putString("cartitems", jsonObj.getString("quantity"));
                        editor.commit();
                    }
                } else
                    Toast.makeText(CartActivity.this,"Error deleting",Toast.LENGTH_LONG).show();
            } catch (Exception e) { e.printStackTrace(); Toast.makeText(CartActivity.this,"Error deleting",Toast.LENGTH_LONG).show(); }
        }
    }
}
