/*
 * Holds the XML reply to a download request: a stat attribute plus optional child elements for the
 * hash, URL, download id, error code, message and redownload marker. All values stay strings,
 * including redownload. The root is strict, so an unexpected element fails the read.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Download {

    @Attribute(required = false)
    private String stat;

    @Element(required = false)
    private String downloadHash;
    @Element(required = false)
    private String downloadURL;
    @Element(required = false)
    private String downloadid;
    @Element(required = false)
    private String errcode;
    @Element(required = false)
    private String message;
    @Element(required = false)
    private String redownload;

    public String getDownloadHash() {
        return downloadHash;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getDownloadid() {
        return downloadid;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getMessage() {
        return message;
    }

    public String getRedownload() {
        return redownload;
    }

    public String getStat() {
        return stat;
    }
}
