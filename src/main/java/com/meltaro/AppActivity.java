/*
 * Starts the app by putting the home screen fragment into the window's content view when the
 * activity is first created.
 */
package com.meltaro;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.meltaro.ui.home.HomeFragment;

/**
 * The app's start: shows the home screen.
 */
public class AppActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from saved state, so adding it again would
        // stack a second home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }
}
