/*
 * Shows SettingsFragment in the window's content view under a dark status bar, with no layout of
 * its own.
 */
package com.galravia.translate;

import android.os.Bundle;

import unnamed.ScreenUtil;
import unnamed.SettingsFragment;

/**
 * HomeActivity's settings screen: shows SettingsFragment on its own.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setStatusBarDark(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
