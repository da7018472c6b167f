/*
 * Search screen with a back button and a text field that gets focus on open. The title's color
 * switches between two colors depending on whether the field holds any text. Nothing else reacts
 * to the input here.
 */
package com.galravia.translate;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class SearchActivity extends BaseActivity {

    public EditText searchInput;

    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        titleText = (TextView) findViewById(R.id.title_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.inputSearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s, which holds the same text at this point.
                // Clearing the input restores the history_back color.
                if (searchInput.getText().length() != 0) {
                    titleText.setTextColor(getResources().getColor(R.color.face_icon));
                } else {
                    titleText.setTextColor(getResources().getColor(R.color.history_back));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus is requested after the watcher is attached, so the field is ready for typing when
        // the screen opens.
        searchInput.requestFocus();
    }
}
