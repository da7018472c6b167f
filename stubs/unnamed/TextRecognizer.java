/*
 * Stand-in for ML Kit's text recognizer, which can't be had here. Hands the image on to Tesseract
 * (tess4j, with the installed traineddata of the options' languages plus English) on a worker
 * thread: blocks come from Tesseract's text lines (its block level lumps apart regions into one),
 * elements from its words. The task is resolved on the main looper. The data path is the system
 * property "tessdata", else Debian's.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TextRecognizer {
    private static final String DATA_PATH = System.getProperty("tessdata", "/usr/share/tesseract-ocr/5/tessdata");
    private final String languages;

    TextRecognizer(RecognizerOptions options) {
        StringBuilder languages = new StringBuilder();
        for (String language : options.getLanguages()) {
            if (new File(DATA_PATH, language + ".traineddata").exists()) {
                languages.append(language).append('+');
            }
        }
        this.languages = languages.append("eng").toString();
    }

    public Task<RecognizedText> process(InputImage image) {
        TaskCompletionSource<RecognizedText> source = new TaskCompletionSource<>();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call gets a new thread and a new Tesseract, where ML Kit keeps its loaded model
        // until close.
        new Thread(() -> {
            try {
                BufferedImage picture = image.toBufferedImage();
                Tesseract tesseract = new Tesseract();
                tesseract.setDatapath(DATA_PATH);
                tesseract.setLanguage(languages);
                // The resolution Tesseract assumes anyway for a bitmap without one, stated to keep it quiet.
                tesseract.setVariable("user_defined_dpi", "70");
                RecognizedText text = new RecognizedText(
                        elements(tesseract.getWords(picture, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE)),
                        elements(tesseract.getWords(picture, ITessAPI.TessPageIteratorLevel.RIL_WORD)));
                mainHandler.post(() -> source.setResult(text));
            } catch (Throwable t) {
                Exception e = t instanceof Exception ? (Exception) t : new RuntimeException(t);
                mainHandler.post(() -> source.setException(e));
            }
        }).start();
        return source.getTask();
    }

    /** Holds nothing to release: each process call makes and drops its own Tesseract. */
    public void close() {
    }

    private static List<RecognizedText.TextElement> elements(List<Word> words) {
        List<RecognizedText.TextElement> elements = new ArrayList<>();
        for (Word word : words) {
            // Tesseract ends a line's text with a line break, and may give blank words.
            String text = word.getText().trim();
            if (!text.isEmpty()) {
                Rectangle box = word.getBoundingBox();
                elements.add(new RecognizedText.TextElement(text, new Rect(box.x, box.y, box.x + box.width, box.y + box.height)));
            }
        }
        return elements;
    }
}
