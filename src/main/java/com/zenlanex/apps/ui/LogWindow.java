/*
 * Shows the log screen: it sets the layout, enables the action bar's up arrow and places a
 * LogFragment in the container.
 */
package com.zenlanex.apps.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlanex.apps.BaseActivity;
import com.zenlanex.apps.R;

import java.util.Objects;

public class LogWindow extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_window);
        ActionBar actionBar = getSupportActionBar();
        // Fails fast if the theme gives no action bar, before the up arrow is enabled.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, new LogFragment());
            transaction.commit();
        }
    }
}
