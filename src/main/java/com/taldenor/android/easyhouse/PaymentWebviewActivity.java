/*
 * Shows the backend's payment page for one order inside a WebView, under an action bar titled
 * "Pay" with an up arrow. onCreate reads the order from the "orderdetails" extra and loads the
 * page. The up arrow closes the screen.
 */
package com.taldenor.android.easyhouse;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenor.android.easyhouse.Beans.MyOrdersBean;
import com.taldenor.android.easyhouse.util.EHConstants;

/**
 * Opens the backend's payment page for the order passed as "orderdetails".
 */
public class PaymentWebviewActivity extends AppCompatActivity {

    ActionBar toolbar;
    WebView payment_webview;
    MyOrdersBean myOrdersBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_webview);

        toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setHomeButtonEnabled(true);
        setTitle("Pay");

        // The launching intent must carry this parcelable; its orderid is the only field used
        // below.
        myOrdersBean = getIntent().getParcelableExtra("orderdetails");

        payment_webview = (WebView) findViewById(R.id.payment_webview);
        // Setting a WebViewClient keeps redirects and link taps inside this WebView instead of
        // handing them to an external browser.
        payment_webview.setWebViewClient(new WebViewClient());
        // The URL is SERVER_URL followed by the request script, with case=payment and the order id
        // as query parameters.
        payment_webview.loadUrl(EHConstants.SERVER_URL + "requestjson.php?case=payment&order_id=" + myOrdersBean.orderid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the up arrow enabled above; finishing returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
