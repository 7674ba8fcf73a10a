/*
 * Captures the text of a reply editor together with its image-upload and quote spans, so the draft
 * can travel in a Parcel and be rebuilt later. fromEditable stores each span's current start and
 * end on the span itself, because the spans leave the Editable that held their positions.
 * writeToParcel and CREATOR move the text and both span arrays in one fixed order. applyToEditText
 * replaces an EditText's content and reattaches every span at its stored range.
 */
package com.privevex.hwzreader.post.reply;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import com.privevex.hwzreader.utils.span.ImgUploadSpan;
import com.privevex.hwzreader.utils.span.ReplyQuoteSpan;

public class EditableParcelable implements Parcelable {
    private String text;
    private ImgUploadSpan[] imgSpans;
    private ReplyQuoteSpan[] quoteSpans;

    /**
     * Private, so instances come only from fromEditable or from CREATOR.
     */
    private EditableParcelable(String text, ImgUploadSpan[] imgSpans, ReplyQuoteSpan[] quoteSpans) {
        this.text = text;
        this.imgSpans = imgSpans;
        this.quoteSpans = quoteSpans;
    }

    public void applyToEditText(Context c, EditText editText) {
        Editable editable = editText.getText();
        // Clearing before appending makes offsets count from zero again, which the stored span
        // ranges rely on.
        editable.clear();
        editable.append(text);
        for (ImgUploadSpan span : imgSpans) {
            // Each span is restored with the Context's resources before it is set back on the
            // text.
            span.restore(c.getResources());
            editable.setSpan(span, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (ReplyQuoteSpan span : quoteSpans) {
            span.restore(c);
            editable.setSpan(span, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static EditableParcelable fromEditable(Editable editable) {
        ImgUploadSpan[] imgSpans = editable.getSpans(0, editable.length(), ImgUploadSpan.class);
        for (ImgUploadSpan span : imgSpans) {
            // The range is kept on the span so it survives parceling; a span covering characters 5
            // to 9 carries 5 and 9 with it.
            span.setRange(editable.getSpanStart(span), editable.getSpanEnd(span));
        }
        ReplyQuoteSpan[] quoteSpans = editable.getSpans(0, editable.length(), ReplyQuoteSpan.class);
        for (ReplyQuoteSpan span : quoteSpans) {
            span.setRange(editable.getSpanStart(span), editable.getSpanEnd(span));
        }
        return new EditableParcelable(editable.toString(), imgSpans, quoteSpans);
    }

    public String getText() {
        return text;
    }

    public ImgUploadSpan[] getImgSpans() {
        return imgSpans;
    }

    public ReplyQuoteSpan[] getQuoteSpans() {
        return quoteSpans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // Each array length is written before its typed array because createFromParcel must size
        // the array before reading into it. The read order must match this write order exactly.
        dest.writeInt(imgSpans.length);
        dest.writeTypedArray(imgSpans, flags);
        dest.writeInt(quoteSpans.length);
        dest.writeTypedArray(quoteSpans, flags);
    }

    public static final Creator<EditableParcelable> CREATOR = new Creator<EditableParcelable>() {
        @Override
        public EditableParcelable createFromParcel(Parcel source) {
            String text = source.readString();
            // Reads the count, allocates that many slots, then fills them, in the same order the
            // values were written.
            ImgUploadSpan[] imgs = ImgUploadSpan.CREATOR.newArray(source.readInt());
            source.readTypedArray(imgs, ImgUploadSpan.CREATOR);
            ReplyQuoteSpan[] quotes = ReplyQuoteSpan.CREATOR.newArray(source.readInt());
            source.readTypedArray(quotes, ReplyQuoteSpan.CREATOR);
            return new EditableParcelable(text, imgs, quotes);
        }

        @Override
        public EditableParcelable[] newArray(int size) {
            return new EditableParcelable[size];
        }
    };
}
