/*
 * Unit tests that pin down small library behaviours by constructing each piece directly and
 * checking what it returns. They cover a counter's first values, a failure that can be marked
 * handled once, equality of recognition results, the mapping of a recognized block into a text
 * result, and which boxes a TranImageView paints. Only the view test needs a real canvas, so only
 * it runs in native graphics mode. Each test builds its own objects and shares no state with the
 * others.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.galravia.translate.ImageTranslateResponse;
import com.galravia.translate.TranImageView;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbss;
import com.google.android.gms.internal.mlkit_vision_text_common.zzr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The smaller pieces that hold a rule or a branch: counters, failure marks, recognition results
 * and their mapping, and the boxes TranImageView paints.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void sequenceCounterStartsAfterOneAndCountsUp() {
        SequenceCounter counter = new SequenceCounter();
        // The first call returns 2, not 0 or 1, so a counter starts past 1; each later call adds
        // exactly one.
        assertEquals(2L, counter.nextNumber());
        assertEquals(3L, counter.nextNumber());
    }

    @Test
    public void handledFailureIsMarkedHandledOnlyOnce() {
        RuntimeException cause = new RuntimeException("boom");
        // The second constructor argument is the initial handled flag, so this failure starts
        // unhandled.
        HandledFailure failure = new HandledFailure(cause, false);
        assertFalse(failure.isHandled());
        assertTrue(failure.tryMarkHandled());
        assertTrue(failure.isHandled());
        // A second mark fails once the flag is set, so only one caller can win the claim on a
        // failure.
        assertFalse(failure.tryMarkHandled());

        // A failure created already handled can never be marked, not even once.
        HandledFailure already = new HandledFailure(cause, true);
        assertTrue(already.isHandled());
        assertFalse(already.tryMarkHandled());
        // toString wraps the cause's own toString, which for a RuntimeException is the class name,
        // a colon and the message.
        assertEquals("HandledFailure[java.lang.RuntimeException: boom]", failure.toString());
    }

    @Test
    public void recognitionResultsAreEqualByStatusParcelAndColdCall() {
        // Both results share one parcel instance, because a fresh zbss makes results unequal (see
        // the assertion below).
        zbss parcel = new zbss();
        RecognitionResult result = new RecognitionResult(ResultStatus.SUCCESS, parcel, true);
        RecognitionResult same = new RecognitionResult(ResultStatus.SUCCESS, parcel, true);
        assertEquals(result, same);
        assertEquals(result.hashCode(), same.hashCode());

        RecognitionResult warm = new RecognitionResult(ResultStatus.SUCCESS, parcel, false);
        // Only the cold-call flag differs here, yet the hash codes differ too, so the flag feeds
        // both equals and hashCode.
        assertNotEquals(result, warm);
        assertNotEquals(result.hashCode(), warm.hashCode());
        assertNotEquals(result, new RecognitionResult(ResultStatus.FAILURE, parcel, true));
        assertNotEquals(result, new RecognitionResult(ResultStatus.SUCCESS, new zbss(), true));
        // Comparing with an object that is not a VisionResult gives false rather than an
        // exception.
        assertNotEquals(result, "SUCCESS");

        // Another VisionResult with the same values is equal too.
        VisionResult other = new VisionResult() {
            public zbss getTextParcel() {
                return parcel;
            }

            public ResultStatus getStatus() {
                return ResultStatus.SUCCESS;
            }

            public boolean isFromColdCall() {
                return true;
            }
        };
        // Equality is checked through the VisionResult getters, so any implementation with the
        // same status, parcel and cold-call flag compares equal.
        assertEquals(result, other);
    }

    @Test
    public void textResultMapperFillsBlanksAndBoxesTheLines() {
        Matrix matrix = new Matrix();
        TextResultMapper mapper = new TextResultMapper(matrix);
        zzr block = new zzr();
        // The test gives four corner points in zzb, text in zzd and a language tag in zzf, then
        // reads what zza builds from them.
        block.zzb = Arrays.asList(new Point(10, 5), new Point(40, 8), new Point(38, 20), new Point(12, 18));
        block.zzd = "Hello";
        block.zzf = "en";
        RecognizedText.TextResultBuilder text = (RecognizedText.TextResultBuilder) mapper.zza(block);
        assertEquals("Hello", text.getText());
        assertEquals("en", text.language);
        // The box spans the extremes of the points: x from 10 to 40 and y from 5 (the smallest) to
        // 20 (the largest), so Rect(10, 5, 40, 20).
        assertEquals(new Rect(10, 5, 40, 20), text.getBoundingBox());
        assertEquals(block.zzb, text.lines);
        // The mapper passes its matrix on by reference, not as a copy.
        assertSame(matrix, text.matrix);

        // An empty text is kept as it is, while a null language becomes "und".
        block.zzd = "";
        block.zzf = null;
        text = (RecognizedText.TextResultBuilder) mapper.zza(block);
        assertEquals("", text.getText());
        assertEquals("und", text.language);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tranImageViewPaintsTheBoxesAfterTheFirstEntry() {
        TranImageView view = new TranImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        ImageTranslateResponse response = new ImageTranslateResponse();
        List<ImageTranslateResponse.TransTextAn> rounds = new ArrayList<>();
        // The first entry is the whole text; the words follow.
        rounds.add(annotation(response, "Hello world", 0, 0, 100, 0, 100, 100, 0, 100));
        // The corners are given out of order: x runs 10 to 40 and y runs 5 to 20, so the painted
        // area must span those extremes.
        rounds.add(annotation(response, "Hello", 40, 20, 10, 5, 40, 5, 10, 20));
        rounds.add(annotation(response, "world", 60, 50, 80, 70, 60, 70, 80, 50));
        view.setRounds(rounds);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixels just inside the "Hello" box, at (11,6) and (39,19), and inside the "world" box,
        // at (70,60), are white.
        assertEquals(Color.WHITE, bitmap.getPixel(11, 6));
        assertEquals(Color.WHITE, bitmap.getPixel(39, 19));
        assertEquals(Color.WHITE, bitmap.getPixel(70, 60));
        // A new ARGB_8888 bitmap starts fully transparent, so 0 means nothing was painted. (9,10)
        // lies inside the first entry's 0–100 square, which proves that entry is skipped. The
        // other points lie just outside a word box or between the two boxes.
        assertEquals(0, bitmap.getPixel(9, 10));
        assertEquals(0, bitmap.getPixel(41, 10));
        assertEquals(0, bitmap.getPixel(20, 21));
        assertEquals(0, bitmap.getPixel(50, 40));
    }

    private static ImageTranslateResponse.TransTextAn annotation(ImageTranslateResponse response, String text, int... xy) {
        // TransTextAn, BoundingPoly and VerticeInfo are inner classes, so each needs the enclosing
        // response instance.
        ImageTranslateResponse.TransTextAn an = response.new TransTextAn();
        an.description = text;
        an.boundingPoly = response.new BoundingPoly();
        an.boundingPoly.vertices = new ArrayList<>();
        // The varargs are read as x,y pairs: an odd count would throw on xy[i + 1], and four pairs
        // give one quadrilateral.
        for (int i = 0; i < xy.length; i += 2) {
            ImageTranslateResponse.VerticeInfo vertex = response.new VerticeInfo();
            vertex.x = xy[i];
            vertex.y = xy[i + 1];
            an.boundingPoly.vertices.add(vertex);
        }
        return an;
    }
}
