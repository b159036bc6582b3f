/*
 * Reads only the outcome of a tracking-agreement reply, namely the stat attribute and an optional
 * err element; other content is ignored because the root is not strict.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model representing a tracking agreement returned by the API.
 */
@Root(strict = false)
public class TrackingAgreement {
    @Attribute(required = false)
    private String stat;

    @Element(required = false)
    private Err err;

    public Err getErr() {
        return err;
    }

    public String getStat() {
        return stat;
    }

    @Override
    public String toString() {
        return "Stat = " + stat;
    }
}
