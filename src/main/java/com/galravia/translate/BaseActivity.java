package com.galravia.translate;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.FragmentHelper;

/**
 * Common superclass of the app's AppCompat screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A wrapper over this activity's support fragment manager.
     */
    public FragmentHelper getFragmentHelper() {
        return new FragmentHelper(getSupportFragmentManager());
    }
}
