/*
 * Takes its value from the keyword element's text content.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Text;

public class Keyword {
    @Text(required = false)
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
