/*
 * Shows a picked image, recognizes text blocks on it, translates them, and lays each translation
 * over the image at its block's top-left corner. processImage decodes the image, rotates it by its
 * EXIF orientation, scales it to fill the screen, and runs a recognizer chosen by the source
 * language. onTextRecognized records each block in textInfos and sends the texts either online
 * through TranslateClient or to translateLocally. Both routes post a message with what = 2 to
 * resultHandler, which hides the loading view and calls showTranslations. Picking or swapping
 * languages runs the whole chain again.
 */
package com.galravia.translate;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import unnamed.ResponseCallback;
import unnamed.TranslateClient;
import retrofit2.Response;
import unnamed.ChineseOptions;
import unnamed.ColorCompat;
import unnamed.StoreHelper;
import unnamed.InputImage;
import unnamed.JapaneseOptions;
import unnamed.ScriptOptions;
import unnamed.LanguagePicker;
import unnamed.LatinOptions;
import unnamed.RecognizedText;
import unnamed.ScreenUtil;
import unnamed.TextRecognizer;
import unnamed.TextRecognizerFactory;
import unnamed.Translator;
import unnamed.TranslatorOptions;
import unnamed.TranslatorFactory;
import unnamed.UriUtils;

public class ImageActivity extends BaseActivity implements View.OnClickListener, LanguagePicker.LanguagePickListener {

    /**
     * Holds one text view per translated block; processImage empties it before each run.
     */
    public FrameLayout overlayLayout;
    public View loadingView;
    public AppCompatTextView statusText;
    public TranImageView imageView;
    public Uri imageUri;
    public TextRecognizer textRecognizer;
    public AppCompatTextView sourceLangText,targetLangText;
    public LanguagePicker languageSwitcher;

    /**
     * Created in onCreate on the main thread, so results posted here from translation callbacks
     * are shown on the UI thread.
     */
    public Handler resultHandler;

    /**
     * Blocks from the current recognition run, in recognizer order. Result lists are matched to it
     * by index, so it must be cleared before a new run adds to it.
     */
    public ArrayList<TransTextInfo> textInfos = new ArrayList<>();

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the plain rotations,
     * and 0 for normal, flipped or transposed images or when the file cannot be read.
     */
    public final int readExifRotation(String imagePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Receives the recognizer's blocks. On an empty list it only hides the loading view and posts
     * no message, so the overlay stays empty.
     */
    public final void onTextRecognized(List<RecognizedText.TextElement> texts) {
        if (texts.size() == 0) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        ArrayList<String> content = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            TransTextInfo textInfo = new TransTextInfo();
            String text = texts.get(i).getText();
            // The text sent for translation has its line breaks replaced by spaces. content keeps
            // the raw block text, which the fallback and local paths use.
            text = text.replace("\n", " ");
            textInfo.content = texts.get(i).getText();
            // Only left and top are used later, as margins in showTranslations. The box is in
            // pixels of the scaled bitmap that processImage gives the recognizer.
            Rect rect = texts.get(i).getBoundingBox();
            textInfo.left = rect.left;
            textInfo.top = rect.top;
            textInfo.right = rect.right;
            textInfo.bottom = rect.bottom;
            content.add(text);
            textInfos.add(textInfo);
        }
        // zh-CN is shortened to zh for both languages before the check below, so languageNames is
        // looked up with the short code.
        String leftLan = ShiciApplication.getInstance().leftLanguageCode;
        if (leftLan.equals("zh-CN")) {
            leftLan = "zh";
        }

        String rightLan = ShiciApplication.getInstance().rightLanguageCode;
        if (rightLan.equals("zh-CN")) {
            rightLan = "zh";
        }

        // translate online unless both languages are available offline and offline translation is enabled
        if(!(ShiciApplication.getInstance().languageNames.contains(leftLan)&&ShiciApplication.getInstance().languageNames.contains(rightLan))||!ShiciApplication.getInstance().adsEnabled)
            TranslateClient.getInstance().translate(content).enqueue(new ResponseCallback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    try {
                        JsonArray array1 = response.body();

                        // Joins the first string of every entry in the body's first element, then
                        // splits on newlines. showTranslations pairs the pieces with textInfos by
                        // index. A null body or a different shape throws, is only logged, and no
                        // message is posted.
                        JsonArray array2 = array1.get(0).getAsJsonArray();
                        StringBuffer text = new StringBuffer();
                        for(int m=0;m<array2.size();m++){
                            JsonArray array3 = array2.get(m).getAsJsonArray();
                            text.append(((JsonPrimitive) array3.get(0)).getAsString());
                        }
                        String[] res = text.toString().split("\n");

                        Message message = new Message();
                        message.what = 2;
                        message.obj = Arrays.asList(res);
                        resultHandler.sendMessage(message);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {

                }

                @Override
                public void onFallback() {
                    // fall back to showing the recognized text untranslated
                    List<String> res = new ArrayList<>();

                    for(int i=0;i<textInfos.size();i++)
                        res.add(textInfos.get(i).content);

                    Message message = new Message();
                    message.what = 2;
                    message.obj = res;
                    resultHandler.sendMessage(message);
                }
            });
        else{
            translateLocally();
        }

    }

