/*
 * Portrait form of PointsMallActivity: it supplies the portrait layout and returns 2 from
 * columns(), and inherits everything else.
 */
package com.zaldenia.sdk.model.pointsmall;

import com.zaldenia.sdk.R;

/** The points mall in portrait. */
public class PointsMallProtActivity extends PointsMallActivity {
    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_points_mall_port_activity;
    }

    @Override
    public int columns() {
        return 2;
    }
}
