/*
 * LinearLayout that paints a receipt-shaped background with zigzag top and bottom edges behind its
 * children. onSizeChanged rebuilds the outline path whenever the size changes. dispatchDraw fills
 * that path, strokes it, and then lets the children draw on top.
 */
package br.welvora.app.payments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import br.welvora.app.R;

public class ReceiptView extends LinearLayout {

    private Path path = new Path();
    private Paint backgroundPaint = new Paint();


    public ReceiptView(Context context) {
        super(context);
    }

    public ReceiptView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiptView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        path.reset();
        int sections;
        // Tooth width starts at 13dp. Sections is how many whole teeth fit in w - 3, and side is
        // then stretched so those teeth exactly span that width. At density 1 with w = 103, that
        // gives 100 / 13 = 7 sections and a side of 100 / 7 ≈ 14.29.
        float side = TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP,
                        13, getResources().getDisplayMetrics());
        sections = (int) ((w -3) / side);
        side = (float) (w - 3) / sections;


        // Half a tooth width is used as the tooth height, so every tooth's point is a right angle.
        float midHeightSide = side / 2;
        int i = 0;

        float sumStart = midHeightSide;
        // The outline runs down the left edge from y = mid to h - mid, zigzags right along the
        // bottom touching y = h at each tooth centre, climbs the right edge at x = w - 3, then
        // zigzags back left along the top touching y = 0.
        path.moveTo(0, sumStart);
        path.lineTo(0, h - sumStart);
        for (i = 0; i < sections; i++) {
            float delta = side * i;
            path.lineTo(delta + midHeightSide, h);
            path.lineTo(delta + side, h - sumStart);
        }
        path.lineTo(w - 3, sumStart);
        for (i = 0; i < sections; i++) {
            float delta = w - 3 - (side * i);
            path.lineTo(delta - midHeightSide, 0);
            path.lineTo(delta - side, sumStart);
        }
        path.lineTo(0, sumStart);

        path.close();

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // One Paint object is reused for both passes, so style, colour and width are reset on
        // every draw.
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.receipt_fill));
        canvas.drawPath(path, backgroundPaint);

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.receipt_stroke));
        backgroundPaint.setStrokeWidth(1);
        canvas.drawPath(path, backgroundPaint);

        // The parent draws the children last so they sit above the filled shape.
        super.dispatchDraw(canvas);
    }
}
