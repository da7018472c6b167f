/*
 * Shows a web page in a WebView and repeatedly overlays translations of the text visible on it.
 * Once a URL is entered, handler message 1 draws contentLayer into a reused bitmap and runs text
 * recognition on it. Each recognized element's text and box go into textInfos, then are translated
 * either on-device one element at a time or with a single remote request. Either path posts
 * message 2 with a list index-aligned with textInfos, which renderTranslations turns into labels
 * in resultLayer before the next capture is scheduled delayMillis later. The bitmap must exist
 * before the first capture, and each pass clears textInfos and the overlay first.
 */
package com.galravia.translate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ColorCompat;
import unnamed.RecognizedText;
import unnamed.ResponseCallback;
import retrofit2.Response;
import retrofit2.Call;
import unnamed.TranslateClient;
import unnamed.Translator;
import unnamed.TranslatorFactory;
import unnamed.TranslatorOptions;
import unnamed.InputImage;
import unnamed.JapaneseOptions;
import unnamed.ScriptOptions;
import unnamed.LatinOptions;
import unnamed.ScreenUtil;
import unnamed.ChineseOptions;
import unnamed.TextRecognizer;
import unnamed.TextRecognizerFactory;

public class TransWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The layer whose drawing is captured into the bitmap on each pass; recognized boxes come back
     * in its pixel coordinates.
     */
    private FrameLayout contentLayer;
    /**
     * Holds the translated labels and is emptied at the start of every recognition pass.
     */
    private FrameLayout resultLayer;
    private ProgressBar progressBar;
    private WebView webView;
    private AppCompatEditText urlInput;
    /**
     * Sized to contentLayer once after layout and reused by every capture through canvas.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Handler handler;
    /**
     * Wait in milliseconds before the next capture, used after rendering, after an empty result
     * and after a recognition failure.
     */
    private int delayMillis = 2000;
    /**
     * Boxes and original text of the current pass, in recognition order; every translation list is
     * matched to it by index.
     */
    private ArrayList<TransTextInfo> textInfos = new ArrayList<>();
    /**
     * Stays null until the first pass, which lets the URL handler tell whether the capture loop
     * has started yet.
     */
    private TextRecognizer textRecognizer;
    private InputMethodManager inputMethodManager;

    /**
     * Builds textInfos from the recognized elements, then hands translation to one of two paths,
     * both of which end by posting message 2.
     */
    private void processOcrResults(List<RecognizedText.TextElement> elements) {
        // 没有图像识别结果，重新处理
        if (elements.size() == 0) {
            // Nothing to translate, so the loop just tries another capture after the delay.
            handler.sendEmptyMessageDelayed(1, delayMillis);
            return;
        }

        ArrayList<String> rawStrings = new ArrayList<>();
        for (int ii = 0; ii < elements.size(); ++ii) {
            // 必须要生命一个新变量，不能用上一次的对象
            TransTextInfo textInfo = new TransTextInfo();
            // The string sent out has its newlines turned into spaces, while content keeps the
            // element's text unchanged for on-device translation and for the fallback.
            String text = elements.get(ii).getText().replace("\n", " ");
            textInfo.content = elements.get(ii).getText();
            Rect rect = elements.get(ii).getBoundingBox();
            textInfo.left = rect.left;
            textInfo.top = rect.top;
            textInfo.right = rect.right;
            textInfo.bottom = rect.bottom;
            rawStrings.add(text);
            textInfos.add(textInfo);
        }
        // The stored code "zh-CN" is shortened to "zh" for both sides before the language check;
        // other codes pass through unchanged.
        String sourceCode = ShiciApplication.getInstance().leftLanguageCode;
        if (sourceCode.equals("zh-CN")) {
            sourceCode = "zh";
        }

        String targetCode = ShiciApplication.getInstance().rightLanguageCode;
        if (targetCode.equals("zh-CN")) {
            targetCode = "zh";
        }

        // Translates on-device only when both codes are in languageNames and adsEnabled is set;
        // otherwise one remote request carries all strings.
        if (ShiciApplication.getInstance().languageNames.contains(sourceCode) &&
                ShiciApplication.getInstance().languageNames.contains(targetCode) &&
                ShiciApplication.getInstance().adsEnabled) {
            translateIndividually();
            return;
        }

        // rawStrings is in the same order as textInfos, so the parsed list lines up with the boxes
        // by index.
        TranslateClient.getInstance().translate(rawStrings).enqueue(new ResponseCallback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                try {
                    // Expects element 0 to be an array of segments, each holding its translated
                    // string first. Any other shape throws and falls back to the originals, so the
                    // next pass is still scheduled.
                    JsonArray array = (JsonArray) response.body().get(0);

                    StringBuffer buffer = new StringBuffer();
                    for (int ii = 0; ii < array.size(); ++ii) {
                        buffer.append(((JsonPrimitive) ((JsonArray) (array.get(ii))).get(0)).getAsString());
                    }

                    // For example, segments "Hola\n" and "Mundo" join to "Hola\nMundo" and split
                    // into ["Hola", "Mundo"]; a count that differs from textInfos is handled in
                    // renderTranslations.
                    List<String> content = Arrays.asList(buffer.toString().split("\n"));

                    Message message = new Message();
                    message.what = 2;
                    message.obj = content;
                    handler.sendMessage(message);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    onFallback();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
            }

            @Override
            public void onFallback() {
                // Posts the untranslated texts, so labels are still drawn and the next capture is
                // still scheduled.
                List<String> content = new ArrayList<>();
                for (int ii = 0; ii < textInfos.size(); ++ii) {
                    content.add(textInfos.get(ii).content);
                }
                Message message = new Message();
                message.what = 2;
                message.obj = content;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Translates each element's content with its own on-device call. Each result is stored at its
     * element's index, and a failed call keeps the original text. Message 2 goes out, and the
     * translator is closed, once every element is done.
     */
    private void translateIndividually() {
        String sourceCode = ShiciApplication.getInstance().leftLanguageCode;
        if (sourceCode.equals("zh-CN")) {
            sourceCode = "zh";
        }

        String targetCode = ShiciApplication.getInstance().rightLanguageCode;
        if (targetCode.equals("zh-CN")) {
            targetCode = "zh";
        }

        TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
        builder.setSourceLanguage(sourceCode);
        builder.setTargetLanguage(targetCode);
        TranslatorOptions options = builder.build();
        final Translator translator = TranslatorFactory.getClient(options);
        final List<String> results = new ArrayList<>();
        // Filled with nulls so results.set works at any index, whatever order the calls complete
        // in.
        results.addAll(Collections.nCopies(textInfos.size(), (String) null));
        // One-element array so the anonymous listener can count completions; when the count
        // reaches textInfos.size(), every slot has been set.
        final int[] done = {0};
        for (int ii = 0; ii < textInfos.size(); ++ii) {
            final int index = ii;
            translator.translate(textInfos.get(ii).content).addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String result = task.getResult();
                        results.set(index, result);
                    }
                    else {
                        results.set(index, textInfos.get(index).content);
                    }
                    // 译文数量与原文数量相等才更新数据;
                    if (++done[0] == textInfos.size()) {
                        // Closed only after the last completion, since the earlier calls all share
                        // this translator.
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

    private void recognizeText(Bitmap bitmap) {
        // Clearing here means textInfos only ever holds the current pass, keeping its indices
        // aligned with the next translation list.
        textInfos.clear();
        resultLayer.removeAllViews();

        // The previous pass's recognizer has finished and is closed.
        if (textRecognizer != null) {
            textRecognizer.close();
        }
        // Picks the recognizer from the raw source code, before any "zh-CN" shortening: Chinese,
        // Japanese, script options for ko, hi, ne and mr, and Latin for every other code.
        if (ShiciApplication.getInstance().leftLanguageCode.equals("zh-CN")) {
            textRecognizer = TextRecognizerFactory.getClient(new ChineseOptions.Builder().build());
        }
        else if (ShiciApplication.getInstance().leftLanguageCode.equals("ja")) {
            textRecognizer = TextRecognizerFactory.getClient(new JapaneseOptions.Builder().build());
        }
        else if (ShiciApplication.getInstance().leftLanguageCode.equals("ko")) {
            textRecognizer = TextRecognizerFactory.getClient(new ScriptOptions.Builder().build());
        }
        else if (ShiciApplication.getInstance().leftLanguageCode.equals("hi") ||
                ShiciApplication.getInstance().leftLanguageCode.equals("ne") ||
                ShiciApplication.getInstance().leftLanguageCode.equals("mr")) {
            textRecognizer = TextRecognizerFactory.getClient(new ScriptOptions.Builder().build());
        }
        else {
            textRecognizer = TextRecognizerFactory.getClient(LatinOptions.DEFAULT_OPTIONS);
        }

        // Rotation 0, as the bitmap is drawn straight from the layout.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        textRecognizer.process(inputImage)
                .addOnSuccessListener(new OnSuccessListener<RecognizedText>() {
                    @Override
                    public void onSuccess(RecognizedText visionText) {
                        processOcrResults(visionText.getTextElements());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Task failed with an exception
                        handler.sendEmptyMessageDelayed(1, delayMillis);
                    }
                });
    }

    /**
     * 渲染翻译后的结果
     *
     * @param content 待渲染的内容
     */
    private void renderTranslations(List<String> content) {
        // With no boxes nothing is drawn, and the handler still schedules the next capture.
        if (textInfos.size() == 0) {
            return;
        }

        for (int ii = 0; ii < textInfos.size(); ++ii) {
            // 1.布局容器
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // 2.每个文字 view
            AppCompatTextView wordText = (AppCompatTextView) LinearLayout.inflate(
                    ShiciApplication.getInstance().getApplicationContext(), R.layout.item_word_text, null);
            // 3.译文数量可能少于原文数量
            if (ii == content.size()) {
                return;
            }
            wordText.setText(content.get(ii));

            // The margins place each label at the top-left corner of its recognized box; the
            // bitmap and contentLayer share a size, so box pixels are layout pixels.
            params.topMargin = textInfos.get(ii).top;
            params.leftMargin = textInfos.get(ii).left;
            wordText.setBackgroundColor(ColorCompat.getColor(this, R.color.colorOverlay));

            // 4.将文字 view 添加到结果层显示
            resultLayer.addView(wordText, params);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_trans_web);

        //透明状态栏
        ScreenUtil.setTransparentStatus(this);
        //白底黑字
        ScreenUtil.setStatusBarLight(this);

        // The title strip gets the status bar's height, keeping the content clear of the
        // transparent status bar.
        findViewById(R.id.title_layout).getLayoutParams().height = ScreenUtil.getStatusBarHeight(this);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransWebActivity.this.finish();
            }
        });

        contentLayer = findViewById(R.id.text_show);
        progressBar = findViewById(R.id.progress_bar);
        resultLayer = findViewById(R.id.foreign_text_show);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Every link loads in this same WebView; returning true stops the system from handing it
        // elsewhere.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        urlInput = findViewById(R.id.url_input);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Blank input does nothing, but the action is still consumed.
                    if (urlInput.getText().toString().trim().length() != 0) {
                        // 仅接受 http/https 开头的地址
                        if (urlInput.getText().toString().trim().startsWith("http://") ||
                                urlInput.getText().toString().trim().startsWith("https://") ||
                                urlInput.getText().toString().trim().startsWith("Http://") ||
                                urlInput.getText().toString().trim().startsWith("Https://")) {
                            webView.loadUrl(urlInput.getText().toString().trim());
                            // Drops any pending capture so that entering a URL restarts the timer
                            // instead of starting a second loop. The prefix check is
                            // case-sensitive apart from the two capitalized forms. A pass under
                            // way (a recognizer made, no capture pending) schedules its own next.
                            if (textRecognizer == null || handler.hasMessages(1)) {
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, delayMillis);
                            }
                        }
                        else {
                            Toast.makeText(TransWebActivity.this,
                                    getResources().getString(R.string.invalid_url),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    // Done is consumed whether or not a URL was loaded; other actions fall through
                    // with false.
                    return true;
                }
                return false;
            }
        });
        urlInput.setFocusable(true);
        urlInput.setFocusableInTouchMode(true);
        urlInput.requestFocus();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested 200 ms after focus rather than at once.
        urlInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(urlInput, 0);
            }
        }, 200);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and otherwise shows the current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // Posting defers bitmap creation until after layout, when contentLayer has its real width
        // and height.
        webView.post(new Runnable() {
            @Override
            public void run() {
                bitmap = Bitmap.createBitmap(contentLayer.getWidth(), contentLayer.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
        });

        // Message 1 captures and recognizes, and message 2 carries a translation list to draw and
        // then schedules the next message 1, so only one pass runs at a time.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A pass that ends after destroy draws nothing and schedules no capture.
                if (isDestroyed()) {
                    return;
                }
                if (msg.what == 2) {
                    List<String> content = (List<String>) msg.obj;
                    renderTranslations(content);
                    // The delay counts from rendering, so passes run about two seconds apart plus
                    // recognition and translation time.
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
                else if (msg.what == 1) {
                    // 清空画布上的画笔
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // 绘制新的，覆盖上一次
                    contentLayer.draw(canvas);
                    recognizeText(bitmap);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Pending captures are dropped here; a message 2 still in flight is stopped by the
        // isDestroyed check.
        handler.removeMessages(1);
        inputMethodManager.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }
}
