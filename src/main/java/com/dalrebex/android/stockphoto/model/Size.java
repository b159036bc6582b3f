/*
 * Holds eight XML attributes of a size element, all required and all kept as strings: width,
 * height, output width and height, format, raw size, label and price.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Strict root: every attribute must be present, and unknown ones make parsing fail.
 */
@Root
public class Size {
    @Attribute
    private String format;

    @Attribute
    private String width;

    @Attribute
    private String height;

    @Attribute
    private String rawSize;

    @Attribute
    private String label;

    @Attribute
    private String outputWidth;

    @Attribute
    private String outputHeight;

    @Attribute
    private String price;

    public String getFormat() {
        return format;
    }

    public String getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public String getOutputHeight() {
        return outputHeight;
    }

    public String getOutputWidth() {
        return outputWidth;
    }

    public String getPrice() {
        return price;
    }

    public String getRawSize() {
        return rawSize;
    }

    public String getWidth() {
        return width;
    }
}
