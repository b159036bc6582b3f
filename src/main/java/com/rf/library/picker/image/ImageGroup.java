/*
 * Holds a title, empty by default, and a Vector of ImageItem entries. getItems returns that same
 * Vector, so callers add items through it. setName and setIndex store nothing.
 */
package com.rf.library.picker.image;

import java.util.Vector;

public final class ImageGroup {
    private String title = "";
    private Vector<ImageItem> items = new Vector<>();

    // the name is not stored
    public final void setName(String value) {
    }

    public final void setIndex(int value) {
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final Vector<ImageItem> getItems() {
        return this.items;
    }
}
