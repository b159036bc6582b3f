/*
 * Wraps a list reply for lightboxes: a stat and total as attributes, an optional err, and lightbox
 * entries placed directly under the root.
 */
package com.dalrebex.android.stockphoto.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Lightboxes {

    @Element(required = false)
    private Err err;

    @Attribute(required = false)
    private String total;

    @Attribute(required = false)
    private String stat;

    @ElementList(entry = "lightbox", required = false, inline = true)
    private List<Lightbox> lightbox;

    public Err getErr() {
        return err;
    }

    /**
     * Returns the inline lightbox list, which may be null when no entries are present.
     */
    public List<Lightbox> getLightboxes() {
        return lightbox;
    }

    public String getStat() {
        return stat;
    }

    public String getTotal() {
        return total;
    }
}
