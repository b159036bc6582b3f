/*
 * Holds an XML reply to a newsletter agreement request: a stat attribute and an optional nested
 * err element. Because strict is false, unknown elements are ignored.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NewsletterAgreement {
    @Attribute(required = false)
    private String stat;

    @Element(required = false)
    private Err err;

    public String getStat() {
        return stat;
    }

    public Err getErr() {
        return err;
    }

    @Override
    public String toString() {
        return "Stat = "+stat;
    }
}
