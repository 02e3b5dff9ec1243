/*
 * Binds an email address to the current account in two steps: request a verification code, then
 * submit the code and a password. The resend button validates the email, disables itself and
 * starts a 60-second countdown before calling the presenter's findPassword; the submit button
 * validates the code and password and calls bindEmail. Results come back through onSuccueesData
 * and failData, keyed by the type string. A failed code request re-enables the resend button,
 * while a successful bind stores the email, may log in again with the new credentials, and closes
 * the screen.
 */
package app.ui.bindemail

import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import gamesdk.core.logic.model.autologin.AutoLoginLogic
import app.network.core.common.util.AppManager
import app.util.EmailValidator
import app.util.Md5Utils
import gamesdk.core.logic.common.util.ToastUtils
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import java.util.HashMap

class BindEmailActivity : CommonActivity<CommonPresenter>() {

    private lateinit var resendCodeView: TextView
    private lateinit var submitView: TextView
    private lateinit var backView: ImageView
    private lateinit var passwordEyeView: ImageView
    private lateinit var codeClearView: ImageView
    private lateinit var emailClearView: ImageView

    private lateinit var emailInput: EditText
    private lateinit var codeInput: EditText
    private lateinit var passwordInput: EditText

    /**
     * Holds the address that was last sent a code, or else the intent's email extra; submit reads
     * this field, not the input box, so an address edited after sending is not bound unless resend
     * is tapped again.
     */
    lateinit var email: String
    /**
     * code and password are first set on submit, before bindEmail is called, so they are
     * initialised before any bindEmailResult can arrive.
     */
    lateinit var code: String
    lateinit var password: String

    /**
     * False means the field is currently masked, so the next eye tap reveals it.
     */
    var passwordVisible = false

    /**
     * Counts 60 seconds in 1-second ticks, and the label shows whole seconds by integer division,
     * e.g. 59999 ms remaining shows as 59s. The button is disabled at click time, not here, and
     * only onFinish or a failed code request re-enables it.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            resendCodeView.text = getString(R.string.sp_msg_email_code)
            resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            resendCodeView.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
            resendCodeView.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }

    override fun getLayoutViewId(): Any {
        return (R.layout.activity_bind_email)
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)

    }

    override fun baseInit() {
        resendCodeView = findViewById(R.id.tv_code_resend)
        submitView = findViewById(R.id.tv_submit)
        backView = findViewById(R.id.fl_back)
        passwordEyeView = findViewById(R.id.iv_password_eye)
        codeClearView = findViewById(R.id.iv_code_clear)
        emailClearView = findViewById(R.id.iv_email_clear)

        emailInput = findViewById(R.id.et_email)
        codeInput = findViewById(R.id.et_code)
        passwordInput = findViewById(R.id.et_password)
        // A missing extra gives an empty string, so the lateinit email is always set once baseInit
        // has run.
        email = intent.getStringExtra("email") ?: ""
        emailInput.setText(email)

        setListener(backView)
        setListener(submitView)
        setListener(resendCodeView)
        setListener(passwordEyeView)
        setListener(codeClearView)
        setListener(emailClearView)


        // Each watcher shows its icon only while its field has text: the email and code clear
        // buttons and the password eye.
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    emailClearView.visibility = View.GONE
                } else {
                    emailClearView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    codeClearView.visibility = View.GONE
                } else {
                    codeClearView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    passwordEyeView.visibility = View.GONE
                } else {
                    passwordEyeView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)

        // A successful code request changes nothing here and the countdown keeps running; only a
        // non-200 reply stops it early and restores the button.
        if (type == "findPasswordResult") {
            if (code != 200) {
                ToastUtils.show(this@BindEmailActivity, msg);
                resendTimer.cancel();
                resendCodeView.text = getString(R.string.sp_bindEmail_sendCode)
                resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_selector);
                resendCodeView.isEnabled = true
            }
        } else if (type == "bindEmailResult") {
            if (code == 200) {
                SPGameSdk.GAME_SDK.tokenLogic.saveEmail(this@BindEmailActivity, email)
                // Account type 3 skips the automatic login; every other type logs in again with
                // the bound email, the MD5 of the password typed on submit and the first login
                // type.
                if (SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this@BindEmailActivity) != 3) {
                    SPGameSdk.GAME_SDK.autoLoginLogic.login(
                        this@BindEmailActivity,
                        email,
                        Md5Utils.getMD5Str(this.password),
                        AutoLoginLogic.LOGIN_TYPES[0],
                        email
                    )
                }
                // The screen closes after any 200 reply, whether or not the login ran.
                AppManager.getInstance().removeActivity(this@BindEmailActivity)
            } else {
                ToastUtils.show(this@BindEmailActivity, msg)
            }

        }
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        // Every failure shows its message, but only a failed code request undoes the countdown; a
        // failed bind leaves the form as it is for another try.
        ToastUtils.show(this@BindEmailActivity, msg);
        if (TextUtils.equals(type, "findPasswordResult")) {
            resendTimer.cancel();
            resendCodeView.text = getString(R.string.sp_bindEmail_sendCode)
            resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_selector);
            resendCodeView.isEnabled = true
        }
    }

    override fun subscribeEvent(event: Any?) {

    }

    override fun onClick(view: View?) {
        super.onClick(view)

        when (view!!.id) {
            R.id.iv_email_clear -> {
                emailInput.setText(null)
            }
            R.id.iv_code_clear -> {
                codeInput.setText(null)
            }
            R.id.iv_password_eye -> {
                // Switches between the masked and the visible password input type, then flips the
                // flag to match.
                if (passwordVisible) {
                    passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                passwordVisible = !passwordVisible
            }
            R.id.fl_back -> {
                AppManager.getInstance().removeActivity(this@BindEmailActivity)
            }
            R.id.tv_code_resend -> {
                email = emailInput.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.show(this, R.string.sp_error_email_empty)
                    return
                }

                if (!EmailValidator.isValid(email)) {
                    ToastUtils.show(this, R.string.sp_error_email_invalid)
                    return
                }

                // A false result from the network check returns before the button is disabled or
                // the timer started.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                    return
                }
                // Disabling the button and starting the countdown happen before the request, so a
                // second tap cannot send another code while one is pending.
                resendCodeView.isEnabled = false
                resendTimer.start()

                val params: MutableMap<String, Any> = HashMap()
                params["email"] = email
                params["type"] = "2"//2绑定邮箱
                // The tourist parameter carries the current account name from the token logic.
                params["tourist"] =
                    SPGameSdk.GAME_SDK.tokenLogic.getAccountName(this@BindEmailActivity)
                presenter.findPassword(params)
            }
            R.id.tv_submit -> {
                code = codeInput.text.toString()
                password = passwordInput.text.toString()

                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(this, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(this, R.string.sp_error_password_empty)
                    return
                }

                // Length is counted in characters after the empty checks, so a 5-character
                // password is rejected and a 6-character one passes.
                if (password.length < 6) {
                    ToastUtils.show(this, R.string.error_password_l)
                    return
                }

                val params: MutableMap<String, Any> = java.util.HashMap()
                params["email"] = email

                params["code"] = code

                // Only the MD5 hash of the password is sent, the same hash later used for the
                // automatic login.
                params["password"] = Md5Utils.getMD5Str(password)
                params["uuid"] =
                    SPGameSdk.GAME_SDK.tokenLogic.getUuid(this@BindEmailActivity)
                presenter.bindEmail(params)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further ticks from updating the resend view after the activity is
        // gone.
        resendTimer.cancel()
    }

}
