/*
 * Image view that paints white filled rectangles over text regions on top of its image. setRounds
 * stores the regions and invalidates the view, and onDraw then paints one box for each region
 * after the image itself is drawn.
 */
package com.galravia.translate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

public class TranImageView extends AppCompatImageView {

    public Paint paint;
    public List<ImageTranslateResponse.TransTextAn> rounds;

    public TranImageView(Context context) {
        super(context);
        initPaint();
    }

    public TranImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TranImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (rounds != null) {

            // Starts at index 1, so the first entry is never drawn.
            for (int i = 1; i < rounds.size(); i++) {
                String text = rounds.get(i).description;
                // Each entry needs at least one vertex, because the bounds start from vertex 0.
                List<ImageTranslateResponse.VerticeInfo> list = rounds.get(i).boundingPoly.vertices;
                // The box is the axis-aligned bounds of all vertices: for (10,20), (50,20),
                // (50,40), (10,40) it gives left 10, top 20, right 50, bottom 40. The coordinates
                // are used as given, in canvas space.
                int maxX = list.get(0).x;
                int miniX = list.get(0).x;
                int maxY = list.get(0).y;
                int miniY = list.get(0).y;
                for (int a = 0; a < list.size(); a++) {
                    if (list.get(a).x > maxX) {
                        maxX = list.get(a).x;
                    }
                    if (list.get(a).x < miniX) {
                        miniX = list.get(a).x;
                    }
                    if (list.get(a).y > maxY) {
                        maxY = list.get(a).y;
                    }
                    if (list.get(a).y < miniY) {
                        miniY = list.get(a).y;
                    }
                }
                Rect rect = new Rect();
                rect.left = miniX;
                rect.top = miniY;
                rect.right = maxX;
                rect.bottom = maxY;
                canvas.drawRect(rect, paint);
            }

        }


    }


    /**
     * Passing null clears the boxes on the next draw.
     */
    public void setRounds(List<ImageTranslateResponse.TransTextAn> rounds) {
        this.rounds = rounds;
        invalidate();

    }
}
