package com.privevex.hwzreader.utils.span;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class ImgUploadSpan implements Parcelable {
    public String getMarkup() {
        return "";
    }

    public void restore(Resources resources) {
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

    public static final Creator<ImgUploadSpan> CREATOR = new Creator<ImgUploadSpan>() {
        @Override
        public ImgUploadSpan createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public ImgUploadSpan[] newArray(int size) {
            return new ImgUploadSpan[size];
        }
    };
}
