package com.privevex.hwzreader.utils.span;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.privevex.hwzreader.R;

/**
 * Stands for the quote of one post in the reply box, shown as "Quote: author". On sending, its
 * character is replaced by the quote the reply form gives for getPostId().
 */
public class ReplyQuoteSpan extends LabelSpan implements Parcelable {
    private String authorName;
    private long postId;

    public ReplyQuoteSpan(String authorName, long postId) {
        this.authorName = authorName;
        this.postId = postId;
    }

    /** Makes the label shown in the reply box. */
    public void bind(Context context) {
        setLabel(context.getResources(), context.getString(R.string.reply_quote_label, authorName));
    }

    public long getPostId() {
        return postId;
    }

    /** Makes the label again after the span came out of a Parcel. */
    public void restore(Context context) {
        bind(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorName);
        dest.writeLong(postId);
        dest.writeInt(getStart());
        dest.writeInt(getEnd());
    }

    public static final Creator<ReplyQuoteSpan> CREATOR = new Creator<ReplyQuoteSpan>() {
        @Override
        public ReplyQuoteSpan createFromParcel(Parcel source) {
            ReplyQuoteSpan span = new ReplyQuoteSpan(source.readString(), source.readLong());
            span.setRange(source.readInt(), source.readInt());
            return span;
        }

        @Override
        public ReplyQuoteSpan[] newArray(int size) {
            return new ReplyQuoteSpan[size];
        }
    };
}
