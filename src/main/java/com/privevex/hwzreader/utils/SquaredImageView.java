/*
 * An ImageView whose height always matches its measured width, keeping it square whatever height
 * the parent offers.
 */
package com.privevex.hwzreader.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from the normal measure pass is reused as the height, so the parent's height
        // spec has no effect.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
