/*
 * Hosts the app's main screens in one content frame behind a navigation drawer, with a cart icon
 * and count badge in the action bar. Drawer items either swap fragments into the frame or start
 * other activities. The badge count comes from the "cartitems" string in the
 * "eh_shared_preference" preferences, which OrderSummaryActivity resets to "0" after a placed
 * order. The count is read when the menu is built and again in onResume.
 */
package com.taldenor.android.easyhouse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class HomeNavDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;
    SharedPreferences ehSharedPreference;
    LayerDrawable icon;
    int cartitemcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_nav_drawer);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // This is the same preferences file OrderSummaryActivity reads userid from and writes
        // cartitems to.
        ehSharedPreference = getSharedPreferences("eh_shared_preference", MODE_PRIVATE);

        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Runs only on first creation. After a recreation, the fragment manager restores the
        // fragment that was showing, and adding another would replace it.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_home);
            showFragment(new HomeFragment());
        }
    }

    void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the frame. Nothing goes onto the back stack, so
        // Back leaves the activity instead of returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new HomeFragment());
                break;
            case R.id.nav_my_orders:
                showFragment(new MyOrdersFragment());
                break;
            case R.id.nav_my_profile:
                showFragment(new EditProfileFragment());
                break;
            case R.id.nav_terms:
                startActivity(new Intent(HomeNavDrawerActivity.this, TnCOtherServicesActivity.class));
                break;
        }
        // Runs for every item, including ids not listed above. Returning true marks the item as
        // selected in the drawer.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second Back reaches the default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_nav_drawer, menu);
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        // The cart action shows only when a user id is stored.
        menuItem.setVisible(ehSharedPreference.getString("userid", "").length() > 0);
        if (ehSharedPreference.getString("cartitems", "").length() <= 0) {
            cartitemcount = 0;
        } else {
            cartitemcount = Integer.parseInt(ehSharedPreference.getString("cartitems", ""));
        }
        // Kept so onResume can refresh the badge without rebuilding the menu. It stays null until
        // the menu has been created.
        icon = (LayerDrawable) menuItem.getIcon();
        MainCategoryDetailsActivity.setBadgeCount(this, icon, cartitemcount + "");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance, so the home button opens and closes the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_cart) {
            startActivity(new Intent(HomeNavDrawerActivity.this, CartActivity.class));
            return true;
        }
        // change_city is handled by HomeFragment, which gets the item once this returns false.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the activity returns to the foreground, for example from a
        // stored "3" to "0" after an order. It is skipped before the menu exists or when no user
        // is stored.
        if (ehSharedPreference.getString("userid", "").length() > 0 && icon != null) {
            if (ehSharedPreference.getString("cartitems", "").length() <= 0) {
                cartitemcount = 0;
            } else {
                cartitemcount = Integer.parseInt(ehSharedPreference.getString("cartitems", ""));
            }
            MainCategoryDetailsActivity.setBadgeCount(this, icon, cartitemcount + "");
        }
    }
}
