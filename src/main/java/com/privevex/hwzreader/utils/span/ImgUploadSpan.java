package com.privevex.hwzreader.utils.span;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.privevex.hwzreader.R;

/**
 * Stands for one uploaded image in the reply box, shown as "Image". On sending, its character is
 * replaced by getMarkup().
 */
public class ImgUploadSpan extends LabelSpan implements Parcelable {
    private String link;

    public ImgUploadSpan(String link, Resources resources) {
        this.link = link;
        restore(resources);
    }

    private ImgUploadSpan(String link) {
        this.link = link;
    }

    /** The BBCode that posts the uploaded image. */
    public String getMarkup() {
        return "[IMG]" + link + "[/IMG]";
    }

    /** Makes the label again after the span came out of a Parcel. */
    public void restore(Resources resources) {
        setLabel(resources, resources.getString(R.string.reply_image_label));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeInt(getStart());
        dest.writeInt(getEnd());
    }

    public static final Creator<ImgUploadSpan> CREATOR = new Creator<ImgUploadSpan>() {
        @Override
        public ImgUploadSpan createFromParcel(Parcel source) {
            ImgUploadSpan span = new ImgUploadSpan(source.readString());
            span.setRange(source.readInt(), source.readInt());
            return span;
        }

        @Override
        public ImgUploadSpan[] newArray(int size) {
            return new ImgUploadSpan[size];
        }
    };
}
