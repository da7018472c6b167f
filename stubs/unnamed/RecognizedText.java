/*
 * Stand-in for ML Kit's recognized text, which can't be had here: the text blocks (here one per
 * text line) and the text elements (words), each with its text and bounding box in the upright
 * image's pixels.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.List;

public class RecognizedText {
    private final List<TextElement> textBlocks;
    private final List<TextElement> textElements;

    public RecognizedText(List<TextElement> textBlocks, List<TextElement> textElements) {
        this.textBlocks = textBlocks;
        this.textElements = textElements;
    }

    public List<TextElement> getTextBlocks() {
        return textBlocks;
    }

    public List<TextElement> getTextElements() {
        return textElements;
    }

    public static class TextElement {
        private final String text;
        private final Rect boundingBox;

        public TextElement(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }

    /** A text result built from a recognizer's parcel: its lines, language and transform too. */
    public static class TextResultBuilder extends TextElement {
        public final List lines;
        public final String language;
        public final Matrix matrix;

        public TextResultBuilder(String text, Rect boundingBox, List lines, String language, Matrix matrix) {
            super(text, boundingBox);
            this.lines = lines;
            this.language = language;
            this.matrix = matrix;
        }
    }
}
