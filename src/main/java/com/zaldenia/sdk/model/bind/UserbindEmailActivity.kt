/*
 * Hosts the guest email-binding steps as fragments in one container and moves between them on
 * IUnbindEmailListener calls. baseInit picks the first step from the intent extra.
 * onAttachFragment gives every warning or code fragment this activity as its listener. open and
 * close then push or pop steps, or hand off to BindEmailActivity and remove this screen through
 * AppManager.
 */
package com.zaldenia.sdk.model.bind

import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.network.core.common.util.AppManager
import app.ui.bindemail.BindEmailActivity
import app.unbind.email.SendCodeFragment
import app.unbind.email.UnbindWarnFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

/**
 * Email binding for a guest: the warning first, or straight to the email step when the account
 * centre opens it with "Y"; the mailed code and password are then taken by BindEmailActivity.
 */
class UserbindEmailActivity : CommonActivity<CommonPresenter>(), IUnbindEmailListener {

    override fun getLayoutViewId(): Any = R.layout.sp_auth_host

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, this)

    override fun baseInit() {
        // Only the exact string Y skips the warning; a missing extra shows it.
        val fromAccountCenter = TextUtils.equals("Y", intent.getStringExtra(IntentTool.EXTRA_STRING))
        // After a restore the fragment manager has already recreated the current step, and adding
        // another would stack a second fragment on it.
        if (supportFragmentManager.findFragmentById(R.id.sp_auth_content) != null) return
        // The first step is not put on the back stack, so closing from it removes the activity
        // rather than leaving an empty container.
        show(if (fromAccountCenter) SendCodeFragment() else UnbindWarnFragment(), false)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // also after a restore, so the fragments' lateinit listener is always set
        if (fragment is UnbindWarnFragment) fragment.unbindEmailListener = this
        if (fragment is SendCodeFragment) fragment.unbindEmailListener = this
    }

    private fun show(fragment: Fragment, back: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.sp_auth_content, fragment)
        if (back) transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    override fun open(type: String?, value: String?) {
        when (type) {
            "openInputEmail" -> show(SendCodeFragment(), true)
            "openBindEmail" -> {
                startActivity(Intent(this, BindEmailActivity::class.java).putExtra("email", value))
                // The remaining steps belong to BindEmailActivity, so this screen is handed to
                // removeActivity instead of staying below it.
                AppManager.getInstance().removeActivity(this)
            }
        }
    }

    override fun close(type: String?) {
        // With a step on the back stack, close goes back one step; from the first step the whole
        // screen is removed.
        if (type != "closeInputEmail") return
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else AppManager.getInstance().removeActivity(this)
    }
}