    public final void processImage() {
        try {
            // Order matters: textInfos and the overlay are cleared before recognition starts, so
            // blocks from a previous run cannot mix with the new results.
            textInfos.clear();
            overlayLayout.removeAllViews();
            loadingView.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.confirming));

            // If the path cannot be resolved or read, angle stays 0 and the image is used as
            // decoded.
            int angle = 0;
            try {
                String path = UriUtils.getPath(ImageActivity.this, imageUri);
                angle = readExifRotation(path);
            }catch (Exception e){
                e.printStackTrace();
            }
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // The rotation is applied to the pixels here, which is why the recognizer is later
            // given a rotation of 0.
            if (angle != 0) {
                Matrix m = new Matrix();
                m.postRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }

            // screen height without the toolbar and the status bar
            int expHeight = ScreenUtil.getScreenHeight(ImageActivity.this) - StoreHelper.dpToPx(60f) - ScreenUtil.getStatusBarHeight(ImageActivity.this);

            // The larger ratio is used so the image covers both the screen width and the height
            // left below the toolbar. Example: screen width 1080, expHeight 2000 and a 540x800
            // bitmap give max(2.0, 2.5) = 2.5, so the view becomes 1350x2000.
            float scale = Math.max(ScreenUtil.getScreenWidth(ImageActivity.this) * 1f / bitmap.getWidth(), expHeight * 1f / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap scaleBp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The view is sized to the scaled bitmap, so recognizer coordinates, taken from that
            // same bitmap, match the view's pixels.
            imageView.getLayoutParams().width = scaleBp.getWidth();
            imageView.getLayoutParams().height = scaleBp.getHeight();
            imageView.setImageBitmap(scaleBp);

            int newWidth = ScreenUtil.getScreenWidth(ImageActivity.this);
            int newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();

            // This compares the stored setting, so Chinese is matched as "zh-CN" here, unlike in
            // the translation paths. The previous run's recognizer is closed first.
            if (textRecognizer != null)
                textRecognizer.close();
            if (ShiciApplication.getInstance().leftLanguageCode.equals("zh-CN"))
                textRecognizer = TextRecognizerFactory.getClient(
                        new ChineseOptions.Builder().build());
            else if (ShiciApplication.getInstance().leftLanguageCode.equals("ja"))
                textRecognizer = TextRecognizerFactory.getClient(
                        new JapaneseOptions.Builder().build());
            else if(ShiciApplication.getInstance().leftLanguageCode.equals("ko"))
                textRecognizer = TextRecognizerFactory.getClient(
                        new ScriptOptions.Builder().build());
            else if(ShiciApplication.getInstance().leftLanguageCode.equals("hi") || ShiciApplication.getInstance().leftLanguageCode.equals("ne") || ShiciApplication.getInstance().leftLanguageCode.equals("mr"))
                textRecognizer = TextRecognizerFactory.getClient(
                        new ScriptOptions.Builder().build());
            else
                textRecognizer = TextRecognizerFactory.getClient(LatinOptions.DEFAULT_OPTIONS);

            // Recognition runs on scaleBp, not the original bitmap, so the bounding boxes share
            // the overlay's scale.
            InputImage inputImage = InputImage.fromBitmap(scaleBp,0);

            // Results arrive asynchronously. A failure is only logged, so no message reaches
            // resultHandler.
            textRecognizer.process(inputImage)
                    .addOnSuccessListener(new OnSuccessListener<RecognizedText>() {
                        @Override
                        public void onSuccess(RecognizedText text) {
                            onTextRecognized(text.getTextBlocks());
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                }
                            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates every block on the device, one request per block. Each result is stored at its
     * block's index, and a failed block keeps its original text. The message is posted, and the
     * translator closed, once every block is done.
     */
    public final void translateLocally(){
        String leftLan = ShiciApplication.getInstance().leftLanguageCode;
        if (leftLan.equals("zh-CN")) {
            leftLan = "zh";
        }

        String rightLan = ShiciApplication.getInstance().rightLanguageCode;
        if (rightLan.equals("zh-CN")) {
            rightLan = "zh";
        }

        // The translator is closed in the last completion callback rather than here, because the
        // requests are still running when the loop ends.
        TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
        builder.setSourceLanguage(leftLan);
        builder.setTargetLanguage(rightLan);
        final Translator translator =
                TranslatorFactory.getClient(builder.build());

        // Prefilled with nulls so each callback can set its own index in whatever order the
        // requests finish.
        List<String> results = new ArrayList<>();
        results.addAll(Collections.nCopies(textInfos.size(), (String) null));
        // This is a one-element array because the anonymous callback can capture only effectively
        // final locals; it counts finished requests. onTextRecognized calls this method only after
        // adding at least one block, so the count can reach textInfos.size().
        final int[] done = {0};

        for(int i = 0; i<textInfos.size(); i++){
            final int index = i;

            translator.translate(textInfos.get(i).content).addOnCompleteListener(
                    new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (task.isSuccessful()) {
                                results.set(index, task.getResult());
                            } else {
                                results.set(index, textInfos.get(index).content);
                            }
                            if(++done[0] == textInfos.size()) {
                                translator.close();
                                Message message = new Message();
                                message.what = 2;
                                message.obj = results;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
        }
    }

    /**
     * Adds one wrapping text view per block at its top-left margin. If outStr is shorter, it stops
     * after the last string: with three blocks and two strings, two views are added. Extra strings
     * are ignored.
     */
    public final void showTranslations(List<String> outStr){
        if(textInfos.size() == 0)
            return;
        for (int i = 0; i < textInfos.size(); i++) {
            // -2 is WRAP_CONTENT for both width and height.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            AppCompatTextView textView = (AppCompatTextView) LinearLayout.inflate(ShiciApplication.getInstance().getApplicationContext(), R.layout.z_cur_text, null);
            if(i == outStr.size()){
                return;
            }
            textView.setText(outStr.get(i));
            layoutParams.topMargin = textInfos.get(i).top;
            layoutParams.leftMargin = textInfos.get(i).left;
            textView.setBackgroundColor(ColorCompat.getColor(this, R.color.z_home_tool_text_back));

            overlayLayout.addView(textView, layoutParams);
        }
    }

    @Override
    public void onLanguageChanged() {
        sourceLangText.setText( ShiciApplication.getInstance().leftLanguageName);
        targetLangText.setText(ShiciApplication.getInstance().rightLanguageName);

        processImage();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        overlayLayout = findViewById(R.id.overlay_layout);

        loadingView = findViewById(R.id.loading_view);
        imageView = findViewById(R.id.origin_image);

        statusText = findViewById(R.id.bottom_view);

        // The image URI comes from the launching intent's "image" extra. processImage opens it
        // again later through the content resolver.
        imageUri = getIntent().getParcelableExtra("image");
        imageView.setImageURI(imageUri);

        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(ImageActivity.this);

        languageSwitcher = new LanguagePicker(ImageActivity.this);

        findViewById(R.id.iv_source_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSwitcher.show(true,ImageActivity.this);
            }
        });
        findViewById(R.id.iv_target_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSwitcher.show(false,ImageActivity.this);
            }
        });

        // The spacer takes the status bar's height because the status bar is made transparent
        // above the content.
        findViewById(R.id.top_view).getLayoutParams().height = ScreenUtil.getStatusBarHeight(ImageActivity.this);

        findViewById(R.id.back_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sourceLangText = findViewById(R.id.source_lang_text);
        targetLangText = findViewById(R.id.target_lang_text);

        sourceLangText.setText( ShiciApplication.getInstance().leftLanguageName);
        targetLangText.setText(ShiciApplication.getInstance().rightLanguageName);

        // swap source and target languages, then recognize again
        findViewById(R.id.iv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left values are saved first because they are overwritten before they can be
                // assigned to the right side.
                String sourceCode = ShiciApplication.getInstance().leftLanguageCode;
                String sourceName = ShiciApplication.getInstance().leftLanguageName;

                ShiciApplication.getInstance().leftLanguageCode = ShiciApplication.getInstance().rightLanguageCode;
                ShiciApplication.getInstance().leftLanguageName = ShiciApplication.getInstance().rightLanguageName;

                ShiciApplication.getInstance().rightLanguageCode = sourceCode;
                ShiciApplication.getInstance().rightLanguageName = sourceName;

                sourceLangText.setText(ShiciApplication.getInstance().leftLanguageName);
                targetLangText.setText(ShiciApplication.getInstance().rightLanguageName);
                processImage();
            }
        });
        // Built after the views and before processImage, since recognition callbacks post to it.
        // The cast expects every what = 2 message to carry a List of String.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what ==  2){
                    loadingView.setVisibility(View.GONE);
                    List<String> result = (List<String>) msg.obj;
                    showTranslations(result);
                }
            }
        };
        imageView.setOnClickListener(this);

        // Starts the first recognition once the views, labels and handler are ready.
        processImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops result messages still queued when the activity is destroyed.
        resultHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {

    }
}
