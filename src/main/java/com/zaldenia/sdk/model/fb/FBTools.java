package com.zaldenia.sdk.model.fb;

import android.text.TextUtils;

/**
 * The role the Facebook pages share for (set whenever the game reports a role). Its ids go with a
 * share as the link's ref, so a visit through the link can be credited to that role.
 */
public enum FBTools {
    FB_TOOLS;

    public RoleBean roleOldBean;

    public void setRoleOldBean(RoleBean roleBean) {
        this.roleOldBean = roleBean;
    }

    /** "server_role" of the current role (letters, digits and underscores only), or null. */
    public String shareRef() {
        if (roleOldBean == null || TextUtils.isEmpty(roleOldBean.getRole_id())) {
            return null;
        }
        String ref = (roleOldBean.getServer_id() == null ? "" : roleOldBean.getServer_id()) + "_" + roleOldBean.getRole_id();
        ref = ref.replaceAll("[^A-Za-z0-9_]", "");
        return ref.length() > 50 ? ref.substring(0, 50) : ref;
    }
}
