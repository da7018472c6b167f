/*
 * Runs a live camera translation loop: once the camera permission is granted, the screen is built
 * and a main-thread handler drives repeated capture cycles. Each cycle takes one preview frame,
 * then decodes, rotates and crops it to the scan bar on a worker thread. It runs text recognition
 * chosen by the source language, then translates the recognized blocks either through a remote
 * client or block by block on the device. Message 1 is sent once after layout, and afterwards only
 * on an empty or failed recognition or after a delivered result (message 2), so captures form a
 * single chain rather than running in parallel. textInfos holds the current frame's blocks and is
 * shared by translation, fallback and display.
 */
package com.galravia.translate.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;
import com.galravia.translate.TransTextInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.BitmapDecoder;
import unnamed.CameraHolder;
import unnamed.ChineseOptions;
import unnamed.InputImage;
import unnamed.JapaneseOptions;
import unnamed.LatinOptions;
import unnamed.PermissionHelper;
import unnamed.RecognizedText;
import unnamed.ResponseCallback;
import retrofit2.Response;
import unnamed.ScreenUtil;
import unnamed.ScriptOptions;
import unnamed.TextRecognizer;
import unnamed.TextRecognizerFactory;
import retrofit2.Call;
import unnamed.TranslateClient;
import unnamed.Translator;
import unnamed.TranslatorFactory;
import unnamed.TranslatorOptions;

