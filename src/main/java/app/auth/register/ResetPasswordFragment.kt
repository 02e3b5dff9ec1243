/*
 * Runs a forgotten-password screen. The user types an email, and the submit click checks it and
 * calls the presenter's findPassword. The result is acted on only once both the server reply and a
 * one-second timer have arrived. The fields resultCode and isDelayPassed are shared by onClick,
 * onSuccueesData, onPause and the handler, and whichever of the two events lands second triggers
 * the outcome. A 200 code asks the SDK fragment listener to open the next screen with the email,
 * and any other code becomes a toast.
 */
package app.auth.register

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.util.EmailValidator
import gamesdk.core.logic.common.util.Logger
import gamesdk.core.logic.common.util.ToastUtils
import app.sdk.core.view.dialog.LoadingDialog
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import java.util.HashMap

class ResetPasswordFragment : CommonFragment<CommonPresenter>() {
    /**
     * 点击后的结果返回
     */
    var resultCode = 0

    /**
     * 提交后延迟1秒置为true 之后才处理请求结果
     */
    var isDelayPassed = false

    /**
     * 忘记密码的email
     */
    var email: String = ""

    /**
     * Loading弹窗
     */
    var loadingDialog = LoadingDialog()

    /**
     * 提交按钮
     */
    private lateinit var tv_submit: LinearLayout

    /**
     * 关闭按钮
     */
    private lateinit var fl_exit: ImageView

    /**
     * 清除邮箱按钮
     */
    private lateinit var iv_email_clear: ImageView

    /**
     * 输入邮箱
     */
    private lateinit var et_email: EditText

    /**
     * 处理1秒延迟消息和请求结果
     */
    var handler: Handler = object : Handler() {
        @SuppressLint("ShowToast", "SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 0 is the one-second timer posted by onClick. Message 1 carries the result
            // code in obj and is passed in directly by onSuccueesData.
            if (msg.what == 0) {
                isDelayPassed = true
            }
            // Either arrival order ends in one processing pass. If the reply comes at 300 ms it is
            // stored here and the delay check returns; the timer at 1000 ms then finds resultCode
            // set. If the reply comes at 1500 ms, the timer returns on resultCode 0 and this
            // message finishes the work.
            if (msg.what == 1) {
                resultCode = msg.obj as Int
            }

            /**
             * 1秒延迟未到 则直接返回
             */
            if (!isDelayPassed) return

            /**
             * 尚无结果码 则直接返回
             */
            if (resultCode == 0) return

            /**
             * 关闭Loading并恢复提交按钮
             */
            dismissDialog()
            // dismissDialog has already re-enabled submit, so the user can retry after any
            // outcome. On 200 a registered listener switches to the reset screen with the typed
            // email; with no listener nothing further happens.
            if (resultCode == 200) {
                if (SPGameSdk.GAME_SDK.getiFragmentListener() != null) {
                    SPGameSdk.GAME_SDK.getiFragmentListener().openFragment(
                            "openReset", email
                    )
                }
            } else {
                // Other codes are mapped through CodeType, once to a text for the log and once to
                // a string resource for the toast.
                Logger.debug(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtils.show(context, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun getLayoutViewId(): Int {
        /**
         * 设置布局
         */
        return R.layout.resetpassword_sendcode_activity
    }

    @SuppressLint("CutPasteId")
    override fun baseInit() {
        // The views must be looked up before the watcher and the listeners use them, because
        // touching a lateinit field earlier throws.
        tv_submit = rootView.findViewById(R.id.tv_submit)
        fl_exit = rootView.findViewById(R.id.fl_exit)
        iv_email_clear = rootView.findViewById(R.id.iv_email_clear)
        et_email = rootView.findViewById(R.id.et_email)
        setListener(tv_submit)
        setListener(fl_exit)
        setListener(iv_email_clear)

        /**
         * 邮箱输入框 事件监听
         */
        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The clear icon follows the field: null or empty text hides it, and any character
            // shows it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    /**
                     * 邮箱输入框为空时 不显示清除图标
                     */
                    iv_email_clear.visibility = View.GONE
                    return
                }
                /**
                 * 显示清除图标
                 */
                iv_email_clear.visibility = View.VISIBLE
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        // On failure the server message is toasted and the dialog is closed. resultCode stays 0,
        // so the pending timer only sets isDelayPassed and shows nothing.
        ToastUtils.show(context, msg)
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        // This code never reaches the handler: the IView base (super above) dismisses the dialog,
        // which re-enables the button, and shows the message.
        if (code == CodeType.USER_DELETE.code) {
            /**
             * 结果码300041不在此处理
             */
            return
        }

        /**
         * 将结果码交给handler处理
         */
        val message = Message()
        // Every code other than USER_DELETE is passed on as message 1.
        message.what = 1
        message.obj = code
        // handleMessage is called directly, so it runs at once on the calling thread instead of
        // being queued.
        handler.handleMessage(message)
    }

    /**
     * 点击事件处理
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.iv_email_clear -> {
                    et_email.setText(null)
                }
                R.id.tv_submit -> {
                    email = et_email.text.toString()
                    // The checks run in order: empty email, then format, then network. Any failure
                    // ends the click with no request sent and the button still enabled.
                    if (TextUtils.isEmpty(email)) {
                        ToastUtils.show(context,R.string.sp_error_email_empty)
                        return
                    }

                    if (!EmailValidator.isValid(email)) {
                        ToastUtils.show(context,R.string.sp_error_email_invalid)
                        return
                    }
                    /**
                     * 无网络时直接返回
                     */
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }

                    /**
                     * 请求期间禁用提交按钮
                     */
                    tv_submit.isEnabled = false
                    /**
                     *  显示Loading对话框
                     * */
                    loadingDialog?.show(childFragmentManager, "loadDialog")
                    /**
                     * 重置延迟标记和结果码
                     */
                    isDelayPassed = false
                    // Clearing both flags before posting the timer makes this submit wait for its
                    // own reply and its own one-second mark.
                    resultCode = 0
                    handler.sendEmptyMessageDelayed(0, 1000)
                    // The request body holds the typed email plus fixed type and uuid values.
                    val params: MutableMap<String, Any> = HashMap()
                    params["email"] = email
                    params["type"] = "1"
                    params["uuid"] = ""
                    presenter.findPassword(params)
                }
                R.id.fl_exit -> {
                    // Closing goes through the SDK fragment listener and does nothing if none is
                    // set.
                    if (SPGameSdk.GAME_SDK.getiFragmentListener() != null) {
                        SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment(
                                "closeForget"
                        )
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        // Message 0 is removed and the wait counts as over, so a later result is still shown.
        handler.removeMessages(0)
        // Removing message 1 only affects queued copies, because results reach the handler by
        // direct call.
        handler.removeMessages(1)
        isDelayPassed = true
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // Re-enabling runs even when no dialog is showing, so failData, onPause and the handler
        // can all call this whether or not a request is pending.
        tv_submit.setEnabled(true)
        // The isVisible check skips dismissing a dialog that was never shown or is already gone.
        if (loadingDialog != null && loadingDialog?.isVisible == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending messages stops the timer from reaching the handler after the
        // fragment is destroyed.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Empty override: this screen takes no action on this callback.
     */
    override fun openNetUpdateData() {}
}
