/*
 * Holds the login reply as parsed by Gson; the field names are the JSON keys, and with no setters
 * Java code only reads it.
 */
package com.zaldenia.sdk.bean;

/** Reply of user/login. account_type: 1 email, 2 guest, 3 Facebook, 4 Kakao, 5 Google; email is empty until one is bound. */
public class LoginBean {
    private String uuid;
    private String username;
    private String login_token;
    private String login_code;
    /**
     * An absent key reads as 0, which matches none of the types listed above.
     */
    private int account_type;
    private String email;
    private int bind_state;

    public String getUuid() { return uuid; }
    public String getUsername() { return username; }
    public String getLogin_token() { return login_token; }
    public String getLogin_code() { return login_code; }
    public int getAccount_type() { return account_type; }
    public String getEmail() { return email; }
    public int getBind_state() { return bind_state; }
}
