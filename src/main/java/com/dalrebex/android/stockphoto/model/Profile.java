/*
 * Maps a profile reply, read with Simple XML, into a read-only object with lenient parsing. strict
 * = false lets unknown elements and attributes be skipped, and required = false lets each field be
 * absent. stat and err mirror the outcome fields of Response, and the rest describe the user's
 * account.
 */
package com.dalrebex.android.stockphoto.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model representing a user profile.
 */
@Root(strict = false)
public class Profile {
    @Attribute(required = false)
    private String stat;

    @Element(required = false)
    private Err err;

    @Attribute(required = false)
    private String username;

    /**
     * Unlike the other values, total is read from a child element rather than an attribute.
     */
    @Element(required = false)
    private String total;

    @Attribute(required = false)
    private String credit;

    @Attribute(required = false)
    private String subscription;

    @Attribute(required = false)
    private String country;

    @Attribute(required = false)
    private String subs_type;

    /**
     * The three agreement values start at "0" and keep it when the reply omits them.
     */
    @Attribute(required = false)
    private String agreement_newsletter = "0";

    @Attribute(required = false)
    private String agreement_tracking = "0";

    @Attribute(required = false)
    private String agreement_age = "0";

    public String getAgreement_age() {
        return agreement_age;
    }

    public String getAgreement_newsletter() {
        return agreement_newsletter;
    }

    public String getAgreement_tracking() {
        return agreement_tracking;
    }

    public String getCountry() {
        return country;
    }

    /**
     * A missing credit reads as "0", so callers can show or parse it without a null check;
     * subscription is handled the same way.
     */
    public String getCredit() {
        return credit == null ? "0" : credit;
    }

    public Err getErr() {
        return err;
    }

    public String getStat() {
        return stat;
    }

    public String getSubs_type() {
        return subs_type;
    }

    public String getSubscription() {
        return subscription == null ? "0" : subscription;
    }

    public String getTotal() {
        return total;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Get string representation of this user profile.
     */
    @Override
    public String toString() {
        // Leaves out total, so logged profiles do not show it.
        return "Profile{"
                + "stat='" + stat + '\''
                + ", err=" + err
                + ", username='" + username + '\''
                + ", credit='" + credit + '\''
                + ", subscription='" + subscription + '\''
                + ", subs_type='" + subs_type + '\''
                + ", agreement_newsletter'" + agreement_newsletter + '\''
                + ", agreement_tracking'" + agreement_tracking + '\''
                + ", agreement_age'" + agreement_age + '\''
                + ", country'" + country + '\''
                + '}';
    }
}
