/*
 * Shows the signed-in customer's orders and lets a pending order be cancelled. On every resume it
 * checks connectivity: when offline it shows a dismissible dialog, otherwise it runs GetMyOrders,
 * which posts the stored user id and parses the JSON reply into MyOrdersBean objects, each with
 * its own CartServiceBean lines, before installing a new MyOrdersRecyclerAdapter. The adapter
 * calls back into cancelOrder, which runs CancelOrder to post the order id and then either marks
 * the matching beans with status "7" or makes the adapter rebind. Both tasks share one
 * ProgressDialog and the myOrdersArrayList, which the adapter holds by reference, so changes made
 * here to the list show after a rebind.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.Beans.MyOrdersBean;
import com.taldenor.android.easyhouse.util.EHFunctions;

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

public class MyOrdersFragment extends Fragment {

    HomeNavDrawerActivity homeNavDrawerActivity;

    View root = null;
    RecyclerView my_orders_recycler;
    LinearLayoutManager linearLayoutManager;
    /**
     * Loop indexes for the outer order array and the inner service array in
     * GetMyOrders.onPostExecute; each loop resets its index before it starts.
     */
    int i = 0, j = 0;
    /**
     * This one list object is handed to every adapter built here; it is cleared and refilled in
     * place rather than replaced.
     */
    ArrayList<MyOrdersBean> myOrdersArrayList = new ArrayList<MyOrdersBean>();
    /**
     * Stays null until a load returns at least one order, and is replaced by a new adapter on each
     * such load.
     */
    MyOrdersRecyclerAdapter adapter;
    SharedPreferences ehSharedPreferences;
    /**
     * Shared by both tasks; each task checks isShowing before showing it, so overlapping tasks
     * don't show it twice.
     */
    private ProgressDialog prgDialog;
    LayoutInflater dialoginflater;
    Button dismiss_internet_dialog;
    AlertDialog alertDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the change_city
        // item would stay visible.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_my_orders, container, false);
        my_orders_recycler = (RecyclerView) root.findViewById(R.id.my_orders_recycler);
        // Created here rather than in onResume, so it already exists when onResume starts a task.
        prgDialog = new ProgressDialog(getActivity());
        // The preference file that GetMyOrders reads "userid" from.
        ehSharedPreferences = getActivity().getSharedPreferences("eh_shared_preference", Context.MODE_PRIVATE);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        my_orders_recycler.setLayoutManager(linearLayoutManager);
        // Kept for inflating the offline dialog in onResume.
        dialoginflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("My Orders");
        // When offline no request is made, so the list keeps whatever the last successful load put
        // in it.
        if (!EHFunctions.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            View dialogView = dialoginflater.inflate(R.layout.no_internet_dialog, null);
            dialogBuilder.setView(dialogView);
            dismiss_internet_dialog = (Button) dialogView.findViewById(R.id.dismiss_internet_dialog);
            alertDialog = dialogBuilder.create();
            // With cancelable set, the back key also closes the dialog, not just the dismiss
            // button.
            alertDialog.setCancelable(true);
            alertDialog.show();
            dismiss_internet_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            // A new task is built on each resume because an AsyncTask instance can be executed
            // only once.
            new GetMyOrders().execute("https://www.service-host.example/easy_house/webservices/requestjson.php?case=view_order");
        }
    }


    /**
     * Called from the adapter's confirmation dialog with the order id held in the row's bean.
     */
    void cancelOrder(String orderid) {
        new CancelOrder(orderid).execute("https://www.service-host.example/easy_house/webservices/requestjson.php?case=cancelorder");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the change_city menu item while this screen is shown.
        menu.findItem(R.id.change_city).setVisible(false);
    }

    class CancelOrder extends AsyncTask<String, Void, String> {

        String orderid;
        int adapterPosition;

        /**
         * Keeps the order id so both the request and the handling of the reply can use it.
         */
        public CancelOrder(String orderid) {
            this.orderid = orderid;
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
            String str = "";
            try {

                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                while ((str = in.readLine()) != null) {

                    strBuff.append(str);
                }
                in.close();

            } catch (MalformedURLException e) {

            } catch (IOException e) {

            }


            HttpClient httpclient = new DefaultHttpClient();
            // Posts the order id as a form field and returns the response body as a string; a
            // protocol or IO failure falls through to return null.
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("order_id", orderid));
                System.out.println("order_id = " + orderid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // A null result makes the JSON parse in onPostExecute throw, which lands in its catch
            // block and shows the error toast.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (prgDialog.isShowing())
                prgDialog.dismiss();
            System.out.println("response = " + jsonString);
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // Only a statuscode of 0 counts as success; any other value is reported as an
                // error.
                if (jsonObj.getInt("statuscode") == 0) {
                    Toast.makeText(getActivity(), "Cancel request sent", Toast.LENGTH_LONG).show();
                    // Sets status "7" on every bean with this order id, so when the row is bound
                    // again the adapter shows "Cancel Request Sent" instead of the status from the
                    // last load. No notify is needed, because the row was already changed when the
                    // cancellation was confirmed.
                    for (MyOrdersBean bean : myOrdersArrayList) if (bean.orderid.equals(orderid)) bean.status = "7";
                } else {
                    Toast.makeText(getActivity(), "Error cancelling order", Toast.LENGTH_LONG).show();
                    adapter.notifyDataSetChanged(); // the row shows the order's status again
                }
            } catch (Exception e) {
                e.printStackTrace();
                // isAdded is checked because the fragment may have been detached before the reply
                // arrived, and getActivity would then be null.
                if (isAdded()) Toast.makeText(getActivity(), "Error cancelling order", Toast.LENGTH_LONG).show();
                // Rebinding all rows puts back the label and cancel button that the adapter
                // changed before sending the request.
                adapter.notifyDataSetChanged();
            }
        }
    }


    class GetMyOrders extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            if (!prgDialog.isShowing()) prgDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            StringBuffer strBuff = new StringBuffer();
            String str = "";
            try {

                URL url = new URL(f_url[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                while ((str = in.readLine()) != null) {

                    strBuff.append(str);
                }
                in.close();

            } catch (MalformedURLException e) {

            } catch (IOException e) {

            }


            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The customer id comes from the preference file opened in onCreateView.
                nameValuePairs.add(new BasicNameValuePair("customer_id", ehSharedPreferences.getString("userid", "")));
                System.out.println("customer_id = " + ehSharedPreferences.getString("userid", ""));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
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
            if (prgDialog.isShowing()) prgDialog.dismiss();
            System.out.println("response = " + jsonString);
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // A non-zero statuscode changes nothing, so the rows from the previous load stay
                // on screen.
                if (jsonObj.getInt("statuscode") == 0) {
                    // An empty order array only clears the list when an adapter already exists. On
                    // a first load with no orders, no adapter is set at all.
                    if (jsonObj.getJSONArray("view_order").length() > 0) {
                        // The list is cleared in place because the previous adapter, if any, still
                        // holds this same list object.
                        myOrdersArrayList.clear();
                        i = 0;
                        JSONArray orderArray = jsonObj.getJSONArray("view_order");

                        for (i = 0; i < orderArray.length(); i++) {
                            JSONObject innerobj = orderArray.getJSONObject(i);
                            // Orders whose service_detail array is empty are skipped and get no
                            // row. For example, three orders, one of them with no services, give
                            // two rows.
                            if (innerobj.getJSONArray("service_detail").length() > 0) {

                                JSONArray serviceArray = innerobj.getJSONArray("service_detail");
                                j = 0;
                                ArrayList<CartServiceBean> orderSummaryList = new ArrayList<CartServiceBean>();
                                for (j = 0; j < serviceArray.length(); j++) {
                                    CartServiceBean orderSummaryBean = new CartServiceBean();
                                    JSONObject serviceObj = serviceArray.getJSONObject(j);
                                    // A missing key makes getString throw, which jumps to the
                                    // catch block and leaves the list holding only the orders
                                    // parsed so far.
                                    orderSummaryBean.setService_name(serviceObj.getString("service_name"));
                                    orderSummaryBean.setService_desc(serviceObj.getString("description"));
                                    orderSummaryBean.setService_price(serviceObj.getString("service_price"));
                                    orderSummaryBean.setService_price_desc(serviceObj.getString("price_description"));
                                    orderSummaryList.add(orderSummaryBean);
                                }
                                MyOrdersBean myOrdersBean = new MyOrdersBean();
                                myOrdersBean.orderid = innerobj.getString("order_id");
                                myOrdersBean.orderno = innerobj.getString("order_no");
                                myOrdersBean.address = innerobj.getString("address");
                                myOrdersBean.mobile_no = innerobj.getString("mobile_no");
                                myOrdersBean.schedule = innerobj.getString("schedule");
                                myOrdersBean.total_amount = innerobj.getString("total_amount");
                                myOrdersBean.payment_method = innerobj.getString("payment_method");
                                myOrdersBean.orderedServices = orderSummaryList;
                                // The status is kept as the raw string; the adapter picks the
                                // label, colour and buttons by comparing it with "1" to "7".
                                myOrdersBean.status = innerobj.getString("status");
                                myOrdersArrayList.add(myOrdersBean);
                            }
                        }

                        // The fragment itself is passed so that rows can call cancelOrder on it.
                        adapter = new MyOrdersRecyclerAdapter(MyOrdersFragment.this, getActivity(), myOrdersArrayList);
                        my_orders_recycler.setAdapter(adapter);
                    } else if (adapter != null) {
                        myOrdersArrayList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Also reached when the response is null, since the JSON constructor then throws.
                if (isAdded()) Toast.makeText(getActivity(), "Error fetching orders", Toast.LENGTH_LONG).show();
            }
        }
    }
}
