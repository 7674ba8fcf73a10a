package com.privevex.hwzreader.utils.span;

import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

public class ImgSpanHelper {
    /** The one character a span stands on in the reply box. */
    private static final String PLACEHOLDER = "\uFFFC";

    /** Inserts a one-character placeholder carrying the span at the cursor. */
    public static void insertSpan(Object span, EditText editText) {
        Editable text = editText.getText();
        int at = Math.max(Math.min(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
        text.insert(at, PLACEHOLDER);
        text.setSpan(span, at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
