/*
 * Maps a contributor element's four attributes. Each attribute is required by default, so an
 * element missing one of them fails to deserialize.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;

public class Contributor {
    @Attribute
    private String datejoined;
    @Attribute
    private String id;
    @Attribute
    private String location;
    @Attribute
    private String realname;

    public String getDatejoined() {
        return datejoined;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getRealname() {
        return realname;
    }
}
