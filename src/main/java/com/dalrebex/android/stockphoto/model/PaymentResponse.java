/*
 * Holds the XML reply to a payment request: a stat attribute plus optional errcode, message, err
 * and transId child elements, all as strings. It is Serializable, so it can be passed inside a
 * Bundle or Intent. Unlike other replies, err is plain text here, not an Err object.
 */
package com.dalrebex.android.stockphoto.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PaymentResponse implements Serializable {
    @Attribute(required = false)
    private String stat;
    @Element(required = false)
    private String errcode;
    @Element(required = false)
    private String message;
    @Element(required = false)
    private String err;
    @Element(required = false)
    private String transId;

    public String getErr() {
        return err;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getMessage() {
        return message;
    }

    public String getStat() {
        return stat;
    }

    public String getTransId() {
        return transId;
    }

    @Override
    public String toString() {
        return "PaymentResponse{" +
                "stat='" + stat + '\'' +
                ", errcode='" + errcode + '\'' +
                ", message='" + message + '\'' +
                ", err='" + err + '\'' +
                ", transId='" + transId + '\'' +
                '}';
    }
}
