/*
 * Maps an image element's optional attributes into strings. It adds two unmapped flags, selected
 * and checked, that hold view state. Helpers derive a display id, an English date with an ordinal
 * suffix, and a lowercase dash-joined slug from the description.
 */
package com.dalrebex.android.stockphoto.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Image {
    @Attribute(name = "id", required = false)
    private String id;
    @Attribute(required = false)
    private String description;
    @Attribute(required = false)
    private String date;
    @Attribute(required = false)
    private String usd_cost;
    @Attribute(required = false)
    private String contributorid;
    @Attribute(required = false)
    private String image_id;
    @Attribute(required = false)
    private String mediatype;
    @Attribute(required = false)
    private String width;
    @Attribute(required = false)
    private String height;
    @Attribute(required = false)
    private String download_type;
    @Attribute(required = false)
    private String filename;
    @Attribute(required = false)
    private String folder;
    @Attribute(required = false)
    private String res;
    /**
     * No annotation, so this is never read from XML and starts false.
     */
    private boolean isSelected;
    private boolean isChecked;

    public String getContributorid() {
        return contributorid;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload_type() {
        return download_type;
    }

    public String getFilename() {
        return filename;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Parses the date attribute in yyyy-MM-dd HH:mm:ss form; text that does not match throws
     * ParseException.
     */
    public String getFormattedDate() throws ParseException {
        Date myDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);

        String theDay = new SimpleDateFormat("d",Locale.US).format(myDate);

        SimpleDateFormat sdf;
        // The suffix depends on the day's last digit, with 11 to 13 excluded. Day 21 gets st and
        // day 22 gets nd, while days 11, 12 and 13 fall through to th.
        if (theDay.endsWith("1") && !theDay.endsWith("11")) {
             sdf = new SimpleDateFormat("MMMM d'st', yyyy", Locale.US);
        }
        else if (theDay.endsWith("2") && !theDay.endsWith("12")) {
             sdf = new SimpleDateFormat("MMMM d'nd', yyyy", Locale.US);
        }
        else if (theDay.endsWith("3") && !theDay.endsWith("13")) {
             sdf = new SimpleDateFormat("MMMM d'rd', yyyy", Locale.US);
        }

        else {
             sdf = new SimpleDateFormat("MMMM d'th', yyyy", Locale.US);
        }
        return(sdf.format(myDate));
    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        // Falls back to image_id when the id attribute was absent, so either attribute name
        // supplies the id.
        return id == null ? getImage_id() : id;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getMediatype() {
        return mediatype;
    }

    public String getRes() {
        return res;
    }

    public String getShortDescription() {
        if (description == null) {
            return null;
        }
        String shortDescription;
        // Keeps only ASCII letters, digits and spaces, so punctuation and tabs vanish. "Red Car,
        // on road!" becomes "Red Car on road".
        String onlyChar = description.replaceAll("[^a-zA-Z0-9 ]", "");
        // Each run of spaces becomes one dash, giving "Red-Car-on-road". Leading or trailing
        // spaces leave a dash at that end.
        String dashText = onlyChar.replaceAll("\\s+","-");
        int lenText = dashText.length();
        // Caps the slug at 100 characters before lowercasing.
        if (lenText > 100) {
            shortDescription = dashText.substring(0, 100);
        } else {
            shortDescription = dashText;
        }
        return shortDescription.toLowerCase();
    }

    public String getUsd_cost() {
        return usd_cost;
    }

    public String getWidth() {
        return width;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setContributorid(String contributorid) {
        this.contributorid = contributorid;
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

    public void setId(String imageId) {
        this.id = imageId;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
