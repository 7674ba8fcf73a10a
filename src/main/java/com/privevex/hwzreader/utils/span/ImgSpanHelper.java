package com.privevex.hwzreader.utils.span;

import android.widget.EditText;

public class ImgSpanHelper {
    public static void insertSpan(Object span, EditText editText) {
        throw new UnsupportedOperationException();
    }
}
