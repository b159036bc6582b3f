/*
 * Holds one page of image search results: the paging figures pages, total, page and perpage as
 * string attributes, and the images as a list. Each entry is an image element placed directly
 * under the root with no wrapper, because the list is inline.
 */
package com.dalrebex.android.stockphoto.model;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ImageData {

    @Attribute(required = false)
    private String pages;
    @Attribute(required = false)
    private String total;
    @Attribute(required = false)
    private String page;
    @Attribute(required = false)
    private String perpage;

    @ElementList(required = false,entry = "image",inline = true)
    ArrayList<Image> image;

    public ArrayList<Image> getImage() {
        return image;
    }

    public String getPage() {
        return page;
    }

    public String getPages() {
        return pages;
    }

    public String getPerpage() {
        return perpage;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Setters allow building a page in code, for example when merging results.
     */
    public void setImage(ArrayList<Image> image) {
        this.image = image;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setPerpage(String perpage) {
        this.perpage = perpage;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ImageData{" +
                "image=" + image +
                ", page='" + page + '\'' +
                ", pages='" + pages + '\'' +
                ", perpage='" + perpage + '\'' +
                ", total='" + total + '\'' +
                '}';
    }
}
