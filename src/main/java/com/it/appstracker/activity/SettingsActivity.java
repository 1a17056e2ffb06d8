package com.it.appstracker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.it.appstracker.R;
import com.it.appstracker.fragment.AboutFrag;
import com.it.appstracker.fragment.SettingsFrag;

/**
 * Hosts SettingsFrag, or AboutFrag when the intent's EXTRA_FRAGMENT says so, in R.id.container.
 */
public class SettingsActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String FRAGMENT_ABOUT = "about";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            boolean about = FRAGMENT_ABOUT.equals(getIntent().getStringExtra(EXTRA_FRAGMENT));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, about ? new AboutFrag() : new SettingsFrag()).commit();
        }
    }

    /**
     * SettingsFrag handles Up itself; over any other screen Up goes back like Back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home
                && !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFrag)) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
