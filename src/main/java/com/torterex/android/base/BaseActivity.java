package com.torterex.android.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torterex.android.R;
import com.torterex.android.utils.ThemeManager;

/**
 * Base Activity which applies the dark theme when it is enabled
 * <p>
 * To use, extend your Activity from BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that views inflated afterwards use it.
        if (ThemeManager.isDarkTheme()) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
