package com.rf.library.picker.image;

/**
 * Image entry holding a path, a list position and a selection flag. The path defaults to an empty
 * string.
 */
public final class ImageItem {
    private String path = "";
    private int position;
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

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int value) {
        this.position = value;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
