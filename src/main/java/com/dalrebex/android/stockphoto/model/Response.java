/*
 * Top-level envelope of a web-service reply, parsed by Simple XML. Because every field is
 * optional, one class serves replies to different actions. action, stat, err, errcode and message
 * describe the outcome, and payload fields such as session, profile, lightbox, images and image
 * stay null unless the reply contains them.
 */
package com.dalrebex.android.stockphoto.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model representing a generic API response.
 */
@Root
public class Response {
    /**
     * The root is strict, unlike Profile and Session, so a reply with an element or attribute not
     * declared here fails to parse.
     */
    @Attribute(required = false)
    private String action;

    @Attribute(required = false)
    private String stat;

    /**
     * Transactions come as a list whose entries are named transactions_ind; when the list is
     * absent, the getter returns null rather than an empty list.
     */
    @ElementList(entry = "transactions_ind", required = false)
    private List<Transaction> transactions;

    @Element(required = false)
    private Err err;

    @Element(required = false)
    private String total;

    @Element(required = false)
    private String username;

    @Element(required = false)
    private String status;

    @Element(required = false)
    private String errcode;

    @Element(required = false)
    private String message;

    @Element(required = false)
    private Lightbox lightbox;

    /**
     * images and image are mapped by explicit name to fields with different names.
     */
    @Element(name = "images", required = false)
    private ImageData images;

    @Element(name = "image", required = false)
    private ImageDetail imageDetail;

    @Element(required = false)
    private Session session;

    @Element(required = false)
    private Profile profile;

    public String getAction() {
        return action;
    }

    public Err getErr() {
        return err;
    }

    public String getErrcode() {
        return errcode;
    }

    public ImageDetail getImageDetail() {
        return imageDetail;
    }

    public ImageData getImages() {
        return images;
    }

    public Lightbox getLightbox() {
        return lightbox;
    }

    public String getMessage() {
        return message;
    }

    public Profile getProfile() {
        return profile;
    }

    public Session getSession() {
        return session;
    }

    public String getStat() {
        return stat;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The only setter; it lets the image detail be replaced after parsing.
     */
    public void setImage(ImageDetail image) {
        this.imageDetail = image;
    }

    @Override
    public String toString() {
        // Omits username, status, errcode and message.
        return "Response{"
                + "action='" + action + '\''
                + ", stat='" + stat + '\''
                + ", transactions=" + transactions
                + ", err=" + (err != null ? err.toString() : "null")
                + ", total='" + total + '\''
                + ", lightbox=" + lightbox
                + ", images=" + images
                + ", imageDetail=" + imageDetail
                + ", session=" + session
                + ", profile=" + profile
                + '}';
    }
}
