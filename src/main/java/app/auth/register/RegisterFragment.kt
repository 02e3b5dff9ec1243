/*
 * Runs a registration screen that reads an email and password, checks them locally and against
 * stored register limits, then registers and logs in with the same credentials. baseInit binds the
 * views and makes the clear and eye icons follow the field contents. onClick handles the icons,
 * the agreement toggle, exit and sign-up. A sign-up click shows a loading dialog, posts a
 * one-second delayed message and calls presenter.register. onSuccueesData starts a login after a
 * 200 register reply and passes a 200 login reply to the handler, which finishes login once both
 * messages have arrived.
 */
package app.auth.register

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.network.core.common.util.AppManager
import app.util.EmailValidator
import gamesdk.core.logic.common.util.ExpiryChecker
import gamesdk.core.logic.common.util.Logger
import app.util.Md5Utils
import gamesdk.core.logic.common.util.ToastUtils
import gamesdk.core.logic.model.autologin.AutoLoginLogic
import app.sdk.core.view.dialog.LoadingDialog

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class RegisterFragment : CommonFragment<CommonPresenter>() {
    private lateinit var tvSignUp: LinearLayout
    private lateinit var tvUserAgreement: TextView
    private lateinit var ivExit: ImageView
    private lateinit var ivEmailClear: ImageView
    private lateinit var ivPasswordClear: ImageView
    private lateinit var cbAgree: ImageButton
    private lateinit var ivPasswordEye: ImageView
    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText
    /**
     * Set only by the sign-up click, before any request is sent, so onSuccueesData and the handler
     * can read it; password holds the Md5Utils.getMD5Str value of the typed text, not the text
     * itself.
     */
    lateinit var email : String
    lateinit var password : String

    /**
     * True means the agreement box is unticked; it starts false, so sign-up is allowed until the
     * box is clicked once.
     */
    var isNotAgreed: Boolean = false

    lateinit var autoLoginLogic: AutoLoginLogic

    var loadingDialog: LoadingDialog? = null
    var isShowPassword: Boolean = false

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, getContext())
    }



    override fun baseInit() {
        tvSignUp = rootView.findViewById<LinearLayout>(R.id.tv_signUp)
        tvUserAgreement = rootView.findViewById<TextView>(R.id.tv_user_agreement)
        ivExit = rootView.findViewById<ImageView>(R.id.fl_exit)
        ivEmailClear = rootView.findViewById<ImageView>(R.id.iv_email_clear)
        ivPasswordClear = rootView.findViewById<ImageView>(R.id.iv_password_clear)
        cbAgree = rootView.findViewById<ImageButton>(R.id.cb_agree)
        ivPasswordEye = rootView.findViewById<ImageView>(R.id.iv_password_eye)
        etEmail = rootView.findViewById<EditText>(R.id.et_email)
        etPassword = rootView.findViewById<EditText>(R.id.et_password)
        // Created on every baseInit and used only by the handler when a login completes.
        autoLoginLogic = AutoLoginLogic()

        setListener(tvSignUp)
        setListener(tvUserAgreement)
        setListener(ivExit)
        setListener(ivEmailClear)
        setListener(ivPasswordClear)
        setListener(cbAgree)
        setListener(ivPasswordEye)

        // Mirrors the starting agreement state onto the button; the onClick toggle changes its
        // background instead.
        cbAgree.setSelected(isNotAgreed)

        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The clear icon shows only while the email field has text, so clearing the field
                // by any means hides it again.
                if (s == null || s.length == 0) {
                    ivEmailClear.visibility = View.GONE
                } else {
                    ivEmailClear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Both password icons are tied to whether the field has text; typing "a" shows
                // them and deleting it hides them.
                if (s == null || s.length == 0) {
                    ivPasswordClear.visibility = View.GONE
                    ivPasswordEye.visibility = View.GONE
                } else {
                    ivPasswordClear.visibility = View.VISIBLE
                    ivPasswordEye.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    override fun getLayoutViewId(): Int {
        return R.layout.register_activity
    }
    override fun dismissDialog() {
        super.dismissDialog()

        // Re-enables sign-up, which the click turns off; every failure path calls this, so the
        // user can try again.
        tvSignUp.isEnabled = true
        // Dismisses only a dialog that is showing, so a second call after onPause or a failure
        // does nothing more.
        if (loadingDialog != null && loadingDialog!!.isVisible) {
            loadingDialog?.dismiss()
        }
    }


    override fun onSuccueesData(code: Int, message: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, message, data, tag)

        // A USER_DELETE code returns before the tag checks, so neither the register nor the login
        // branch runs.
        if(code == CodeType.USER_DELETE.code){
            return
        }

        if (tag== "registerResult"){

            // A 200 register reply does not end the flow: it records the registration and sends a
            // login with the same email and hashed password under the "LoginResult" tag.
            if (code == 200){

                    // registerCount was read from storage in the sign-up click, so with a stored
                    // count of 2 this saves 3.
                    registerCount++
                    SPGameSdk.GAME_SDK.getTokenLogic().saveRegisterCount(getContext(), registerCount )
                    SPGameSdk.GAME_SDK.getTokenLogic().saveRegisterTime(getContext(), System.currentTimeMillis() )

                    val params: MutableMap<String, Any> = HashMap<String, Any>()
                    params["username"] = email
                    params["password"] = password
                    // Uses the first login type, the same one the handler later passes to
                    // autoLoginLogic.login.
                    params["login_type"] = AutoLoginLogic.LOGIN_TYPES[0];
                    presenter.login(params, "LoginResult")
                }else{
                // Any other register code ends the flow with a toast for that code and restores
                // the button.
                dismissDialog()
                Logger.debug(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtils.show(getContext(), CodeType.COMMON_TYPE.getStringId(code))
            }
        }else if (tag== "LoginResult"){
            if (code == 200){
                // Message 1 carries the LoginBean to the handler, which waits for the one-second
                // message 0 before acting on it.
                val msg = Message()
                msg.obj = data
                msg.what = 1;
                handler.sendMessage(msg)

            }else{
                dismissDialog()
                Logger.debug(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtils.show(getContext(), CodeType.COMMON_TYPE.getStringId(code))
            }

        }
    }

    //    显示请求失败的结果
    override fun failData(code: Int, message: String?, tag: String?) {
        super.failData(code, message, tag)
        // Shows the message passed in and then restores the sign-up button.
        ToastUtils.show(getContext(), message)
        dismissDialog()
    }

    /**
     * Holds the count loaded in the sign-up click so the register reply can increment and save it.
     */
    var registerCount = 0;
    /**
     * Reset to null on each sign-up; the first message 1 after that fills it and later ones are
     * ignored.
     */
    var loginBean: LoginBean? = null;
    /**
     * Reset to false on each sign-up; set by message 0 after one second, or by onPause.
     */
    var timeOutFlag = false;
    // Message 0 marks the end of the minimum loading delay, message 1 carries the login result;
    // the login is completed once both have arrived.
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0){
                timeOutFlag = true;
            }

            if (msg.what == 1 && loginBean == null){
                // Stored even before the delay ends, so a result at 400 ms waits here until
                // message 0 at 1000 ms finishes the login; a result at 1500 ms finishes it at
                // once.
                loginBean = msg.obj as LoginBean;
            }

            if (!timeOutFlag){
                return
            }

            if (loginBean == null){
                return;
            }

            // The steps below run only when both the flag and the bean are set, once for each time
            // the bean arrives after the delay or the delay ends after the bean.
            SPGameSdk.GAME_SDK.getTokenLogic().save(getContext(), loginBean?.login_token, loginBean)


            if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean?.uuid, loginBean?.login_code)
            }

            // Re-reads the password field and hashes it rather than using the stored password
            // field.
            autoLoginLogic.login(getContext(), email, Md5Utils.getMD5Str(etPassword.getText().toString()),AutoLoginLogic.LOGIN_TYPES[0], loginBean?.username)

            SPGameEvent.SPEVENT.afLogin("register");
            SPGameSdk.GAME_SDK.loadData();
            SPGameSdk.GAME_SDK.bindCode();

            // Passes the hosting activity after the stored token and the login listener have been
            // handled.
            AppManager.getInstance().onLoginSuccess(activity)

            SPGameSdk.GAME_SDK.showFloatView();
            SPGameSdk.GAME_SDK.openNotice(getContext())

        }
    }




    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null)return

        when (v.id) {
                R.id.iv_password_eye -> {
                    if (!isShowPassword) {
                        this.ivPasswordEye!!.setImageBitmap(
                            BitmapFactory.decodeResource(
                                this.resources,
                                R.drawable.sp_eye_open
                            )
                        )
                        this.etPassword!!.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance()
                        )
                    } else {
                        this.ivPasswordEye!!.setImageBitmap(
                            BitmapFactory.decodeResource(
                                this.resources,
                                R.drawable.sp_eye_close
                            )
                        )
                        this.etPassword!!.setTransformationMethod(
                            PasswordTransformationMethod.getInstance()
                        )
                    }
                    // Puts the cursor back at the end of the text after the transformation method
                    // changes.
                    this.etPassword!!.setSelection(this.etPassword!!.text.length)
                    // Flipped after the icon and mode are set, so the next click takes the other
                    // branch.
                    this.isShowPassword = !this.isShowPassword
                }

            R.id.cb_agree -> {
                // Toggles the flag; sp_checked is shown when agreed and sp_checkbox when not, and
                // the sign-up click rejects the unticked state.
                if (isNotAgreed) {
                    this.isNotAgreed = false
                    this.cbAgree!!.setBackgroundResource(R.drawable.sp_checked)
                } else {
                    this.isNotAgreed = true
                    this.cbAgree!!.setBackgroundResource(R.drawable.sp_checkbox)
                }
            }


            R.id.iv_email_clear -> this.etEmail!!.setText(null)
            R.id.iv_password_clear -> this.etPassword!!.setText(null)

            R.id.tv_signUp ->{
                email = etEmail.text.toString();
                // Hashed at once; the length check below uses the raw text instead, so "abc12" (5
                // characters) is rejected and "abc123" passes.
                password = Md5Utils.getMD5Str(etPassword.text.toString())
                // Checks run in order and only the first failing one shows its toast: empty email,
                // bad format, empty password, short password, no agreement, then the network
                // check.
                when {
                    TextUtils.isEmpty(email) -> {
                        ToastUtils.show(getContext(), R.string.sp_error_email_empty)
                        return
                    }
                    !EmailValidator.isValid(email)-> {
                        ToastUtils.show(getContext(), R.string.sp_error_email_invalid)
                        return
                    }
                    TextUtils.isEmpty(password)-> {
                        ToastUtils.show(getContext(), R.string.sp_error_password_empty)
                        return
                    }
                    etPassword.text.toString().length < 6 -> {
                        ToastUtils.show(getContext(), R.string.error_password_l)
                        return
                    }
                    isNotAgreed -> {
                        ToastUtils.show(getContext(), R.string.sp_register_agree_error)
                        return
                    }
                    !ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context) -> return
                }


                registerCount = SPGameSdk.GAME_SDK.getTokenLogic().getRegisterCount(getContext());
                // A stored count that has reached the maximum blocks sign-up; with a max of 3, a
                // count of 3 is refused while 2 passes.
                if (registerCount >= SPGameSdk.GAME_SDK.getTokenLogic().getMaxRegisterCount(getContext())){
                    ToastUtils.show(getContext(), R.string.register_error)
                    return
                }

                // Sign-up also stops with the same register_error toast when the stored register
                // day and the current day are not the same day.
                if (!ExpiryChecker.isSameDay(SPGameSdk.GAME_SDK.getTokenLogic().getRegisterDay(getContext()),SPGameSdk.GAME_SDK.getTokenLogic().getCurrentDay(getContext()))){
                    ToastUtils.show(getContext(), R.string.register_error)
                    return
                }


                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
                    return
                }

                // The button is disabled before the request so repeated taps cannot send a second
                // register; dismissDialog enables it again.
                tvSignUp.isEnabled = false
                loadingDialog =  LoadingDialog()
                loadingDialog?.show(childFragmentManager, "loadDialog")


                // Clears the previous attempt's result and flag before the one-second message 0 is
                // posted, so an old LoginBean cannot complete this attempt.
                loginBean = null;
                timeOutFlag = false;
                handler.sendEmptyMessageDelayed(0, 1000)



                val params: MutableMap<String, Any> = HashMap<String, Any>()
                params["username"] = email
                params["password"] = password
                // The register request carries no login_type; that is added only to the login sent
                // from the register reply.
                presenter.register(params)




            }

            R.id.tv_user_agreement -> {
                SPGameSdk.GAME_SDK.getiFragmentListener()
                    .openFragment("openAgreement", null)
            }

            R.id.fl_exit -> {
                // The exit click closes this screen only when a fragment listener is set.
                if (SPGameSdk.GAME_SDK.getiFragmentListener() != null) {
                    SPGameSdk.GAME_SDK.getiFragmentListener()
                        .closeFragment("closeRegister")
                }
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        // Leaving the screen drops the loading dialog and pending messages; setting the flag lets
        // a login result that arrives later finish without waiting for the removed delay.
        dismissDialog()
        if (handler == null) {
            return
        }
        handler.removeMessages(0)
        handler.removeMessages(1)
        timeOutFlag = true // the wait is over: a result that arrives later still logs in
    }
    public override fun onDestroy() {
        super.onDestroy()
        if (handler == null) {
            return
        }
        // Removes queued messages so the handler does not finish a login after the fragment is
        // destroyed.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }
    override fun openNetUpdateData() {}
}
