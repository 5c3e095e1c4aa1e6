/*
 * Activity that only sets its static layout on creation; it holds no state and reacts to no input.
 */
package com.taldenor.android.easyhouse;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TnCOtherServicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tn_cother_services);
    }
}
