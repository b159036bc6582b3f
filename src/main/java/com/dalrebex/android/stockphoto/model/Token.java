/*
 * Plain holder of the refresh reply that AccountHelper.refreshToken reads.
 */
package com.dalrebex.android.stockphoto.model;

public class Token {
    public String accessToken = "";
    public String refreshToken = "";
    public String tokenType = "";
    public int expireInSecond = 0;
}
