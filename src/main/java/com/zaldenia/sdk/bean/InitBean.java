/*
 * Holds the init reply, filled by HttpConfig's plain Gson, which maps JSON keys to these field
 * names exactly as written, so a renamed field stops being read. There are only getters. An absent
 * int key stays 0 and an absent string key stays null.
 */
package com.zaldenia.sdk.bean;

/** Reply of init/init: the device's session and the switches the server sets for this game. */
public class InitBean {
    private String access_token;
    private String uid;
    private int status;
    private int force_update;
    private String download_link;
    private String notice_url;
    private String notice_content;
    private int notice_status;
    private int notice_limit;
    private int default_pay;
    /**
     * SPGameEvent reports events only when this is 1; any other value, including 0 from an absent
     * key, turns them off.
     */
    private int event_status;
    private int user_level_status;
    private int fb_open;
    /**
     * IView formats the deleted-account message with this value whenever that code arrives.
     */
    private String services_account;
    private String service_url;
    private int register_limit;
    private int facebook_login;
    private int guest_login;
    private int google_login;
    private int kakao_login;
    private int cancel_auto_login;
    private String kakao_key;
    private String share_content;
    private String public_key;

    public String getAccess_token() { return access_token; }
    public String getUid() { return uid; }
    public int getStatus() { return status; }
    public int getForce_update() { return force_update; }
    public String getDownload_link() { return download_link; }
    public String getNotice_url() { return notice_url; }
    public String getNotice_content() { return notice_content; }
    public int getNotice_status() { return notice_status; }
    public int getNotice_limit() { return notice_limit; }
    public int getDefault_pay() { return default_pay; }
    public int getEvent_status() { return event_status; }
    public int getUser_level_status() { return user_level_status; }
    public int getFb_open() { return fb_open; }
    public String getServices_account() { return services_account; }
    public String getService_url() { return service_url; }
    public int getRegister_limit() { return register_limit; }
    public int getFacebook_login() { return facebook_login; }
    public int getGuest_login() { return guest_login; }
    public int getGoogle_login() { return google_login; }
    public int getKakao_login() { return kakao_login; }
    public int getCancel_auto_login() { return cancel_auto_login; }
    public String getKakao_key() { return kakao_key; }
    public String getShare_content() { return share_content; }
    public String getPublic_key() { return public_key; }
}
