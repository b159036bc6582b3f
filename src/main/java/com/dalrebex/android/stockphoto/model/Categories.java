/*
 * Collects Category elements that sit directly under the root, with no wrapper element, because
 * the list is inline; unknown content is ignored.
 */
package com.dalrebex.android.stockphoto.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Categories {
    @ElementList(required = false, inline = true)
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
