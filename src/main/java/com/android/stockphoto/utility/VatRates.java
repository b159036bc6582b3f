/*
 * Answers whether a country code has a VAT rate and what that rate is. The rates come from a fixed
 * JSON table keyed by upper-case two-letter code, which is parsed again on every call.
 */
package com.android.stockphoto.utility;

public class VatRates {
    /**
     * Each entry holds an integer percentage under vatRate and a currency; only vatRate is read
     * here.
     */
    private static String vatRatesJson = "{\"AT\" : {\"vatRate\" : 20, \"currency\" : \"EUR\"}, \"BE\" : {\"vatRate\" : 21, \"currency\" : \"EURO\"}, \"BG\" : {\"vatRate\" : 20, \"currency\" : \"USD\"}, \"CY\" : {\"vatRate\" : 19, \"currency\" : \"EUR\"}, \"CZ\" : {\"vatRate\" : 21, \"currency\" : \"CZK\"}, \"DE\" : {\"vatRate\" : 19, \"currency\" : \"EUR\"}, \"DK\" : {\"vatRate\" : 25, \"currency\" : \"EUR\"}, \"EE\" : {\"vatRate\" : 20, \"currency\" : \"EUR\"}, \"ES\" : {\"vatRate\" : 21, \"currency\" : \"EUR\"}, \"FI\" : {\"vatRate\" : 24, \"currency\" : \"EUR\"}, \"FR\" : {\"vatRate\" : 20, \"currency\" : \"EUR\"}, \"FX\" : {\"vatRate\" : 20, \"currency\" : \"EUR\"}, \"GB\" : {\"vatRate\" : 20, \"currency\" : \"GBP\"}, \"GR\" : {\"vatRate\" : 24, \"currency\" : \"EUR\"}, \"HR\" : {\"vatRate\" : 25, \"currency\" : \"EUR\"}, \"HU\" : {\"vatRate\" : 27, \"currency\" : \"USD\"}, \"IE\" : {\"vatRate\" : 23, \"currency\" : \"EUR\"}, \"IT\" : {\"vatRate\" : 22, \"currency\" : \"EUR\"}, \"LT\" : {\"vatRate\" : 21, \"currency\" : \"EUR\"}, \"LU\" : {\"vatRate\" : 17, \"currency\" : \"EURO\"}, \"LV\" : {\"vatRate\" : 21, \"currency\" : \"EUR\"}, \"MT\" : {\"vatRate\" : 18, \"currency\" : \"EUR\"}, \"NL\" : {\"vatRate\" : 21, \"currency\" : \"EURO\"}, \"PL\" : {\"vatRate\" : 23, \"currency\" : \"PLN\"}, \"PT\" : {\"vatRate\" : 23, \"currency\" : \"EUR\"}, \"RO\" : {\"vatRate\" : 19, \"currency\" : \"EUR\"}, \"SE\" : {\"vatRate\" : 25, \"currency\" : \"SEK\"}, \"SI\" : {\"vatRate\" : 22, \"currency\" : \"EUR\"}, \"SK\" : {\"vatRate\" : 20, \"currency\" : \"EUR\"} }";

    /**
     * Case-insensitive, so "de" matches "DE". A null code throws NullPointerException, which is
     * not caught here.
     */
    public static boolean hasVatRate(String countryCode) {
        try {
            countryCode = countryCode.toUpperCase();
            org.json.JSONObject json = new org.json.JSONObject(vatRatesJson);
            if (json.has(countryCode))
                return true;
        } catch (org.json.JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * Returns the rate as a fraction: "hu" finds 27 and returns 0.27. An unknown code and a parse
     * failure both give 0.0f, so call hasVatRate first to tell them from a real zero.
     */
    public static float getVatRate(String countryCode) {
        try {
            countryCode = countryCode.toUpperCase();
            org.json.JSONObject json = new org.json.JSONObject(vatRatesJson);
            if (json.has(countryCode)) {
                org.json.JSONObject obj = json.getJSONObject(countryCode);
                return obj.getInt("vatRate") / 100.0f;
            }

        } catch (org.json.JSONException e) {
            return 0.0f;
        }
        return 0.0f;
    }
}
