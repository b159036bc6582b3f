/*
 * Holds two required XML attributes, model and property, read by Simple XML.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;

public class Release {
    @Attribute
    private String model;

    @Attribute
    private String property;

    public String getModel() {
        return model;
    }

    public String getProperty() {
        return property;
    }
}
