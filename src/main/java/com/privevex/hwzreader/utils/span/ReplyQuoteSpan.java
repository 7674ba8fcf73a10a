package com.privevex.hwzreader.utils.span;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class ReplyQuoteSpan implements Parcelable {
    public ReplyQuoteSpan(String authorName, long postId) {
    }

    public void bind(Context context) {
    }

    public long getPostId() {
        return 0;
    }

    public void restore(Context context) {
    }

    public void setRange(int start, int end) {
    }

    public int getStart() {
        return 0;
    }

    public int getEnd() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ReplyQuoteSpan> CREATOR = new Creator<ReplyQuoteSpan>() {
        @Override
        public ReplyQuoteSpan createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public ReplyQuoteSpan[] newArray(int size) {
            return new ReplyQuoteSpan[size];
        }
    };
}
