/*
 * Runs a translation screen where the user types text, picks or swaps a source and target language
 * kept in the application singleton, and reads the result in a panel. Pressing the search action
 * translates on the device with a translator built per request when both codes are in
 * languageNames and adsEnabled is set, and otherwise sends an HTTP request. Both paths post either
 * the translation or the trimmed input to a Handler, and that Handler alone fills the result view.
 * Other buttons copy the result, open CameraActivity, or start a camera capture or gallery pick
 * after a runtime permission check, and onActivityResult passes the chosen image URI to
 * ImageActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.galravia.translate.ImageActivity;
import com.galravia.translate.ShiciApplication;
import com.galravia.translate.camera.CameraActivity;
import com.galravia.translate.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class TranslateFragment extends Fragment implements LanguagePicker.LanguagePickListener {
    /**
     * Kept after the first inflation, so onCreateView can hand back the same tree when the
     * fragment's view is created again.
     */
    public View rootView;
    public AppCompatEditText inputEditText;
    public InputMethodManager inputMethodManager;
    public LanguagePicker languagePicker;
    /**
     * Created in onCreateView on the main thread with no Looper given, so messages sent from
     * network or task callbacks are handled on the UI thread.
     */
    public Handler handler;
    public AppCompatTextView resultTextView;
    public AppCompatTextView sourceLangText;
    public AppCompatTextView targetLangText;
    public View clearButton;
    public View resultContainer;
    public ClipboardManager clipboardManager;
    /**
     * Target URI of the current camera capture, set in openCamera and read in onActivityResult to
     * open the image or, after a cancel, delete its entry.
     */
    public Uri cameraImageUri;
    /**
     * From API 29 the capture is written to a new MediaStore row, and below that to a file in the
     * app's external pictures directory.
     */
    public boolean useMediaStore = Build.VERSION.SDK_INT >= 29;

    @Override
    public void onLanguageChanged() {
        // Called back by the picker. Both labels are re-read from the application singleton, not
        // passed in as arguments.
        this.sourceLangText.setText(ShiciApplication.getInstance().leftLanguageName);
        this.targetLangText.setText(ShiciApplication.getInstance().rightLanguageName);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int i, int i2, Intent intent) {
        // -1 is Activity.RESULT_OK. Request code 0 comes from openCamera and 1 from openGallery.
        if (i2 == -1) {
            if (i == 0) {
                if (i2 == -1) {
                    try {
                        Intent intent2 = new Intent(requireActivity(), (Class<?>) ImageActivity.class);
                        // The camera writes to cameraImageUri itself and returns no data, so the
                        // stored URI is forwarded instead.
                        intent2.putExtra("image", this.cameraImageUri);
                        startActivity(intent2);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } else if (i == 1) {
                try {
                    // The gallery returns the picked image as the intent's data URI. A missing URI
                    // opens nothing, and a null intent throws inside the try and is only logged.
                    Uri data = intent.getData();
                    if (data != null) {
                        Intent intent3 = new Intent(requireActivity(), (Class<?>) ImageActivity.class);
                        intent3.putExtra("image", data);
                        startActivity(intent3);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        // A cancelled capture leaves the empty media store entry made for it, which is deleted.
        if (i == 0 && i2 != -1 && this.useMediaStore && this.cameraImageUri != null) {
            requireActivity().getContentResolver().delete(this.cameraImageUri, null, null);
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // On later calls the cached tree is taken off its old parent, because a view can have only
        // one parent, and returned at once without wiring listeners again.
        View view = this.rootView;
        if (view != null) {
            ViewGroup viewGroup2 = (ViewGroup) view.getParent();
            if (viewGroup2 != null) {
                viewGroup2.removeView(this.rootView);
            }
            return this.rootView;
        }
        if (view == null) {
            this.rootView = layoutInflater.inflate(R.layout.translate_fragment, viewGroup, false);
        }
        // Makes the top spacer as tall as the status bar, so the content starts below it.
        this.rootView.findViewById(R.id.top).getLayoutParams().height = ScreenUtil.getStatusBarHeight(requireActivity());
        this.languagePicker = new LanguagePicker(requireActivity());
        new MediaPlayer().release();
        this.rootView.findViewById(R.id.playButton);
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        this.clipboardManager = (ClipboardManager) requireActivity().getSystemService("clipboard");
        this.resultTextView = (AppCompatTextView) this.rootView.findViewById(R.id.result_text);
        this.resultContainer = this.rootView.findViewById(R.id.result_container);
        this.clearButton = this.rootView.findViewById(R.id.clear_button);
        this.rootView.findViewById(R.id.copyButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                TranslateFragment.this.copyToClipboard(TranslateFragment.this.resultTextView.getText().toString());
            }
        });
        // The floating button opens CameraActivity directly, with no permission check and no
        // result expected back.
        this.rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                Intent intent = new Intent(TranslateFragment.this.requireActivity(), (Class<?>) CameraActivity.class);
                TranslateFragment.this.startActivity(intent);
            }
        });
        this.rootView.findViewById(R.id.sourceLanguageFrame).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // The source frame passes true and the target frame false, each with this fragment
                // as the listener notified after a pick.
                TranslateFragment.this.languagePicker.show(true, TranslateFragment.this);
            }
        });
        this.rootView.findViewById(R.id.targetLanguageFrame).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                TranslateFragment.this.languagePicker.show(false, TranslateFragment.this);
            }
        });
        this.inputMethodManager = (InputMethodManager) requireActivity().getSystemService("input_method");
        this.inputEditText = (AppCompatEditText) this.rootView.findViewById(R.id.inputEditText);
        this.inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Action id 3 is EditorInfo.IME_ACTION_SEARCH. Any other action returns false, so
                // the default editor handling goes on.
                if (i == 3) {
                    String str = ShiciApplication.getInstance().leftLanguageCode;
                    // zh-CN is cut to zh before the lookup, matching the codes translateOffline
                    // later gives the translator.
                    if (str.equals("zh-CN")) {
                        str = "zh";
                    }
                    String str2 = ShiciApplication.getInstance().rightLanguageCode;
                    if (str2.equals("zh-CN")) {
                        str2 = "zh";
                    }
                    // Goes offline only when both codes are listed and adsEnabled is true. For
                    // example, en to zh-CN with en and zh listed goes offline, but an unlisted
                    // code or adsEnabled false sends it online.
                    if (ShiciApplication.getInstance().languageNames.contains(str) && ShiciApplication.getInstance().languageNames.contains(str2) && ShiciApplication.getInstance().adsEnabled) {
                        TranslateFragment.this.translateOffline();
                        return true;
                    }
                    TranslateFragment.this.translateOnline();
                    return true;
                }
                return false;
            }
        });
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Visibility 8 is GONE and 0 is VISIBLE. Whitespace-only input counts as empty, so
                // typing "  " still hides the clear button.
                if (TranslateFragment.this.inputEditText.getText().toString().trim().length() == 0) {
                    TranslateFragment.this.clearButton.setVisibility(8);
                } else {
                    TranslateFragment.this.clearButton.setVisibility(0);
                }
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Clearing the input also hides the result panel, though the old result text stays
                // in the view until the next message.
                TranslateFragment.this.inputEditText.setText("");
                TranslateFragment.this.resultContainer.setVisibility(8);
            }
        });
        this.handler = new Handler() {
            @Override // android.os.Handler
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // A message with a null obj is ignored, and any other obj is cast to String, so
                // only text may be posted here.
                if (message.obj != null) {
                    TranslateFragment.this.resultTextView.setText((String) message.obj);
                    TranslateFragment.this.resultContainer.setVisibility(0);
                }
            }
        };
        this.sourceLangText = (AppCompatTextView) this.rootView.findViewById(R.id.sourceLanguageText);
        this.targetLangText = (AppCompatTextView) this.rootView.findViewById(R.id.targetLanguageText);
        this.sourceLangText.setText(ShiciApplication.getInstance().leftLanguageName);
        this.targetLangText.setText(ShiciApplication.getInstance().rightLanguageName);
        this.rootView.findViewById(R.id.swapButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Swaps code and name together through two temporaries, so each side keeps a
                // matching pair, then refreshes both labels from the singleton.
                String str = ShiciApplication.getInstance().leftLanguageCode;
                String str2 = ShiciApplication.getInstance().leftLanguageName;
                ShiciApplication.getInstance().leftLanguageCode = ShiciApplication.getInstance().rightLanguageCode;
                ShiciApplication.getInstance().leftLanguageName = ShiciApplication.getInstance().rightLanguageName;
                ShiciApplication.getInstance().rightLanguageCode = str;
                ShiciApplication.getInstance().rightLanguageName = str2;
                TranslateFragment.this.sourceLangText.setText(ShiciApplication.getInstance().leftLanguageName);
                TranslateFragment.this.targetLangText.setText(ShiciApplication.getInstance().rightLanguageName);
            }
        });
        this.rootView.findViewById(R.id.select_image).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Request code 1 here and 0 for the camera pick the branch in
                // onRequestPermissionsResult. Without the permission, the action waits for that
                // callback.
                // From API 33 the storage permission can no longer be granted, and the pick needs
                // none, so the gallery opens at once.
                if (Build.VERSION.SDK_INT < 33 && ColorCompat.checkSelfPermission(TranslateFragment.this.requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(TranslateFragment.this.requireActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                } else {
                    TranslateFragment.this.openGallery();
                }
                // Runs on every tap, whether the gallery opened or a request went out. After a
                // later grant, onRequestPermissionsResult calls it again.
                TranslateFragment.this.afterPermissionCheck();
            }
        });
        this.rootView.findViewById(R.id.shot_button).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Unlike the gallery, the camera permission is checked on every API level. Request
                // code 0 sends the answer to the openCamera branch.
                if (ColorCompat.checkSelfPermission(TranslateFragment.this.requireActivity(), "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions(TranslateFragment.this.requireActivity(), new String[]{"android.permission.CAMERA"}, 0);
                } else {
                    TranslateFragment.this.openCamera();
                }
                TranslateFragment.this.afterPermissionCheck();
            }
        });
        LinearLayout adContainer = (LinearLayout) this.rootView.findViewById(R.id.adContainer);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.handler.removeCallbacks(null);
    }

    @Override // androidx.fragment.app.Fragment
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i == 0) {
            // An empty grant array, as when the request is interrupted, counts as denied, and 0 is
            // PERMISSION_GRANTED.
            if (iArr.length == 0 || iArr[0] != 0) {
                Toast.makeText(requireActivity(), "Permission Denied", 0).show();
            } else {
                openCamera();
                afterPermissionCheck();
            }
        }
        // This is a separate if rather than an else, but codes 0 and 1 never match together, so at
        // most one branch runs for a given result.
        if (i == 1) {
            if (iArr.length != 0 && iArr[0] == 0) {
                openGallery();
                afterPermissionCheck();
            } else {
                Toast.makeText(requireActivity(), "Permission Denied", 0).show();
            }
        }
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the screen leaves view, using the input field's window
        // token.
        this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), 0);
        this.handler.removeCallbacks(null);
    }

    public final void openGallery() {
        // ACTION_PICK over the external images collection, limited to image types. The pick comes
        // back to onActivityResult with request code 1.
        Intent intent = new Intent("android.intent.action.PICK", (Uri) null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    public final File createImageFile() throws IOException {
        // The name is the local capture time to the second, with no extension, written into the
        // app's own pictures directory.
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File externalFilesDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // It is null while external storage is unavailable.
        if (externalFilesDir == null) {
            return null;
        }
        // Creates the pictures directory on first use, before the file path under it is built.
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }
        File file = new File(externalFilesDir, format);
        // Returns the file only while its storage reports mounted, and otherwise null, which
        // openCamera treats as having no target.
        if ("mounted".equals(EnvironmentCompat.getStorageState(file))) {
            return file;
        }
        return null;
    }

    public final Uri createImageUri() {
        // Inserts an empty image row, on external storage when it's mounted and on internal
        // storage otherwise. The returned URI becomes the capture target and is deleted in
        // onActivityResult if the capture is cancelled.
        if (Environment.getExternalStorageState().equals("mounted")) {
            return requireActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        return requireActivity().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }

    public final void translateOnline() {
        // Blank input sends no request. The trimmed text is both what is sent and what onFallback
        // echoes back.
        if (this.inputEditText.getText().toString().trim().isEmpty()) {
            return;
        }
        // The call is queued asynchronously, and its callbacks post to the handler instead of
        // touching views themselves.
        TranslateClient.getInstance().translate(this.inputEditText.getText().toString().trim()).enqueue(new ResponseCallback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                try {
                    // Expects the translated text at body[0][0][0]; any other shape is logged and
                    // treated as no reply.
                    JsonPrimitive jsonPrimitive = (JsonPrimitive) ((JsonArray) ((JsonArray) response.body().get(0)).get(0)).get(0);
                    Message message = new Message();
                    message.obj = jsonPrimitive.getAsString();
                    TranslateFragment.this.handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply of the wrong shape goes to onFallback, so the panel shows the input
                    // rather than staying as it was.
                    onFallback();
                }
            }

            @Override
            public void onFallback() {
                Message message = new Message();
                // The input is read again when the callback runs, so edits made while waiting
                // change what gets echoed.
                message.obj = TranslateFragment.this.inputEditText.getText().toString().trim();
                TranslateFragment.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<JsonArray> translateCall, Throwable th) {
            }
        });
    }

    public final void openCamera() {
        File file;
        Uri uri;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // On a device without any camera nothing happens, and cameraImageUri keeps its earlier
        // value.
        if (requireActivity().getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            if (this.useMediaStore) {
                uri = createImageUri();
            } else {
                try {
                    file = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
                if (file != null) {
                    file.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                } else {
                    uri = null;
                }
            }
            // Stored before launch so onActivityResult can find the image. A null URI is stored as
            // well, but then no capture starts.
            this.cameraImageUri = uri;
            if (uri != null) {
                // "output" is MediaStore.EXTRA_OUTPUT, and flag 2 is
                // FLAG_GRANT_WRITE_URI_PERMISSION, which lets the camera app write to the URI.
                intent.putExtra("output", uri);
                intent.addFlags(2);
                startActivityForResult(intent, 0);
            }
        }
    }

    public final void copyToClipboard(String str) {
        // Replaces the primary clip with the text shown in the result view, even while the panel
        // is hidden, then shows a short toast.
        this.clipboardManager.setPrimaryClip(ClipData.newPlainText("Super Translate", str));
        Toast.makeText(requireActivity(), (int) R.string.copied_to_clipboard, 0).show();
    }

    public final void translateOffline() {
        if (this.inputEditText.getText().toString().trim().isEmpty()) {
            return;
        }
        // Same zh-CN to zh mapping as the editor listener, so the pair given here is the one
        // checked against languageNames.
        String str = ShiciApplication.getInstance().leftLanguageCode;
        if (str.equals("zh-CN")) {
            str = "zh";
        }
        String str2 = ShiciApplication.getInstance().rightLanguageCode;
        if (str2.equals("zh-CN")) {
            str2 = "zh";
        }
        TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
        builder.setSourceLanguage(str);
        builder.setTargetLanguage(str2);
        // A translator is built for every request from the current language pair, and closed once
        // it has answered.
        final Translator offlineTranslator = TranslatorFactory.getClient(builder.build());
        offlineTranslator.translate(this.inputEditText.getText().toString().trim()).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Closed before the result is read, so the success path and the failure path both
                // release this per-request translator.
                offlineTranslator.close();
                // A failed task is logged, and the trimmed input itself is shown, as when the
                // server gives no usable reply.
                if (task.isSuccessful()) {
                    Message message = new Message();
                    message.obj = task.getResult();
                    TranslateFragment.this.handler.sendMessage(message);
                    return;
                }
                // A cancelled task fails with no exception, so the check avoids calling
                // printStackTrace on null.
                if (task.getException() != null) {
                    task.getException().printStackTrace();
                }
                Message message = new Message();
                message.obj = TranslateFragment.this.inputEditText.getText().toString().trim();
                TranslateFragment.this.handler.sendMessage(message);
            }
        });
    }

    /**
     * Called after each camera or gallery request and again after a grant. Its body is empty, so
     * these calls have no effect.
     */
    public final void afterPermissionCheck() {
    }
}