public class CameraActivity extends Activity implements View.OnClickListener {
    public CameraPreview preview;
    public AppCompatTextView resultView;
    /**
     * Pause in milliseconds before the next capture, used after a displayed result, an empty
     * recognition or a failed recognition.
     */
    public int delayMillis = 100;
    /**
     * Screen coordinates of the scan bar. They are scaled to the upright frame bitmap, which the
     * preview stretches over the screen, to give the crop rectangle.
     */
    public Rect previewRect = new Rect();
    /**
     * Created in setUpCameraUi on the main thread, so messages posted from camera, worker and task
     * callbacks are handled there and may touch views; null until the camera permission has been
     * granted.
     */
    public Handler handler;
    /**
     * Recognizer of the frame in flight, replaced and closed at the start of the next
     * recognizeBitmap.
     */
    public TextRecognizer recognizer;
    /**
     * Blocks of the latest recognized frame, rebuilt by translateBlocks; its size sets how many
     * results translateIndividually waits for and how many lines showResult reads.
     */
    public ArrayList<TransTextInfo> textInfos = new ArrayList<>();
    public StringBuilder resultBuilder = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission is missing it is requested and setup waits for
        // onRequestPermissionsResult, which either builds the UI or finishes the activity.
        if (!PermissionHelper.checkAndRequest(this, 18, new String[]{Manifest.permission.CAMERA})) {
            return;
        }
        setUpCameraUi();
    }

    public final void setUpCameraUi() {
        setContentView(R.layout.activity_camera);
        // initViews runs before the handler exists; its first capture message is sent from a
        // callback delayed by 500 ms, by which time the handler below has been assigned.
        initViews();
        bindClickListeners();

        // what == 1 captures a frame, what == 2 delivers the translated lines
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) {
                    List<String> results = (List<String>) msg.obj;
                    showResult(results);
                    // Each delivered result schedules the next frame, closing the capture cycle.
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                } else if (msg.what == 1) {
                    try {
                        // If registering the frame callback throws, the exception is only logged
                        // and no further capture is scheduled.
                        captureFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // preview stays null when onStart runs before the permission is granted and the UI is
        // built.
        if (preview != null) {
            preview.startPreview();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (preview != null) {
            preview.stopPreview();
        }
    }

    @Override
    public void onDestroy() {
        // handler is null if the permission was never granted, and the resulting exception is
        // caught here; otherwise pending captures and results are dropped so none run after
        // destruction.
        try {
            handler.removeMessages(1);
            handler.removeMessages(2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }


    public final void bindClickListeners() {
        preview.setOnClickListener(this);
    }

    public final void initViews() {
        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(this);

        resultView = findViewById(R.id.result);
        View top = findViewById(R.id.top);
        final View measuredView = findViewById(R.id.layout_scan_bar);

        ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
        // The top spacer takes the status bar height, since the status bar is made transparent.
        layoutParams.height = ScreenUtil.getStatusBarHeight(this);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        preview = findViewById(R.id.preview);
        preview.setEnabled(true);
        preview.initCamera();
        preview.initPreview();
        // Waits 500 ms before showing the preview and starting the capture loop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview.setVisibility(View.VISIBLE);

                        // Once laid out, remember the scan area and start capturing frames
                        preview.post(new Runnable() {
                            @Override
                            public void run() {
                                // Global coordinates are screen based, matching the screen width
                                // and height that captureFrame divides by when scaling.
                                measuredView.getGlobalVisibleRect(previewRect);
                                handler.sendEmptyMessageDelayed(1, delayMillis);
                            }
                        });
                    }
                });

            }
        }, 500);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview) {
            preview.onPreviewClick();
        }
    }


    public final void captureFrame() {
        // The one-shot callback fires for a single upcoming preview frame, so each message 1
        // yields at most one frame.
        CameraHolder.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                // Decoding, rotation, cropping and the start of recognition run on a new thread
                // per frame, off the camera callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int width = previewSize.width;
                        int height = previewSize.height;
                        // Decodes the raw preview bytes at the size reported by the camera
                        // parameters.
                        Bitmap bitmap = BitmapDecoder.decode(bytes, width, height);
                        // Turn landscape frames upright before cropping to the scan area
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            Matrix m = new Matrix();
                            // Rotating 90 degrees through createBitmap swaps the dimensions, e.g.
                            // 1280x720 becomes 720x1280.
                            m.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        }
                        // Scaled down to the frame, the scan bar lies within it, because
                        // Bitmap.createBitmap throws when the rectangle exceeds the source bounds.
                        float scaleX = (float) bitmap.getWidth() / ScreenUtil.getScreenWidth(CameraActivity.this);
                        float scaleY = (float) bitmap.getHeight() / ScreenUtil.getScreenHeight(CameraActivity.this);
                        // Example: a 720x1280 frame on a 1080x1920 screen gives a scale of 0.667
                        // on both axes, so a scan bar at left 100, top 400, 880 wide and 300 high
                        // crops from x 66, y 266, 586 by 200 pixels.
                        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, (int) (previewRect.left * scaleX), (int) (previewRect.top * scaleY), (int) (previewRect.width() * scaleX), (int) (previewRect.height() * scaleY));
                        recognizeBitmap(bitmap2);
                    }
                }).start();
            }
        });


    }

    public final void recognizeBitmap(Bitmap bitmap) {
        // The recognizer is rebuilt for every frame, so a change of source language applies from
        // the next capture. The previous frame's recognizer has finished and is closed.
        if (recognizer != null) {
            recognizer.close();
        }
        // zh-CN, ja, ko and hi/ne/mr select dedicated option sets; any other source code falls
        // back to the default Latin options.
        if (ShiciApplication.getInstance().leftLanguageCode.equals("zh-CN")) {
            recognizer = TextRecognizerFactory.getClient(new ChineseOptions.Builder().build());
        } else if (ShiciApplication.getInstance().leftLanguageCode.equals("ja")) {
            recognizer = TextRecognizerFactory.getClient(new JapaneseOptions.Builder().build());
        } else if (ShiciApplication.getInstance().leftLanguageCode.equals("ko")) {
            recognizer = TextRecognizerFactory.getClient(new ScriptOptions.Builder().build());
        } else if(ShiciApplication.getInstance().leftLanguageCode.equals("hi") || ShiciApplication.getInstance().leftLanguageCode.equals("ne") || ShiciApplication.getInstance().leftLanguageCode.equals("mr")){
            recognizer = TextRecognizerFactory.getClient(new ScriptOptions.Builder().build());
        }else {
            recognizer = TextRecognizerFactory.getClient(LatinOptions.DEFAULT_OPTIONS);
        }
        // Rotation 0 because the bitmap was already turned upright before cropping.
        InputImage image = InputImage.fromBitmap(bitmap, 0);


        recognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<RecognizedText>() {
                    @Override
                    public void onSuccess(RecognizedText visionText) {
                        List<RecognizedText.TextElement> blocks = visionText.getTextBlocks();
                        // Blocks are passed on in recognition order; on failure, a new frame is
                        // captured after delayMillis instead.
                        translateBlocks(blocks);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handler.sendEmptyMessageDelayed(1, delayMillis);
                    }
                });
    }


    public final void translateBlocks(List<RecognizedText.TextElement> textElements) {
        // A frame with no text leaves the previous result on screen and only schedules another
        // capture, which also keeps textInfos non-empty for the translators.
        if (textElements.size() == 0) {
            handler.sendEmptyMessageDelayed(1, delayMillis);
            return;
        }

        textInfos.clear();

        ArrayList<String> stringData = new ArrayList<>();
        for (int ii = 0; ii < textElements.size(); ii++) {
            TransTextInfo transTextInfo = new TransTextInfo();
            // The text sent for remote translation has its line breaks flattened to spaces, while
            // content keeps them for the on-device path and the fallback.
            String content = textElements.get(ii).getText().replace("\n", " ");
            transTextInfo.content = textElements.get(ii).getText();
            Rect rect = textElements.get(ii).getBoundingBox();
            transTextInfo.left = rect.left;
            transTextInfo.top = rect.top;
            transTextInfo.right = rect.right;
            transTextInfo.bottom = rect.bottom;
            stringData.add(content);
            textInfos.add(transTextInfo);
        }

        // zh-CN is shortened to zh before the language check and translation.
        String sourceLanguage = ShiciApplication.getInstance().leftLanguageCode;
        if (sourceLanguage.equals("zh-CN")) {
            sourceLanguage = "zh";
        }
        String targetLanguage = ShiciApplication.getInstance().rightLanguageCode;
        if (targetLanguage.equals("zh-CN")) {
            targetLanguage = "zh";
        }


        // The remote client is used when either language is absent from languageNames or
        // adsEnabled is false; only when both languages are listed and adsEnabled is true does
        // each block go through the on-device translator.
        if (!ShiciApplication.getInstance().languageNames.contains(sourceLanguage) || !ShiciApplication.getInstance().languageNames.contains(targetLanguage) || !ShiciApplication.getInstance().adsEnabled) {
            TranslateClient
                    .getInstance()
                    .translate(stringData)
                    .enqueue(new ResponseCallback<JsonArray>() {

                        @Override
                        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                            try {
                                JsonArray translations = response.body();

                                // Expects the first element to be an array of segments whose first
                                // element is the translated string; the segments are concatenated
                                // and then split on line breaks into the displayed lines.
                                JsonArray array = (JsonArray) translations.get(0);

                                StringBuffer stringBuffer = new StringBuffer();
                                for (int ii = 0; ii < array.size(); ii++) {
                                    JsonArray array2 = (JsonArray) array.get(ii);
                                    String transcript = ((JsonPrimitive) array2.get(0)).getAsString();
                                    stringBuffer.append(transcript);
                                }

                                // E.g. segments "Hello\n" and "World" join to "Hello\nWorld" and
                                // give two lines.
                                List<String> texts = Arrays.asList(stringBuffer.toString().split("\n"));
                                Message message = new Message();
                                message.what = 2;
                                message.obj = texts;
                                handler.sendMessage(message);


                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply of another shape shows the recognized text too.
                                onFallback();
                            }
                        }

                        @Override
                        public void onFallback() {
                            // Show the recognized text untranslated
                            List<String> texts = new ArrayList<>();
                            for(int ii = 0; ii < textInfos.size(); ii++){
                                texts.add(textInfos.get(ii).content);
                            }


                            Message message = new Message();
                            message.what = 2;
                            message.obj = texts;
                            handler.sendMessage(message);


                        }

                        @Override
                        public void onFailure(Call<JsonArray> call, Throwable t) {
                        }
                    });
        } else {


            translateIndividually();
        }
    }

    public final void translateIndividually() {
        String sourceLanguage = ShiciApplication.getInstance().leftLanguageCode;
        if (sourceLanguage.equals("zh-CN")) {
            sourceLanguage = "zh";
        }
        String targetLanguage = ShiciApplication.getInstance().rightLanguageCode;
        if (targetLanguage.equals("zh-CN")) {
            targetLanguage = "zh";
        }


        TranslatorOptions.Builder optionsBuilder = new TranslatorOptions.Builder();

        optionsBuilder.setSourceLanguage(sourceLanguage);
        optionsBuilder.setTargetLanguage(targetLanguage);
        // A new translator is built for each frame and closed once the last block reports.
        Translator translator = TranslatorFactory.getClient(optionsBuilder.build());
        final List<String> results = new ArrayList<>();
        // Pre-sized with nulls so each result can be set at its block's index as callbacks finish
        // in any order.
        results.addAll(Collections.nCopies(textInfos.size(), (String) null));
        // A one-element array, so the anonymous listeners can increment a shared counter.
        final int[] done = {0};
        for (int ii = 0; ii < textInfos.size(); ii++) {
            final int index = ii;
            translator.translate(textInfos.get(ii).content)
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // Each result goes to its block's index, and a failed block keeps its
                            // original text. The list is posted, and the translator closed, once
                            // every block in textInfos is done.
                            if (task.isSuccessful()) {
                                results.set(index, task.getResult());
                            } else {
                                results.set(index, textInfos.get(index).content);
                            }
                            if (++done[0] == textInfos.size()) {
                                translator.close();
                                Message message = new Message();
                                message.what = 2;
                                message.obj = results;
                                handler.sendMessage(message);
                            }

                        }
                    });
        }
    }

    public final void showResult(List<String> results) {
        // Nothing is shown when there are no blocks.
        if (textInfos.size() == 0) {
            return;
        }
        resultBuilder = new StringBuilder();
        for (int ii = 0; ii < textInfos.size(); ii++) {
            // Returns without updating the view when fewer results than blocks arrived, e.g. when
            // the remote reply splits into fewer lines than there were blocks.
            if(ii == results.size()){
                return;
            }
            // Lines are appended with no separator, and results beyond textInfos.size() are
            // ignored.
            resultBuilder.append(results.get(ii));
        }
        resultView.setText(resultBuilder.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission, or an interrupted request with no results, closes the activity.
        // Otherwise the camera UI is built now, since onCreate skipped it.
        boolean noGrant = grantResults.length == 0;
        for (int ii = 0; ii < permissions.length; ii++) {
            if (grantResults[ii] == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[ii]);

                noGrant = true;
            }
        }
        if (noGrant) {
            finish();
        } else {
            setUpCameraUi();
        }

    }

}
