/*
 * Draws a filled red right triangle against the top-right corner of the view, sized from the
 * view's width alone.
 */
package br.welvora.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleShapeView extends View {
    public TriangleShapeView(Context context) {
        super(context);
    }

    public TriangleShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The height is taken from the width, not getHeight(); for width 200 the points are
        // (100,0), (200,0) and (200,100), and with an odd width such as 201 the right edge lands
        // at 200.
        int center = getWidth() / 2;
        int height = center;

        Path path = new Path();
        path.moveTo(center, 0);
        path.lineTo(center * 2, 0);
        path.lineTo(center * 2, height);
        path.lineTo(center, 0);
        path.close();


        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawPath(path, paint);
    }
}
