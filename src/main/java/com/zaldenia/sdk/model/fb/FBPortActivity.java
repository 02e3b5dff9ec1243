/*
 * Same page and behaviour as FBMainAcitivty, with the portrait layout.
 */
package com.zaldenia.sdk.model.fb;

import com.zaldenia.sdk.R;

/** The Facebook page in portrait. */
public class FBPortActivity extends FBMainAcitivty {
    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_fb_port_activity;
    }
}
