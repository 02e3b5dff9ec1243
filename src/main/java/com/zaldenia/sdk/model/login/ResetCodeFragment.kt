/*
 * Takes the mailed code and a new password, checks them locally, and sends resetPassword through
 * the presenter with the password as an MD5 hash. While the request runs, the submit button is
 * disabled and a loading dialog is shown; dismissDialog undoes both on every outcome. A 200 reply
 * closes the reset through the login listener, and other codes show their message. email comes
 * from the arguments set by newInstance.
 */
package com.zaldenia.sdk.model.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.sdk.core.view.dialog.LoadingDialog
import app.util.Md5Utils
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import gamesdk.core.logic.common.util.Logger
import gamesdk.core.logic.common.util.ToastUtils

/** Second step of a password reset: the code mailed to [email] and the new password. */
class ResetCodeFragment : CommonFragment<CommonPresenter>() {
    private lateinit var submitView: TextView
    private lateinit var codeInput: EditText
    private lateinit var passwordInput: EditText
    private var loadingDialog: LoadingDialog? = null
    /**
     * Read from the arguments on every access; missing arguments or a missing key give an empty
     * string.
     */
    private val email: String get() = arguments?.getString("email") ?: ""

    override fun getLayoutViewId(): Int = R.layout.sp_fragment_reset_code

    /**
     * A null context is accepted, because CommonPresenter then falls back to the SDK's
     * application.
     */
    override fun createPresenter(): CommonPresenter = CommonPresenter(this, context)

    override fun baseInit() {
        submitView = rootView.findViewById(R.id.tv_submit)
        codeInput = rootView.findViewById(R.id.et_code)
        passwordInput = rootView.findViewById(R.id.et_password)
        rootView.findViewById<TextView>(R.id.tv_reset_email).text = getString(R.string.auth_reset_code_tip, email)
        setListener(submitView, rootView.findViewById<View>(R.id.fl_exit))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_exit -> SPGameSdk.GAME_SDK.getiFragmentListener()?.closeFragment("closeForget")
            R.id.tv_submit -> {
                // The code is trimmed but the password is not, so spaces in the password count
                // toward its length.
                val code = codeInput.text.toString().trim()
                val password = passwordInput.text.toString()
                // The checks run in order and stop at the first failure: an empty code comes
                // before an empty password, and a password of 5 characters is refused.
                when {
                    TextUtils.isEmpty(code) -> ToastUtils.show(context, R.string.sp_error_code_empty)
                    TextUtils.isEmpty(password) -> ToastUtils.show(context, R.string.sp_error_password_empty)
                    password.length < 6 -> ToastUtils.show(context, R.string.error_password_l)
                    // The request is sent only when isNetWorkDialog returns true; otherwise
                    // nothing more happens on this tap.
                    ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context) -> {
                        // Disabled before sending, so a second tap cannot start a second reset
                        // while this one runs.
                        submitView.isEnabled = false
                        loadingDialog = LoadingDialog().also { it.show(childFragmentManager, "loadDialog") }
                        val params: MutableMap<String, Any> = HashMap()
                        params["email"] = email
                        params["code"] = code
                        // Only the MD5 of the password is put into the request.
                        params["password"] = Md5Utils.getMD5Str(password)
                        presenter.resetPassword(params)
                    }
                }
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        // Replies to other request types are ignored, so the dialog is dismissed only for this
        // request's reply.
        if (type != "resetPasswordResult") return
        dismissDialog()
        if (code == 200) {
            ToastUtils.show(context, R.string.auth_reset_success)
            SPGameSdk.GAME_SDK.getiFragmentListener()?.closeFragment("closeForget")
        } else {
            Logger.debug(CodeType.COMMON_TYPE.getCodeType(code))
            ToastUtils.show(context, CodeType.COMMON_TYPE.getStringId(code))
        }
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        ToastUtils.show(context, msg)
        // Unlike a success reply, a failure dismisses the dialog whatever its type.
        dismissDialog()
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // The lateinit check keeps this from throwing if it runs before baseInit has found the
        // view.
        if (this::submitView.isInitialized) submitView.isEnabled = true
        // dismissAllowingStateLoss still closes the dialog when the reply arrives after the state
        // has been saved.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    /**
     * Empty, so nothing is reloaded here when the network comes back.
     */
    override fun openNetUpdateData() {}

    companion object {
        fun newInstance(email: String?) = ResetCodeFragment().apply {
            // A null email is stored as empty, which matches the email getter's default.
            arguments = Bundle().apply { putString("email", email ?: "") }
        }
    }
}
