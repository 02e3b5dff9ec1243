/*
 * Runs the account center screen. It shows the current account's name and bind state, opens the
 * bind-email, change-password, settings and delete-account screens on click, and logs the user
 * out. The screen is chosen by the account type and token that come from the SDK's token logic.
 * onResume redraws the labels on each return and sets hasBoundAccount, which the email-bind click
 * reads afterwards. Logout starts in logoutAccount, which shows a loading dialog, calls the
 * presenter's logOut and posts a message to logoutHandler. After 1000 ms that message runs
 * doLogout, which clears the SDK login state and closes the screen.
 */
package com.zaldenia.sdk.model.user

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.network.core.common.util.AppManager
import gamesdk.core.logic.common.util.ExpiryChecker
import gamesdk.core.logic.common.util.KeyValueStore
import gamesdk.core.logic.common.util.Logger
import gamesdk.core.logic.common.util.ToastUtils
import app.sdk.core.view.dialog.LoadingDialog
import app.ui.list.AccountCenterView
import app.ui.list.LogoutTipsDialog
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UserbindEmailActivity

/**
 * Implements AccountCenterView so that the presenter and LogoutTipsDialog can call back into
 * showContent, dismissDialog, logout and resetLogoutState.
 */
class UserActivity : CommonActivity<CommonPresenter>(), AccountCenterView {
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun getLayoutViewId(): Any {
        return R.layout.accountcenter_activity
    }

    override fun subscribeEvent(event: Any?) {}

    /**
     * Undoes the disabled button from the logout click and the hidden content from the tips-dialog
     * path.
     */
    override fun showContent() {
        tvLogoutAccount.isEnabled = true
        ll_contentLayout.visibility = View.VISIBLE
    }

    /**
     * Must run before any other member, because every view field is lateinit and throws if read
     * unset. The email and Facebook blocks start hidden until onResume decides what to show. The
     * version label reads, for example, "V" followed by the configured version name.
     */
    override fun baseInit() {
        tvLogoutAccount = findViewById(R.id.tv_logoutAccount)
        ll_contentLayout = findViewById(R.id.usr_content)
        fl_back = findViewById(R.id.fl_back)
        llFbCopy = findViewById(R.id.fb_copy)
        tvEmailBind = findViewById(R.id.tv_email_bind)
        tv_delete_user = findViewById(R.id.tv_delete_user)
        accountCenter_email = findViewById(R.id.accountCenter_email)
        ll_accountCenter_facebook = findViewById(R.id.accountCenter_facebook)
        version_name = findViewById(R.id.version_name)
        tv_amountCenter = findViewById(R.id.tv_amountCenter)
        tv_bindStatus = findViewById(R.id.tv_bindStatus)
        tv_email_accout = findViewById(R.id.tv_email_accout)
        line_fb_tips = findViewById(R.id.line_fb_tips)
        setListener(tvLogoutAccount)
        setListener(fl_back)
        setListener(tvEmailBind)
        setListener(llFbCopy)
        setListener(tv_delete_user)
        accountCenter_email.visibility = View.GONE
        ll_accountCenter_facebook.visibility = View.GONE
        version_name.text =
            "V" + ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName()
    }

