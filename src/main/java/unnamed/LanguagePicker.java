/*
 * Lets the user choose a language from a dialog and stores the choice in ShiciApplication, where
 * other screens read it. show takes which side to set and a listener that is called once the new
 * code and name are stored.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;

/**
 * A dialog listing the app's languages (R.array.language_names, with the codes of
 * R.array.language_codes). The pick becomes the left or the right language of ShiciApplication.
 */
public class LanguagePicker {

    public interface LanguagePickListener {
        void onLanguageChanged();
    }

    public Activity activity;

    public LanguagePicker(Activity activity) {
        this.activity = activity;
    }

    public void show(final boolean left, final LanguagePickListener listener) {
        // Both arrays are read on every show; a tapped index picks the code and the name at the
        // same position, so both arrays must keep one order.
        final String[] codes = activity.getResources().getStringArray(R.array.language_codes);
        final String[] names = activity.getResources().getStringArray(R.array.language_names);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.helper_pick_language)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code and name are written together so that the two stay in step.
                        ShiciApplication app = ShiciApplication.getInstance();
                        if (left) {
                            app.leftLanguageCode = codes[which];
                            app.leftLanguageName = names[which];
                        } else {
                            app.rightLanguageCode = codes[which];
                            app.rightLanguageName = names[which];
                        }
                        // Called after the fields are set, so the listener sees the new choice;
                        // the listener must be non-null.
                        listener.onLanguageChanged();
                    }
                })
                .show();
    }
}
