/*
 * Stand-in for ML Kit's model manager for on-device translation, which can't be had here. A
 * "download" only records the language code (in the app's shared preferences), "delete" drops it;
 * getItems lists the recorded codes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galravia.translate.ShiciApplication;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataClient {
    private static final DataClient INSTANCE = new DataClient();
    private static final String KEY = "models";

    private DataClient() {
    }

    public static DataClient getInstance() {
        return INSTANCE;
    }

    /** The downloaded models. */
    public Task<List<LanguageItem>> getItems(Class<LanguageItem> type) {
        List<LanguageItem> items = new ArrayList<>();
        for (String code : models()) {
            items.add(new LanguageItem(code));
        }
        return Tasks.forResult(items);
    }

    /**
     * The returned Task is already complete and never fails, whatever code is given, while the
     * library's download fetches a model and can fail.
     */
    public Task<Void> download(String code) {
        Set<String> models = models();
        models.add(code);
        prefs().edit().putStringSet(KEY, models).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> delete(String code) {
        Set<String> models = models();
        models.remove(code);
        prefs().edit().putStringSet(KEY, models).apply();
        return Tasks.forResult(null);
    }

    boolean has(String code) {
        return models().contains(code);
    }

    private static SharedPreferences prefs() {
        return ShiciApplication.getInstance().getSharedPreferences("offline_models", Context.MODE_PRIVATE);
    }

    private static Set<String> models() {
        return new HashSet<>(prefs().getStringSet(KEY, new HashSet<>()));
    }
}
