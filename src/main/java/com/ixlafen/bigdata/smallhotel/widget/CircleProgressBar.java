/*
 * Custom view that draws a disc, an arc sweeping clockwise from the top in proportion to progress
 * over totalProgress, and a centred label. Each setter stores its value and requests a redraw.
 * onDraw derives every size from the view's current width and height, so the drawing scales with
 * the view.
 */
package com.ixlafen.bigdata.smallhotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 启动页的跳过按钮：圆环画出 progress / totalProgress，中间写“跳过”。
 * setProgress 也会在子线程里调用，所以用 postInvalidate 重画。
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int totalProgress = 100;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disc radius is half the width and the disc is centred vertically, so a square view
        // is assumed. The stroke is a twelfth of the width, for example 8 px on a 96 px view.
        float half = getWidth() / 2f;
        float stroke = getWidth() / 12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawCircle(half, getHeight() / 2f, half, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFFF9800);
        // Inset by half the stroke so the thick arc stays inside the view instead of being clipped
        // at its edges.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // -90 starts the arc at the top. 360f makes the sweep a float, so small values are not
        // truncated. For example, 30 of 100 gives 108 degrees.
        canvas.drawArc(oval, -90, 360f * progress / totalProgress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Text size follows the view height, about 29 px on a 100 px view.
        paint.setTextSize(getHeight() / 3.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text's vertical centre sits on the midline.
        canvas.drawText("跳过", half, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
