/*
 * Lets the user search the service catalogue by name and open a matching main category or
 * sub-category screen. On create, a background task posts the stored city id to the catalogue
 * endpoint. On the UI thread, the reply is parsed into a tree of main category, category,
 * sub-category and service, held in a single SearchBean. Each text change in the search box runs
 * displaySearchResult, which rebuilds filteredSearchDataBeanArrayList from that tree; the adapter
 * reads that same list object, so the list view updates after notifyDataSetChanged. Tapping a row
 * uses its navigation type and stored positions to choose and fill the next screen.
 */
package com.taldenor.android.easyhouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldenor.android.easyhouse.Beans.CategoryBean;
import com.taldenor.android.easyhouse.Beans.FilteredSearchDataBean;
import com.taldenor.android.easyhouse.Beans.MainCategoryBean;
import com.taldenor.android.easyhouse.Beans.SearchBean;
import com.taldenor.android.easyhouse.Beans.ServiceBean;
import com.taldenor.android.easyhouse.Beans.SubCategorybean;
import com.taldenor.android.easyhouse.util.MonteserattEditText;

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

public class SearchActivity extends AppCompatActivity {

    ActionBar toolbar;
    private ProgressDialog prgDialog;
    SearchBean searchBean;
    /**
     * Holds at most one SearchBean: each successful load clears it and adds a single entry, and
     * the filter only reads index 0.
     */
    ArrayList<SearchBean> searchBeanArrayList=new ArrayList<SearchBean>();
    ListView searchlistview;
    Gson gson;
    JsonElement element;
    JsonArray jsonarray;
    CategoryBean categoryBean;
    MainCategoryBean mainCategoryBean;
    ServiceBean serviceBean;
    SubCategorybean subCategorybean;
    MonteserattEditText entered_search_string;
    ImageButton clear_search_text;
    /**
     * Current search hits. The adapter is given this same list object, so it must be changed in
     * place (clear/add) and never reassigned, or the list view stops seeing updates.
     */
    ArrayList<FilteredSearchDataBean> filteredSearchDataBeanArrayList=new ArrayList<FilteredSearchDataBean>();
    SearchAdapter adapter;
    SharedPreferences ehSharedPrefrence;
    /**
     * Loop counters shared by the JSON parser and the filter. Both run on the UI thread, in
     * onPostExecute and a text-change callback, so their uses never overlap.
     */
    int mainIndex = 0;
    int categoryIndex = 0;
    int subCategoryIndex = 0;
    int serviceIndex = 0;
    /**
     * Tree built by the last successful load. The SearchBean holds a reference to this list rather
     * than its own list, so clearing it on a reload also empties what the filter reads until the
     * rebuild finishes.
     */
    ArrayList<MainCategoryBean> mainCategoryBeanArrayList = new ArrayList<>();
    String search_keyword="",lowercase_search_keyword="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);
        prgDialog=new ProgressDialog(this);
        searchlistview=(ListView)findViewById(R.id.searchlistview);
        ehSharedPrefrence=this.getSharedPreferences("eh_shared_preference",MODE_PRIVATE);
        entered_search_string=(MonteserattEditText)findViewById(R.id.entered_search_string);
        clear_search_text=(ImageButton)findViewById(R.id.clear_search_text);

