/*
 * Hosts TranslateFragment in R.id.trans_container. startTransActivity opens the screen from any
 * context, and permission results that reach the activity are passed on to the fragment.
 */
package com.galravia.translate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ScreenUtil;
import unnamed.TranslateFragment;

/**
 * The text-translation screen: it hosts TranslateFragment.
 */
public class TransActivity extends BaseActivity {

    /**
     * Kept so that permission results can be forwarded; it is set in onCreate.
     */
    public TranslateFragment translateFragment;

    /**
     * Also called from an overlay, whose context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * set.
     */
    public static void startTransActivity(Context context) {
        Intent intent = new Intent(context, TransActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans);
        // The fragment pads its top by the status bar's height, so the bar is transparent.
        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(this);
        translateFragment = new TranslateFragment();
        // replace is used, so after a recreation the restored fragment is swapped for this new
        // instance and the field points at the fragment that is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.trans_container, translateFragment).commit();
    }

    /**
     * The fragment asks for its permissions through this activity, so the results are passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result that arrives while the fragment is detached is not forwarded; the activity's
        // own handling still runs below.
        if (translateFragment.isAdded()) {
            translateFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
