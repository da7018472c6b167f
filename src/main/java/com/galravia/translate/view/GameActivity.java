/*
 * Shows the activity_game layout, whose back control only finishes the activity and returns to
 * whichever screen opened it.
 */
package com.galravia.translate.view;

import android.os.Bundle;
import android.view.View;

import com.galravia.translate.BaseActivity;
import com.galravia.translate.R;

/**
 * Settings' game row: a titled screen with a back button.
 */
public class GameActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        findViewById(R.id.game_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
