/*
 * Reads a login reply's session element: the session key and username, which must be present, plus
 * an optional secret, period, lightbox id and token fields. AccountHelper.refreshSession copies
 * the session key, tokens and lifetime into the stored account.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A simple data object is used during deserialization of the API response.
 */
@Root(strict = false)
public class Session {
    /**
     * Required: a reply without sesskey or username fails to parse.
     */
    @Attribute
    private String sesskey;

    @Attribute
    private String username;

    @Attribute(required = false)
    private String secret;

    @Attribute(required = false)
    private String period;

    @Attribute(required = false)
    private String lightboxid;

    @Attribute(required = false)
    private String access_token;

    @Attribute(required = false)
    private String token_type;

    @Attribute(required = false)
    private String token_scope;

    @Attribute(required = false)
    private String token_expires_in;

    @Attribute(required = false)
    private String refresh_token;

    public String getLightboxid() {
        return lightboxid;
    }

    public String getPeriod() {
        return period;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getSecret() {
        return secret;
    }

    public String getSesskey() {
        return sesskey;
    }

    public String getToken() {
        return access_token;
    }

    /**
     * Converts the lifetime text to seconds, and a missing or non-numeric value gives 0: "3600"
     * gives 3600, but null or "1h" gives 0.
     */
    public int getTokenExpireSecond() {
        try {
            return Integer.parseInt(token_expires_in);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUsername() {
        return username;
    }


    @Override
    public String toString() {
        // Omits token_type and token_scope.
        return "Session{"
                + "sesskey='" + sesskey + '\''
                + ", username='" + username + '\''
                + ", secret='" + secret + '\''
                + ", period='" + period + '\''
                + ", lightboxid='" + lightboxid + '\''
                + ", access_token='" + access_token + '\''
                + ", refresh_token='" + refresh_token + '\''
                + ", token_expires_in='" + token_expires_in + '\''
                + '}';
    }
}
