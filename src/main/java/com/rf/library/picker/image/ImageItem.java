package com.rf.library.picker.image;

/**
 * Image entry holding a path, its MediaStore _ID and a selection flag. The path defaults to an
 * empty string.
 */
public final class ImageItem {
    private String path = "";
    private int mediaId;
    private boolean selected;

    public final void setPath(String value) {
        this.path = value;
    }

    public final void setSelected(boolean value) {
        this.selected = value;
    }

    // the tag is not stored
    public final void setTag(String value) {
    }

    public final String getPath() {
        return this.path;
    }

    public final int getMediaId() {
        return this.mediaId;
    }

    public final void setMediaId(int value) {
        this.mediaId = value;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
