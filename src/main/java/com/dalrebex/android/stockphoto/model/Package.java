package com.dalrebex.android.stockphoto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One plan of the JSON plan list. price is a plain decimal string such as "29.00".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Package {
    /**
     * Unknown JSON fields are ignored. The values stay as read, and price is not parsed to a
     * number here.
     */
    private String id;
    private String description;
    private String price;
    private String currencyCode;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
