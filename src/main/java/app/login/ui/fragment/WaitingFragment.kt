/*
 * Displays a fixed waiting layout; it has no setup, listeners or data loading, so its only
 * behaviour is the layout it inflates.
 */
package app.login.ui.fragment

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class WaitingFragment : CommonFragment<CommonPresenter>() {
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)

    }

    override fun getLayoutViewId(): Int {
        return R.layout.sp_fg_waitting
    }


    override fun openNetUpdateData() {
    }

    override fun baseInit() {
    }
}
