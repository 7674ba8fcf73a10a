package com.privevex.hwzreader.utils.span;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.privevex.hwzreader.R;

/**
 * Draws a short label on a tinted box in place of the one character of the reply box it covers,
 * and keeps that character's position for the trip through a Parcel.
 */
abstract class LabelSpan extends ReplacementSpan {
    private static final int PADDING = 8;
    private String label = "";
    private int background;
    private int start;
    private int end;

    /** Keeps the span's position in the text it was taken from. */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** Sets the label and takes the box colour from the resources. */
    void setLabel(Resources resources, String label) {
        this.label = label;
        this.background = resources.getColor(R.color.quote_background);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(label)) + 2 * PADDING;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(background);
        canvas.drawRect(x, top, x + getSize(paint, text, start, end, null), bottom, paint);
        paint.setColor(color);
        canvas.drawText(label, x + PADDING, y, paint);
    }
}
