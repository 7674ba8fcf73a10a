package com.privevex.hwzreader.entity;

/**
 * An image of the device's media store, with its selection in the picker.
 */
public class Image {
    private long id;
    private String data;
    private boolean selected;

    public Image(long id, String data) {
        this.id = id;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
