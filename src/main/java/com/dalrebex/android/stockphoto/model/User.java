/*
 * Plain mutable holder of a user's identity, password and session key, with no parsing
 * annotations.
 */
package com.dalrebex.android.stockphoto.model;

/**
 * Represents a user.
 */
public class User {
    public String email;
    public String firstName;
    public String lastName;
    public String userName;
    public String password;
    public String id;
    public String sessionKey;
    public String facebookId;
}
