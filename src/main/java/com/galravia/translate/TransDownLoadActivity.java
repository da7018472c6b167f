/*
 * Manages offline translation models per language. On create, the list of downloaded models is
 * fetched from DataClient, and every time that list changes, all rows are rebuilt from the
 * parallel codes and names arrays. A row's button deletes or downloads its model, and the end of
 * that task triggers a fresh query, so the displayed state comes from DataClient's answer rather
 * than from the click.
 */
package com.galravia.translate;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.DataClient;
import unnamed.LanguageItem;

/**
 * Lists the app's languages; each row downloads or deletes that language's offline model and
 * marks the downloaded ones.
 */
public class TransDownLoadActivity extends BaseActivity {

    public LinearLayout languageList;
    public String[] codes;
    public String[] names;
    /**
     * Codes of the downloaded models, refilled by loadDownloaded.
     */
    public ArrayList<String> downloaded = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_download);
        findViewById(R.id.download_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        languageList = findViewById(R.id.download_list);
        codes = getResources().getStringArray(R.array.language_codes);
        names = getResources().getStringArray(R.array.language_names);
        // Rows appear only after the first query succeeds; until then the list is empty.
        loadDownloaded();
    }

    /**
     * Asynchronous; the rows are rebuilt when the query succeeds.
     */
    public final void loadDownloaded() {
        DataClient.getInstance().getItems(LanguageItem.class)
                .addOnSuccessListener(items -> {
                    // Cleared before refilling, so a deleted model no longer counts as downloaded.
                    downloaded.clear();
                    for (LanguageItem item : items) {
                        downloaded.add(item.getName());
                    }
                    showLanguages();
                });
    }

    public final void showLanguages() {
        // Rows are rebuilt from scratch, which also re-enables any button that a click disabled.
        languageList.removeAllViews();
        // names is read at the same index as codes, so it needs an entry for every code, in the
        // same order.
        for (int i = 0; i < codes.length; i++) {
            // A model is named by the on-device translator's code, "zh" for "zh-CN": the code the
            // translating screens look up in languageNames.
            final String code = codes[i].equals("zh-CN") ? "zh" : codes[i];
            // For example, the row for "zh-CN" checks for "zh", so a downloaded "zh" model shows
            // the mark and the delete label.
            final boolean isDownloaded = downloaded.contains(code);
            View row = getLayoutInflater().inflate(R.layout.item_trans_download, languageList, false);
            ((TextView) row.findViewById(R.id.download_row_name)).setText(names[i]);
            row.findViewById(R.id.download_row_mark).setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
            final Button button = row.findViewById(R.id.download_row_button);
            button.setText(isDownloaded ? R.string.download_delete : R.string.download_download);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled until the task ends; the rows are then rebuilt from the new state.
                    button.setEnabled(false);
                    if (isDownloaded) {
                        // Completion covers failure too, so a failed task still reloads the list
                        // and the rebuilt row is enabled again.
                        DataClient.getInstance().delete(code).addOnCompleteListener(task -> loadDownloaded());
                    } else {
                        DataClient.getInstance().download(code).addOnCompleteListener(task -> loadDownloaded());
                    }
                }
            });
            languageList.addView(row);
        }
    }
}
