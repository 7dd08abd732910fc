/*
 * Custom view that fills its upper area with a grey shape whose lower edge is a wavy curve and
 * leaves the area below undrawn. The shape is rebuilt on every draw from the canvas size:
 * horizontal positions are fractions of the width and vertical positions are fortieths of the
 * height, so it stretches with the view.
 */
package br.welvora.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import br.welvora.app.R;

public class OnboardingClippedView extends View {

    private Path path;
    private Paint backgroundPaint;

    public OnboardingClippedView(Context context) {
        super(context);
        path = new Path();
        backgroundPaint = new Paint();
        setupPaint();
    }

    public OnboardingClippedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        backgroundPaint = new Paint();
        setupPaint();
    }

    public OnboardingClippedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        backgroundPaint = new Paint();
        setupPaint();
    }

    /**
     * All three constructors call this after creating the paint, and the colour comes from the
     * solmetia_battleship_grey resource.
     */
    private void setupPaint() {
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.solmetia_battleship_grey));
    }

    @Override protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        // we want to draw the path considering only 40 units of distance
        float oneUnit = (float) canvas.getHeight() / 40;

        // The Path is reused between frames, so it is cleared first; without reset each draw would
        // add another copy of the outline.
        path.reset();
        path.moveTo(0, 0);
        // Example with a 400 px tall canvas: oneUnit is 10, so the left edge runs down to y 368.3.
        // The wave rises to 285 at 20% of the width, returns to 368.3 at 54%, rises to about 332
        // at 77%, and ends at the bottom-right corner (width, 400).
        path.lineTo(0, oneUnit * 36.83f);
        path.cubicTo(0, oneUnit * 36.83f, width * 0.06f , oneUnit * 28.5f, width * 0.2f , oneUnit * 28.5f);
        path.cubicTo(width * 0.33f , oneUnit * 28.5f, width * 0.44f, oneUnit * 36.28f, width * 0.54f, oneUnit * 36.83f);
        path.cubicTo(width * 0.64f, oneUnit * 37.38f, width * 0.65f , oneUnit * 32.38f, width * 0.77f , oneUnit * 33.17f);
        path.cubicTo(width * 0.88f , oneUnit * 33.96f, width * 1f , oneUnit * 40f, width * 1f , oneUnit * 40f);
        // From the bottom-right corner the outline goes straight up the right edge, and close
        // returns along the top edge to the origin.
        path.lineTo(width, 0);
        path.close();
        canvas.drawPath(path, backgroundPaint);
        super.onDraw(canvas);
    }
}
