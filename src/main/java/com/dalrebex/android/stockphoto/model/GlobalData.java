/*
 * Process-wide state holder reached through a lazily created singleton. It keeps the current image
 * search data, a result image list, language codes read from string resources and an optional
 * country override. Country getters fall back to the device locale whenever no override has been
 * set.
 */
package com.dalrebex.android.stockphoto.model;

import android.content.Context;

import com.dalrebex.android.stockphoto.R;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalData {

    private ArrayList<Image> imageList = new ArrayList<Image>();
    private ArrayList<Image> resultImageList = new ArrayList<Image>();
    private ImageData imageData;
    private String languageCode;
    private String sysLanguageCode;
    private String lightboxId;
    private String countryCode = null;

    /**
     * Created on the first getGlobalInstance call and shared by all later calls.
     */
    private static GlobalData globalData = null;
    public static GlobalData getGlobalInstance() {
        if (globalData == null) {
            globalData = new GlobalData();
        }
        return globalData;
    }

    /**
     * Reads the same language_code resource as setLanguageCode, so both codes end up equal.
     */
    private void setSysLanguageCode(Context context) {
        this.sysLanguageCode = context.getString(R.string.language_code).toLowerCase();
    }
    /**
     * A null override falls back to the default locale's country, lowercased. A set override is
     * lowercased as well, so "US" yields "us".
     */
    public String getCountryCode() {
        if (this.countryCode == null) {
            return Locale.getDefault().getCountry().toLowerCase();
        } else {
            return this.countryCode.toLowerCase();
        }
    }
    /**
     * Same source as getCountryCode but uppercased, so an override of "us" yields "US".
     */
    public String getCountryShort() {
        if (this.countryCode == null) {
            return Locale.getDefault().getCountry().toUpperCase();
        } else {
            return this.countryCode.toUpperCase();
        }
    }
    public ImageData getImageData() {
        return imageData;
    }

    public String getLanguageCode() {
        return languageCode;
    }
    public String getLightboxId() {
        return lightboxId;
    }
    /**
     * Starts as an empty list; setResultImageList replaces the list object rather than filling it.
     */
    public ArrayList<Image> getResultImageList() {
        return resultImageList;
    }

    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }
    /**
     * Reads the language code from language_code, then sets the system language from it too.
     */
    public void setLanguageCode(Context context) {
        this.languageCode = context.getString(R.string.language_code).toLowerCase();
        setSysLanguageCode(context);
    }

    public void setResultImageList(ArrayList<Image> resultImageList) {
        this.resultImageList = resultImageList;
    }
}
