/*
 * Collects an email address, checks it locally and asks the presenter to send a code, keeping a
 * loading dialog up until both the server result and a one-second minimum wait have arrived. A
 * submit click resets the shared fields isDelayPassed and resultCode, posts the delay message and
 * then calls findPassword. onSuccueesData passes the response code to the handler, which acts only
 * once both messages are in. A 200 code hands the email to the listener's open step. Any other
 * non-zero code shows a mapped error, while a failed request shows the server message and
 * re-enables the button at once.
 */
package app.unbind.email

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
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

class SendCodeFragment : CommonFragment<CommonPresenter>() {

    private lateinit var submitButton: LinearLayout
    private lateinit var exitButton: ImageView
    private lateinit var clearEmailButton: ImageView
    private lateinit var emailEdit: EditText
    /**
     * Set on each submit before the request goes out, and read later by the handler when a 200
     * result opens the next step.
     */
    lateinit var emailStr: String

    /**
     * The host must assign this before the exit button is tapped or a 200 result arrives, because
     * reading an unassigned lateinit property throws.
     */
    lateinit var unbindEmailListener: IUnbindEmailListener

    var loadDialog: LoadingDialog? = null
    /**
     * Together with resultCode this is the join state between the delay and the response, and only
     * the main-thread handler and onPause write it.
     */
    var isDelayPassed: Boolean = false
    /**
     * Zero means no result has arrived yet, so a real response code of zero would never be acted
     * on.
     */
    var resultCode: Int = 0

    override fun baseInit() {
        submitButton = rootView.findViewById(R.id.tv_submit)
        exitButton = rootView.findViewById(R.id.fl_exit)
        clearEmailButton = rootView.findViewById(R.id.iv_email_clear)
        emailEdit = rootView.findViewById(R.id.et_email)

        setListener(submitButton)
        setListener(exitButton)
        setListener(clearEmailButton)

        emailEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                // The clear icon is shown only while the field holds text.
                if (s == null || s.isEmpty()) {
                    clearEmailButton.visibility = View.GONE
                } else {
                    clearEmailButton.visibility = View.VISIBLE

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun getLayoutViewId(): Int {

        return R.layout.fragment_bindemail_sendcode
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.id) {
                R.id.tv_submit -> {
                    emailStr = emailEdit.text.toString()
                    if (TextUtils.isEmpty(emailStr)) {
                        ToastUtils.show(
                            context, R.string.sp_error_email_empty
                        )
                        return
                    }
                    if (!EmailValidator.isValid(emailStr)) {
                        ToastUtils.show(
                            context, R.string.sp_error_email_invalid
                        )
                        return
                    }
                    // When the network check fails the click stops here, before the button is
                    // disabled or any dialog is created.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(
                            context
                        )
                    ) {
                        return
                    }
                    // The button stays disabled until dismissDialog runs, so repeated taps cannot
                    // send a second request while one is pending.
                    submitButton.isEnabled = false
                    loadDialog = LoadingDialog()
                    loadDialog?.show(childFragmentManager, "loadDialog")

                    // Both fields are reset before the delay is posted, so a result from an
                    // earlier attempt cannot end this wait early.
                    isDelayPassed = false
                    resultCode = 0
                    handler.sendEmptyMessageDelayed(0, 1000)

                    val params: MutableMap<String, Any> = HashMap()
                    params["email"] = emailStr
                    params["type"] = "2"
                    params["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUuid(context)
                    presenter.findPassword(params)
                }

                R.id.fl_exit -> {
                    if (unbindEmailListener == null) {
                        return
                    } else {
                        unbindEmailListener.close("closeInputEmail")
                    }
                }

                R.id.iv_email_clear -> {
                    // Clearing the text fires onTextChanged with an empty sequence, which hides
                    // the clear icon again.
                    emailEdit.setText(null)
                }
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        // The code is routed through the handler instead of being used here, so it is joined with
        // the delay flag on the main queue. The Int is boxed into obj and cast back in
        // handleMessage.
        val message = Message()
        message.what = 1;
        message.obj = code
        handler.sendMessage(message)
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        // Failures skip the handler and the minimum wait, so the dialog closes and the button is
        // re-enabled immediately.
        ToastUtils.show(context, msg)
        dismissDialog()
    }

    override fun dismissDialog() {
        super.dismissDialog()
        submitButton.isEnabled = true
        // The dialog is dismissed only while it is visible, so calls from onPause or after a
        // finished request do nothing to it.
        if (loadDialog != null && loadDialog!!.isVisible) loadDialog!!.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the queued messages stops the handler from touching the button, the dialog or
        // the context after the view is gone.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Pending messages are removed and the wait counts as over, so a later result is still
        // handled.
        dismissDialog()
        handler.removeMessages(0)
        handler.removeMessages(1)
        isDelayPassed = true
    }

    override fun openNetUpdateData() {
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    // Message 0 marks the minimum delay as passed, message 1 carries the result code;
    // the result is handled only once both have arrived.
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                isDelayPassed = true
            }

            if (msg.what == 1) {
                resultCode = msg.obj as Int
            }

            if (!isDelayPassed) return

            // A stored result is still needed, so the delay alone cannot finish the wait. For
            // example, 200 arrives at 300 ms and is stored. At 1000 ms message 0 sets the flag,
            // and that stored 200 opens the bind step.
            if (resultCode == 0) return

            dismissDialog()
            // Any other non-zero code is logged by its type name and shown as its mapped string
            // resource.
            if (resultCode == 200) {
                unbindEmailListener.open("openBindEmail", emailStr)
            } else {
                Logger.debug(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtils.show(context, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }

}
