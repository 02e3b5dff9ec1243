/*
 * A single enum constant holds the last role set, shared by every caller while the process lives.
 */
package com.zaldenia.sdk.model.fb;

/** The role the Facebook pages share for (set whenever the game reports a role). */
public enum FBTools {
    FB_TOOLS;

    public RoleBean roleOldBean;

    public void setRoleOldBean(RoleBean roleBean) {
        this.roleOldBean = roleBean;
    }
}
