package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One category: its shown name and the keyword searched for it. toString gives the name, which is
 * what a list adapter shows.
 */
@Root(strict = false)
public class Category {

    /**
     * Both attributes are optional, so a missing one stays null. strict = false also lets unknown
     * attributes pass.
     */
    @Attribute(required = false)
    private String name;
    @Attribute(required = false)
    private String keyword;

    public Category() {
    }

    public Category(String name, String keyword) {
        this.name = name;
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Returns null when the reply had no name attribute.
     */
    @Override
    public String toString() {
        return name;
    }
}
