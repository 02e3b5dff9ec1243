/*
 * Setters only: the two ids are written by callers and not read back in this class.
 */
package com.zaldenia.sdk.model.fb;

/** The role the Facebook pages report for: its id and server. */
public class RoleBean {
    private String role_id;
    private String server_id;

    public void setRole_id(String role_id) { this.role_id = role_id; }
    public void setServer_id(String server_id) { this.server_id = server_id; }
}
