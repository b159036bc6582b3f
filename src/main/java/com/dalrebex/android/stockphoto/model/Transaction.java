/*
 * Holds one entry of the transactions list in Response, with every value read from a required XML
 * attribute and kept as a string. Dates arrive as text, and two public methods reformat them for
 * display through a shared private parser.
 */
package com.dalrebex.android.stockphoto.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Model holding information about a transaction
 */
@Root
public class Transaction {
    /**
     * All nineteen attributes are required and the root is strict, so a single missing attribute
     * makes the whole reply fail to parse.
     */
    @Attribute
    private String type;

    @Attribute
    private String discount;

    @Attribute
    private String pps;

    @Attribute
    private String pdate;

    @Attribute
    private String transid;

    /**
     * slots and slots_remain are counts kept as text, so convert them before doing arithmetic.
     */
    @Attribute
    private String slots;

    @Attribute
    private String slots_remain;

    @Attribute
    private String expiry_date;

    @Attribute
    private String method;

    @Attribute
    private String price;

    @Attribute
    private String currency;

    @Attribute
    private String vat;

    @Attribute
    private String status;

    @Attribute
    private String meant_for;

    @Attribute
    private String fraud;

    @Attribute
    private String fraud_score;

    @Attribute
    private String jobref;

    @Attribute
    private String promocode;

    @Attribute
    private String uid;

    private String getExpiry_date() {
        return expiry_date;
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss layout and prints dd MMM yyyy in the US locale. The time part
     * is dropped and the month becomes a three-letter English abbreviation; text in any other
     * layout throws ParseException. New formatters are built on each call, so no formatter state
     * is shared.
     */
    private String getFormattedDate(String rawDate) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputDateFormat.parse(rawDate);
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    private String getPdate() {
        return pdate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * Expiry and purchase dates go through the same formatting, so both methods carry its
     * ParseException.
     */
    public String getFormattedExpiryDate() throws ParseException {
        return getFormattedDate(expiry_date);
    }

    public String getFormattedPdate() throws ParseException {
        return getFormattedDate(pdate);
    }

    public String getFraud() {
        return fraud;
    }

    public String getFraud_score() {
        return fraud_score;
    }

    public String getJobref() {
        return jobref;
    }

    public String getMeant_for() {
        return meant_for;
    }

    public String getMethod() {
        return method;
    }

    public String getPps() {
        return pps;
    }

    public String getPrice() {
        return price;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getSlots() {
        return slots;
    }

    public String getSlots_remain() {
        return slots_remain;
    }

    public String getStatus() {
        return status;
    }

    public String getTransid() {
        return transid;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getVat() {
        return vat;
    }
}
