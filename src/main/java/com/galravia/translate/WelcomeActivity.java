/*
 * Splash screen that shows the welcome layout and, one second later, opens SunMainActivity through
 * a delayed handler message and closes itself.
 */
package com.galravia.translate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.ScreenUtil;

public class WelcomeActivity extends BaseActivity {

    private Handler handler;

    private void startMainActivity() {
        Intent intent = new Intent(WelcomeActivity.this, SunMainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //透明状态栏
        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(this);

        AppCompatImageView logoImeage = findViewById(R.id.logo_image);
        // Bound to the main looper, so the message is handled on the UI thread, where
        // startActivity is called.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    startMainActivity();
                }
            }
        };

        // Message 1 after 1000 ms is the only trigger for leaving the splash.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDestroy() {
        // Leaving the splash before the second is up opens no main screen.
        handler.removeMessages(1);
        super.onDestroy();
    }
}
