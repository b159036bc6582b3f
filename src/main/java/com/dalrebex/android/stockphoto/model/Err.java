/*
 * Error detail parsed from XML: code and errcode come from attributes, and the message from the
 * element's text content. It can also be built directly with all three values.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class Err {

    @Attribute(required = false)
    private String code;
    @Attribute(required = false)
    private String errcode;
    @Text(required = false)
    private String message;

    /**
     * No-argument constructor used when deserializing; every field stays null until mapped.
     */
    public Err() {
    }

    public Err(String code, String errcode, String message) {
        this.code = code;
        this.errcode = errcode;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getErrcode() {
        return errcode;
    }


    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, for example "Code: null Errcode: 5 message: x".
        return "Code: "+code+" Errcode: "+errcode+" message: "+message;
    }
}
