/*
 * Maps detailed information for one image. The id, folder, filename, orientation and mediatype
 * attributes are required by default, so an element missing any of them fails to deserialize.
 * Description, release and contributor are optional child elements. Keywords and sizes are
 * optional lists that, not being inline, sit inside their own wrapper elements. Setters let the
 * object be filled or adjusted in code after parsing.
 */
package com.dalrebex.android.stockphoto.model;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ImageDetail {

    @Attribute
    private String id;
    @Attribute
    private String folder;
    @Attribute
    private String filename;
    @Attribute
    private String orientation;
    @Attribute
    private String mediatype;

    @Element(required = false)
    private String description;

    @Element(required = false)
    private Release release;

    @Element(required = false)
    private Contributor contributor;

    @ElementList(required = false)
    private ArrayList<Keyword> keywords;

    @ElementList(required = false)
    private ArrayList<Size> sizes;

    public Contributor getContributor() {
        return contributor;
    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }

    public String getFolder() {
        return folder;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Keyword> getKeywords() {
        return keywords;
    }

    public String getMediatype() {
        return mediatype;
    }

    public String getOrientation() {
        return orientation;
    }

    public Release getRelease() {
        return release;
    }

    public ArrayList<Size> getSizes() {
        return sizes;
    }

    public void setContributor(Contributor contributor) {
        this.contributor = contributor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeywords(ArrayList<Keyword> keywords) {
        this.keywords = keywords;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setRelease(Release release) {
        this.release = release;
    }

    public void setSizes(ArrayList<Size> sizes) {
        this.sizes = sizes;
    }
}
