/*
 * Changes the account password. A submit checks both fields locally, then sends them as MD5
 * digests through changePassword while a loading dialog shows and the button is disabled. The
 * changePasswordResult reply closes that busy state. On success it logs the saved auto login of
 * the first login type in again with the new digest, shows a toast and hands the screen to
 * AppManager.
 */
package com.zaldenia.sdk.model.user

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.network.core.common.util.AppManager
import app.sdk.core.view.dialog.LoadingDialog
import app.util.Md5Utils
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import gamesdk.core.logic.common.util.ToastUtils
import gamesdk.core.logic.model.autologin.AutoLoginLogic

/** Account centre: the current password and a new one (rules as at sign-up). */
class ChagePasswordActivity : CommonActivity<CommonPresenter>() {
    private lateinit var submitView: TextView
    private lateinit var oldInput: EditText
    private lateinit var newInput: EditText
    private var loadingDialog: LoadingDialog? = null
    /**
     * Kept from the submit so the success handler can use its digest for auto login; each submit
     * replaces it.
     */
    private var newPassword = ""

    override fun getLayoutViewId(): Any = R.layout.sp_activity_change_password

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, this)

    override fun baseInit() {
        submitView = findViewById(R.id.tv_submit)
        oldInput = findViewById(R.id.et_old_password)
        newInput = findViewById(R.id.et_password)
        setListener(submitView, findViewById<View>(R.id.fl_back))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_back -> AppManager.getInstance().removeActivity(this)
            R.id.tv_submit -> {
                val old = oldInput.text.toString()
                newPassword = newInput.text.toString()
                // The checks run in order: either field empty, then a new password under 6
                // characters (for example 5), then the network check; only the new password has a
                // length rule.
                when {
                    TextUtils.isEmpty(old) || TextUtils.isEmpty(newPassword) ->
                        ToastUtils.show(this, R.string.sp_error_password_empty)
                    newPassword.length < 6 -> ToastUtils.show(this, R.string.error_password_l)
                    // When isNetWorkDialog returns false nothing is sent and the button stays
                    // enabled.
                    ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this) -> {
                        // Stays disabled until dismissDialog, which the reply and failData both
                        // call, so a second tap cannot send twice.
                        submitView.isEnabled = false
                        loadingDialog = LoadingDialog().also { it.show(supportFragmentManager, "loadDialog") }
                        val params: MutableMap<String, Any> = HashMap()
                        params["old_password"] = Md5Utils.getMD5Str(old)
                        params["password"] = Md5Utils.getMD5Str(newPassword)
                        presenter.changePassword(params)
                    }
                }
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        // Replies of other types pass through without closing the dialog.
        if (type != "changePasswordResult") return
        dismissDialog()
        if (code != 200) {
            ToastUtils.show(this, CodeType.COMMON_TYPE.getStringId(code))
            return
        }
        // the saved auto login of this email account must carry the new password
        val record = SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(this)
        // Re-login needs a stored record whose login type equals LOGIN_TYPES[0]; other saved
        // logins are left as they are. The username and username_key come from that record.
        if (record != null && TextUtils.equals(record[AutoLoginLogic.LOGIN_TYPE_KEY]?.toString(), AutoLoginLogic.LOGIN_TYPES[0])) {
            SPGameSdk.GAME_SDK.getAutoLoginLogic().login(
                this, record["username"].toString(), Md5Utils.getMD5Str(newPassword),
                AutoLoginLogic.LOGIN_TYPES[0], record["username_key"]?.toString()
            )
        }
        ToastUtils.show(this, R.string.password_change_success)
        AppManager.getInstance().removeActivity(this)
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        ToastUtils.show(this, msg)
        dismissDialog()
    }

    /**
     * Resets the busy state; dismissAllowingStateLoss lets this work even when the reply arrives
     * after the activity has saved its state.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        submitView.isEnabled = true
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }
}
