/*
 * Holds one stored user account row for ORMLite: names, email, username and password, session key,
 * Facebook id, last login, access and refresh tokens and the token expiry date. Fields are
 * package-private and mapped by annotation. Setters return the same object, so a caller can fill
 * an account in one chained expression before handing it to the account DAO.
 */
package com.dalrebex.android.stockphoto.database.dao;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class AccountDB {
    /**
     * The database assigns _id on insert, and allowGeneratedIdInsert also lets a row go in with an
     * id already set. No setter exists for it, so only ORMLite or code in this package writes it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    int _id;
    @DatabaseField
    String username;
    @DatabaseField
    String firstname;
    @DatabaseField
    String lastname;
    @DatabaseField
    String password;
    @DatabaseField
    String sessionkey;
    @DatabaseField
    String facebookId;
    @DatabaseField
    Date lastLogin;
    @DatabaseField
    String token;// access_token
    @DatabaseField
    String refreshToken;
    @DatabaseField
    Date tokenExpire;
    @DatabaseField
    String email;

    /////////
    //  GETTERS
    ///////

    public String getEmail() {
        return email;
    }

    public String getFacebookId() { return facebookId; }

    public String getFirstname() {
        return firstname;
    }

    public Date getLastLogin() { return lastLogin; }

    public String getLastname() {
        return lastname;
    }

    public String getPassword() {
        return password;
    }

    public String getRefreshToken() { return refreshToken; }

    public String getSessionkey() {
        return sessionkey;
    }

    public String getToken() { return token; }

    public Date getTokenExpire() { return tokenExpire; }

    public String getUsername() {
        return username;
    }

    /////////
    //  SETTERS
    ///////   SETTERS EACH RETURN THE ACCOUNTDB OBJECT (for chaining)

    public AccountDB setEmail(String email) {
        // Each setter assigns the value as given, with no null or format check, and returns this;
        // for example, new AccountDB().setUsername(u).setEmail(e) yields one object with both
        // fields set.
        this.email = email;
        return this;
    }

    public AccountDB setFacebookId(String facebook_id) {
        this.facebookId = facebook_id;
        return this;
    }

    public AccountDB setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public AccountDB setLastLogin(Date last_login) {
        this.lastLogin = last_login;
        return this;
    }

    public AccountDB setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public AccountDB setPassword(String password) {
        this.password = password;
        return this;
    }

    public AccountDB setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public AccountDB setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
        return this;
    }

    public AccountDB setToken(String token) {
        this.token = token;
        return this;
    }

    public AccountDB setTokenExpire(Date tokenExpire) {
        this.tokenExpire = tokenExpire;
        return this;
    }

    public AccountDB setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every column. lastLogin, token, refreshToken and tokenExpire
        // print unquoted, and null fields print as the text null.
        return "Account{" +
                "id=" + _id +
                ", username='" + username + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                ", sessionkey='" + sessionkey + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", lastLogin=" + lastLogin +
                ", access_token=" + token +
                ", refresh_token=" + refreshToken +
                ", tokenExpire=" + tokenExpire +
                '}';
    }
}