        // The adapter keeps a reference to filteredSearchDataBeanArrayList, so the rows shown are
        // whatever that list holds when notifyDataSetChanged is called.
        adapter=new SearchAdapter(this,filteredSearchDataBeanArrayList);
        searchlistview.setAdapter(adapter);
        // The catalogue is loaded once per activity creation; the tree only exists after
        // onPostExecute, and until then the filter does nothing.
        new GetSearchList().execute("https://www.service-host.example/easy_house/webservices/requestjson.php?case=allservices");
        clear_search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged with empty text, which empties the
                // result list.
                entered_search_string.getText().clear();
            }
        });
        searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows typed "cat" come from both main category hits and category hits, and each
                // opens the main category details screen with the whole main category bean.
                if (filteredSearchDataBeanArrayList.get(position).getNavigationtype().compareToIgnoreCase("cat") == 0) {
                    System.out.println("cat = "+filteredSearchDataBeanArrayList.get(position).getMainCategoryBean().getName());
                    Intent intent = new Intent(SearchActivity.this, MainCategoryDetailsActivity.class);
                    intent.putExtra("maincategorylist", filteredSearchDataBeanArrayList.get(position).getMainCategoryBean());
                    startActivity(intent);
                }
                else if (filteredSearchDataBeanArrayList.get(position).getNavigationtype().compareToIgnoreCase("subcat") == 0) {
                    // Positions were saved as strings of the filter's loop indexes. They index the
                    // same pruned lists this main category bean holds: for example, catpos "1" and
                    // subcatpos "0" select the first kept sub-category of the second kept
                    // category.
                    int catpos=Integer.parseInt(filteredSearchDataBeanArrayList.get(position).getCatpos());
                    int subcatpos=Integer.parseInt(filteredSearchDataBeanArrayList.get(position).getSubcatpos());
                    System.out.println("subcat = "+filteredSearchDataBeanArrayList.get(position).getMainCategoryBean().categoryBeanArrayList.get(catpos).subCategories.get(subcatpos).sub_cat_name);
                    Intent intent = new Intent(SearchActivity.this, ServicesListActivity.class);
                    // The sub-category bean passed on carries its own service list, which was
                    // filled during parsing.
                    intent.putExtra("subcategorydata", filteredSearchDataBeanArrayList.get(position).getMainCategoryBean().categoryBeanArrayList.get(catpos).subCategories.get(subcatpos));
                    startActivity(intent);
                }
            }
        });
        entered_search_string.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the box's current text rather than s. Any non-empty text reruns the whole
                // filter, and empty text clears the results without running it.
                if(entered_search_string.getText().toString().length()>0){
                    search_keyword="";
                    search_keyword=entered_search_string.getText().toString();
                    displaySearchResult();
                } else {
                    filteredSearchDataBeanArrayList.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    class GetSearchList extends  AsyncTask<String ,Void,String >
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait ...");
            prgDialog.setCancelable(false);
            // The check avoids calling show on a dialog that is already visible.
            if(!prgDialog.isShowing())
                prgDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            StringBuffer strBuff=new StringBuffer();
            try {
                URL url=new URL(f_url[0]);
                BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                while ((str=in.readLine())!=null)
                {
                    strBuff.append(str);
                }
                in.close();
            }
            catch (MalformedURLException e)
            {

            }
            catch (IOException e)
            {

            }
            HttpClient httpclient = new DefaultHttpClient();
            // Posts to the same URL with a form-encoded city_id taken from the "usercity"
            // preference, which is an empty string when unset. The response body is returned as
            // text, or null after a protocol or I/O error.
            HttpPost httppost = new HttpPost(f_url[0]);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("city_id", ehSharedPrefrence.getString("usercity", "")));
                System.out.println("city_id = "+ehSharedPrefrence.getString("usercity", ""));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            }
            catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed before parsing, so it closes whether the parse succeeds or
            // fails.
            if(prgDialog.isShowing()){
                prgDialog.dismiss();
            }
            System.out.println("response = "+response);
            try {
                JSONObject jsonObj=new JSONObject(response);
                // Statuscode 0 carries data and 1 shows an error toast. Any other value leaves the
                // loaded data as it was and shows nothing.
                if(jsonObj.getInt("statuscode")==0){
                    JSONObject innerobj=null;
                    mainIndex = 0;
                    JSONArray allservices=jsonObj.getJSONArray("allservices");
                    // Both lists are cleared before the rebuild so that a reload replaces the tree
                    // rather than adding to it.
                    mainCategoryBeanArrayList.clear();
                    searchBeanArrayList.clear();
                    for (mainIndex = 0; mainIndex < allservices.length(); mainIndex++) {
                        innerobj=allservices.getJSONObject(mainIndex);
                        //Add data to Category Bean
                        ArrayList<CategoryBean> categoryBeanArrayList = new ArrayList<>();
                        // getJSONArray throws if the "category" key is missing; that exception
                        // ends the whole parse in the catch-all below.
                        if (innerobj.getJSONArray("category").length() > 0) {
                            JSONArray categoryArray = innerobj.getJSONArray("category");
                            JSONObject catObj = null;
                            categoryIndex = 0;
                            for (categoryIndex = 0; categoryIndex < categoryArray.length(); categoryIndex++) {
                                catObj = categoryArray.getJSONObject(categoryIndex);
                                ArrayList<SubCategorybean> subCategorybeanArrayList = new ArrayList<>();
                                if (catObj.getJSONArray("sub_category").length() > 0) {
                                    JSONArray subCategoryArray = catObj.getJSONArray("sub_category");
                                    subCategoryIndex = 0;
                                    for (subCategoryIndex = 0; subCategoryIndex < subCategoryArray.length(); subCategoryIndex++) {
                                        JSONObject subCatObj = subCategoryArray.getJSONObject(subCategoryIndex);
                                        SubCategorybean subCategorybean = new SubCategorybean();
                                        subCategorybean.sub_cat_id = subCatObj.getString("sub_id");
                                        subCategorybean.sub_cat_name = subCatObj.getString("sub_category");
                                        // Each sub-category and service copies its parents' ids,
                                        // so it can be used without walking back up the tree.
                                        subCategorybean.main_cat_id = innerobj.getString("main_id");
                                        subCategorybean.cat_id = catObj.getString("category_id");
                                        ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                                        if (subCatObj.getJSONArray("service").length() > 0) {
                                            JSONArray serviceArray = subCatObj.getJSONArray("service");
                                            serviceIndex = 0;
                                            serviceBeanArrayList.clear();
                                            for (serviceIndex = 0; serviceIndex < serviceArray.length(); serviceIndex++) {
                                                JSONObject servObj = serviceArray.getJSONObject(serviceIndex);
                                                ServiceBean serviceBean = new ServiceBean();
                                                serviceBean.setId(servObj.getString("service_id"));
                                                serviceBean.setName(servObj.getString("service_name"));
                                                serviceBean.setMain_cat_id(innerobj.getString("main_id"));
                                                serviceBean.setCategory_id(catObj.getString("category_id"));
                                                serviceBean.setSubcat_id(subCatObj.getString("sub_id"));
                                                serviceBeanArrayList.add(serviceBean);
                                            }
                                        }
                                        // A sub-category is kept only if it has at least one
                                        // service. In the same way, a category is kept only if at
                                        // least one sub-category was kept (251), and a main
                                        // category only if at least one category was kept (262).
                                        // Example: if a main category's first category has only
                                        // service-less sub-categories, that category is dropped
                                        // and the second one becomes index 0.
                                        if (serviceBeanArrayList.size() > 0) {
                                            subCategorybean.serviceBeanArrayList = serviceBeanArrayList;
                                            subCategorybeanArrayList.add(subCategorybean);
                                        }
                                    }
                                    if (subCategorybeanArrayList.size() > 0) {
                                        CategoryBean categoryBean = new CategoryBean();
                                        categoryBean.cat_id = catObj.getString("category_id");
                                        categoryBean.cat_name = catObj.getString("category_name");
                                        categoryBean.main_cat_id = innerobj.getString("main_id");
                                        categoryBean.subCategories = subCategorybeanArrayList;
                                        categoryBeanArrayList.add(categoryBean);
                                    }
                                }
                            }
                        }
                        if (categoryBeanArrayList.size() > 0) {
                            MainCategoryBean mainCategoryBean = new MainCategoryBean();
                            mainCategoryBean.setId(innerobj.getString("main_id"));
                            mainCategoryBean.setName(innerobj.getString("main_category"));
                            mainCategoryBean.categoryBeanArrayList = categoryBeanArrayList;
                            mainCategoryBeanArrayList.add(mainCategoryBean);
                        }
                    }
                    //construct data bean for search data
                    SearchBean searchBean=new SearchBean();
                    searchBean.main_cat_list=mainCategoryBeanArrayList;
                    searchBeanArrayList.add(searchBean);

                }else if(jsonObj.getInt("statuscode")==1){
                    Toast.makeText(SearchActivity.this,"Error fetching list",Toast.LENGTH_LONG).show();
                }
            }catch (Exception ex){
                // Any JSON failure, such as a missing key or an unparseable response, lands here
                // and shows the same toast as statuscode 1.
                ex.printStackTrace();
                Toast.makeText(SearchActivity.this, "Error fetching list", Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Case-insensitive substring match over main category names, category names and sub-category
     * names, in tree order. One main category can give several rows: with keyword "clean", a main
     * category "Cleaning" that has a category "Home Cleaning" yields "Cleaning" and then "Home
     * Cleaning in Cleaning".
     */
    void displaySearchResult() {
        // the list is empty until the service data has been loaded
        if (search_keyword.length() > 0 && !searchBeanArrayList.isEmpty()) {
            System.out.println("search_keyword = " + search_keyword);
            lowercase_search_keyword = "";
            lowercase_search_keyword=search_keyword.toLowerCase();
            mainIndex = 0;
            filteredSearchDataBeanArrayList.clear();
            for (mainIndex = 0; mainIndex < searchBeanArrayList.get(0).main_cat_list.size(); mainIndex++) {
                MainCategoryBean mainCategoryBean = searchBeanArrayList.get(0).main_cat_list.get(mainIndex);
                // The keyword was lowercased once above, and each name is lowercased here, so case
                // never affects a match.
                if(mainCategoryBean.getName().toLowerCase().contains(lowercase_search_keyword)){
                    FilteredSearchDataBean filteredSearchDataBean=new FilteredSearchDataBean();
                    filteredSearchDataBean.setMainCategoryBean(mainCategoryBean);
                    filteredSearchDataBean.setResultString(mainCategoryBean.getName());
                    filteredSearchDataBean.setNavigationtype("cat");
                    filteredSearchDataBeanArrayList.add(filteredSearchDataBean);
                }
                categoryIndex = 0;
                for(categoryIndex=0;categoryIndex<mainCategoryBean.categoryBeanArrayList.size();categoryIndex++){
                    CategoryBean categoryBean=mainCategoryBean.categoryBeanArrayList.get(categoryIndex);
                    if(categoryBean.cat_name.toLowerCase().contains(lowercase_search_keyword)){
                        FilteredSearchDataBean filteredSearchDataBean=new FilteredSearchDataBean();
                        filteredSearchDataBean.setMainCategoryBean(mainCategoryBean);
                        // Category hits show "category in main category" but are typed "cat" and
                        // keep only the main category bean, so tapping one opens the main category
                        // screen.
                        filteredSearchDataBean.setResultString(categoryBean.cat_name+" in "+mainCategoryBean.getName());
                        filteredSearchDataBean.setNavigationtype("cat");
                        filteredSearchDataBeanArrayList.add(filteredSearchDataBean);
                    }
                    subCategoryIndex=0;
                    for(subCategoryIndex=0;subCategoryIndex<categoryBean.subCategories.size();subCategoryIndex++){
                        SubCategorybean subCategorybean=categoryBean.subCategories.get(subCategoryIndex);
                        if(subCategorybean.sub_cat_name.toLowerCase().contains(lowercase_search_keyword)){
                            FilteredSearchDataBean filteredSearchDataBean=new FilteredSearchDataBean();
                            filteredSearchDataBean.setMainCategoryBean(mainCategoryBean);
                            filteredSearchDataBean.setResultString(subCategorybean.sub_cat_name+" in "+categoryBean.cat_name);
                            filteredSearchDataBean.setNavigationtype("subcat");
                            // The indexes are stored as strings and parsed back in the click
                            // handler to find this sub-category again.
                            filteredSearchDataBean.setCatpos(""+categoryIndex);
                            filteredSearchDataBean.setSubcatpos(""+subCategoryIndex);
                            filteredSearchDataBeanArrayList.add(filteredSearchDataBean);
                        }
                    }
                }
            }
            // A single notify call after the full rebuild redraws the list once per keystroke.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean ret=false;
        switch (id){
            // The action bar's up button closes this screen.
            case android.R.id.home:
                finish();
                ret=true;
                break;
            default:
                ret= super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
