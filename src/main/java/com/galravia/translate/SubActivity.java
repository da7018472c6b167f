/*
 * Screen that shows a purchase timestamp from ShiciApplication under a transparent status bar,
 * with a back button that finishes it.
 */
package com.galravia.translate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ScreenUtil;
import unnamed.StoreHelper;

public class SubActivity extends BaseActivity {
    public AppCompatTextView expiryText;

    @SuppressLint("HandlerLeak")
    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub);

        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(this);

        View iconView = findViewById(R.id.sub_top_image);

        // The top view takes exactly the status bar height, so the content below it is not covered
        // by the transparent bar.
        iconView.getLayoutParams().height = ScreenUtil.getStatusBarHeight(this);


        findViewById(R.id.sub_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubActivity.this.finish();
            }
        });

        expiryText = findViewById(R.id.subperTime);

        // Without a stored purchase, the text keeps whatever the layout gives it. Otherwise it
        // shows the expiry_date string followed by the purchase time, formatted with
        // StoreHelper.DATE_PATTERN.
        if (ShiciApplication.getInstance().purchase != null) {
            long expiry = ShiciApplication.getInstance().purchase.getPurchaseTime();

            String date = StoreHelper.formatDate(expiry, StoreHelper.DATE_PATTERN);

            expiryText.setText(getResources().getString(R.string.expiry_date) + date);
        }
    }


}