    /**
     * Re-enables the logout button that the click handler disabled. The loading dialog is
     * dismissed only when it exists and is visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        tvLogoutAccount.isEnabled = true
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun logout() {
        logoutAccount()
    }

    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
    }

    /**
     * With an empty token it opens the email-bind screen. In every case it re-enables the logout
     * button and closes the tips dialog if one was created.
     */
    override fun resetLogoutState() {
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getToken(this))) {
            IntentTool.setIntent(this, UserbindEmailActivity::class.java)
        }
        tvLogoutAccount.isEnabled = true
        if (logoutTipsDialog != null) {
            logoutTipsDialog!!.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both dialogs are created anew for each use and stay null until first shown.
     */
    var loadingDialog: LoadingDialog? = null
    var logoutTipsDialog: LogoutTipsDialog? = null
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_back -> AppManager.getInstance().removeActivity(this)
            R.id.tv_logoutAccount -> {
                // When this check returns false, logout runs at once and the button is never
                // disabled.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                    logoutAccount()
                    return
                }
                tvLogoutAccount.isEnabled = false
                // A type-2 account with an empty token gets the tips dialog instead of logging
                // out, and the content is hidden until showContent or onResume shows it again.
                if (SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this) == 2) {
                    if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getToken(this))) {
                        logoutTipsDialog = LogoutTipsDialog()
                        logoutTipsDialog!!.accountCenterView = this
                        logoutTipsDialog!!.show(supportFragmentManager, "logoutTips")
                        ll_contentLayout.visibility = View.GONE
                    } else {
                        logoutAccount()
                    }
                } else {
                    logoutAccount()
                }
            }
            // Depends on onResume having set hasBoundAccount. Unbound accounts go to email binding
            // with the extra "Y", and bound accounts go to password change.
            R.id.tv_email_bind -> if (!hasBoundAccount) {
                IntentTool.setStringIntent(this, UserbindEmailActivity::class.java, "Y")
            } else {
                IntentTool.setIntent(this, ChagePasswordActivity::class.java)
            }
            R.id.fb_copy -> {
                // Counts taps that each come within 2000 ms of the one before. For taps at t,
                // t+1500 and t+2800, tapCount goes 1, 2, 3, which opens SettingDataAct and resets
                // the count to 0. A gap over 2000 ms restarts the count at 1.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    tapCount = 1
                } else {
                    tapCount++
                    if (tapCount >= 3) {
                        tapCount = 0
                        IntentTool.setIntent(this, SettingDataAct::class.java)
                    }
                }
                lastClickTime = System.currentTimeMillis()
            }
            R.id.tv_delete_user -> {
                // A stored value of 0 skips the check. A nonzero time that ExpiryChecker does not
                // report as expired shows a toast and blocks the delete screen.
                val deleteTime = KeyValueStore.getInstance().getLong("delete_user", "delete_time",this)
                if(deleteTime !=0L){
                    val isExpired = ExpiryChecker.isExpired(deleteTime)
                    if(!isExpired){
                        ToastUtils.show(this,getString(R.string.sp_cancleAccount_Alert))
                        return
                    }
                }
                IntentTool.setIntent(this, UserDeleteActivity::class.java)
            }

        }
    }

    /**
     * A visible tips dialog is dismissed and a new one is shown under the same tag and callback,
     * so it is rebuilt for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (logoutTipsDialog != null) {
            if (logoutTipsDialog!!.isVisible) {
                logoutTipsDialog!!.dismiss()
                logoutTipsDialog = LogoutTipsDialog()
                logoutTipsDialog!!.accountCenterView = this
                logoutTipsDialog!!.show(supportFragmentManager, "logoutTips")
            }
        }
    }

    /**
     * Hides the content while paused; onResume makes it visible again.
     */
    override fun onPause() {
        super.onPause()
        ll_contentLayout.visibility = View.INVISIBLE
    }

    /**
     * Recomputes every label from the token logic on each resume. Branches are type 1, type 2,
     * type 3, and any other type, and every branch assigns hasBoundAccount.
     */
    override fun onResume() {
        super.onResume()
        ll_contentLayout.visibility = View.VISIBLE
        tv_amountCenter.text = SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(this)
        Logger.log("accountType=" + SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this))
        if (SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this) == 1) { //邮箱
            tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            tv_email_accout.text =
                "(" + SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(this) + ")"
            tvEmailBind.text = getString(R.string.sp_changePassword_title)
            accountCenter_email.visibility = View.VISIBLE
            line_fb_tips.visibility = View.VISIBLE
            hasBoundAccount = true
        } else if (SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this) == 2) { //游客
            // A guest with no token is shown as a guest. Once a token exists, the token itself
            // becomes the displayed name and the account counts as bound.
            if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getToken(this))) {
                hasBoundAccount = false
                tv_amountCenter.text = getString(R.string.sp_guest)
                tv_bindStatus.text = getString(R.string.sp_accountCenter_status_freePlaying)
            } else {
                hasBoundAccount = true
                tv_amountCenter.text = SPGameSdk.GAME_SDK.getTokenLogic().getToken(this)
                tv_email_accout.text =
                    "(" + SPGameSdk.GAME_SDK.getTokenLogic().getToken(this) + ")"
                tvEmailBind.text = getString(R.string.sp_changePassword_title)
                tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            }
            line_fb_tips.visibility = View.VISIBLE
            ll_accountCenter_facebook.visibility = View.GONE
            accountCenter_email.visibility = View.VISIBLE
        } else if (SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this) ==
            3 //Fb
        ) {
            tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            ll_accountCenter_facebook.visibility = View.GONE
            accountCenter_email.visibility = View.VISIBLE
            line_fb_tips.visibility = View.VISIBLE
            // A nonempty token marks the Facebook account bound and shows the token as the name.
            // Otherwise the label falls back to "Facebook" plus the account string.
            if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getToken(this))) {
                hasBoundAccount = true
                tv_amountCenter.text = SPGameSdk.GAME_SDK.getTokenLogic().getToken(this)
                tvEmailBind.text = SPGameSdk.GAME_SDK.getTokenLogic().getToken(this)
                tv_email_accout.text =
                    "(" + SPGameSdk.GAME_SDK.getTokenLogic().getToken(this) + ")"
                tvEmailBind.text = getString(R.string.sp_changePassword_title)
            } else {
                tv_amountCenter.text = "Facebook " + getString(R.string.sp_account)
                hasBoundAccount = false
            }
        } else {
            // Only types 5 and 4 get a provider-prefixed label. Any other type keeps the account
            // name set earlier, unless the token check below replaces it.
            if (SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this) == 5) { // google
                tv_amountCenter.text = "Google " + getString(R.string.sp_account)
            } else if (SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(this) == 4) { // Kakao
                tv_amountCenter.text = "Kakao " + getString(R.string.sp_account)
            }
            tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            ll_accountCenter_facebook.visibility = View.GONE
            accountCenter_email.visibility = View.VISIBLE
            line_fb_tips.visibility = View.VISIBLE
            tv_email_accout.text =
                "("+SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(this)+")"
            if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getToken(this))) {
                hasBoundAccount = true
                tv_amountCenter.text = SPGameSdk.GAME_SDK.getTokenLogic().getToken(this)
                tvEmailBind.text = SPGameSdk.GAME_SDK.getTokenLogic().getToken(this)
                tv_email_accout.text =
                    "(" + SPGameSdk.GAME_SDK.getTokenLogic().getToken(this) + ")"
                tvEmailBind.text = getString(R.string.sp_changePassword_title)
            } else {
                hasBoundAccount = false
            }
        }
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
    }

    /**
     * The logout message is posted before the presenter call, so doLogout runs after 1000 ms
     * whatever the presenter's result.
     */
    fun logoutAccount() {
        loadingDialog = LoadingDialog()
        loadingDialog!!.show(supportFragmentManager, "loadDialog")
        logoutHandler.sendEmptyMessageDelayed(0, 1000)
        presenter.logOut()
    }

    /**
     * Any message on this handler runs doLogout; the what value 0 sent by logoutAccount is never
     * inspected.
     */
    var logoutHandler: Handler = object : Handler() {
        // Runs on the looper of the thread that built the activity, since the no-argument Handler
        // constructor binds to that thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            doLogout()
        }
    }

    /**
     * Clears the Facebook session, auto-login, token, login flag and role data before notifying
     * the login listener, so the listener sees a logged-out SDK. The listener is skipped when
     * null. The activity is removed last.
     */
    fun doLogout() {
        LoginManager.getInstance().logOut()
        SPGameSdk.GAME_SDK.getAutoLoginLogic().clearAutoLogin(this)
        SPGameSdk.GAME_SDK.getTokenLogic().clearLogin(this)
        SPGameSdk.GAME_SDK.setLogin(false)
        SPGameSdk.GAME_SDK.roleInfo = null
        SPGameSdk.GAME_SDK.roleBean = null
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().logOut()
        }
        SPGameSdk.GAME_SDK.loadData()
        SPGameSdk.GAME_SDK.closeFloatView()
        AppManager.getInstance().removeActivity(this)
    }

    /**
     * 判读是否已经绑定账号
     */
    var hasBoundAccount = false
    lateinit var fl_back: ImageView
    lateinit var llFbCopy: LinearLayout
    lateinit var tvEmailBind: TextView
    lateinit var tv_delete_user: TextView
    lateinit var ll_contentLayout: LinearLayout
    lateinit var tvLogoutAccount: TextView
    lateinit var accountCenter_email: RelativeLayout
    lateinit var ll_accountCenter_facebook: LinearLayout
    lateinit var version_name: TextView
    lateinit var tv_amountCenter: TextView
    lateinit var tv_bindStatus: TextView
    lateinit var tv_email_accout: TextView
    lateinit var line_fb_tips: TextView
    var mode = Configuration.ORIENTATION_UNDEFINED
    /**
     * Holds the time of the previous fb_copy tap in milliseconds. Starting at 0 makes the first
     * tap always count as 1.
     */
    var lastClickTime: Long = 0
    /**
     * Counts consecutive quick fb_copy taps; it reaches 3 to open settings, then resets to 0.
     */
    var tapCount = 0
}
