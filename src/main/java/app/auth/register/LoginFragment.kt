/*
 * Drives the sign-in screen: it binds the layout's views, hides disabled or unavailable sign-in
 * channels, pre-fills the email from stored login history, and sends email, guest, Facebook,
 * Google or Kakao login requests through CommonPresenter. Results come back in onSuccueesData or
 * failData. Email and guest results pass through the handler, which finishes login only after both
 * the server result and a one-second delay have arrived. Social results finish directly on the UI
 * thread. Every successful path saves the token, records the login, fires the event and notifies
 * the SDK listener, and dismissDialog re-enables the buttons that each request disables.
 */
package app.auth.register

import android.annotation.SuppressLint
import android.content.Intent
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
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import app.sdk.core.view.dialog.LoadingDialog
import app.network.core.feature.account.LoginHelper
import gamesdk.core.logic.model.token.TokenLogic
import gamesdk.core.logic.model.autologin.AutoLoginLogic
import app.network.core.common.util.AppManager
import app.network.sdk.common.utils.AssetBitmapLoader
import app.util.EmailValidator
import gamesdk.core.logic.common.util.Logger
import app.util.Md5Utils
import gamesdk.core.logic.common.util.ToastUtils
import com.google.gson.JsonObject
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.User
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.SystemUtil
import com.zaldenia.sdk.model.CommonPresenter

/**
 * @description: 登录界面
 */
class LoginFragment : CommonFragment<CommonPresenter?>() {
    // 登录历史数据记录
    var loginRecordStore: AutoLoginLogic? = null
    /**
     * Non-null only while a request is pending; each login path creates a new dialog, and
     * dismissDialog dismisses it and sets this back to null.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Assigned in baseInit and reloaded after a history record is deleted, so it must not be read
     * before baseInit runs; it is also passed to showLoginHistory.
     */
    lateinit var loginJson: JsonObject
    /**
     * Reset to false when history is loaded in baseInit and set to true after a history record is
     * deleted.
     */
    var isDeleteArray = false
    /**
     * Tracks the state of the eye toggle; false means the password is masked, which is the
     * starting state.
     */
    var isVisibilityPassword = false
    /**
     * Whether the history list is expanded; the more button flips it, so one tap opens the list
     * and the next closes it.
     */
    var isHistoryOpen = false
    /**
     * One of the two gates the handler checks: set false when an email or guest request starts,
     * true when the delayed what-0 message arrives or the fragment pauses.
     */
    var isDelayPassed = false
    /**
     * The other handler gate, holding the email or guest login result until the delay has passed;
     * onSuccueesData clears it before posting each new result.
     */
    var loginBean: LoginBean? = null
    private lateinit var loginBtn: LinearLayout
    private lateinit var registerBtn: LinearLayout
    private lateinit var facebookLine: LinearLayout
    private lateinit var guestLine: LinearLayout
    private lateinit var googleLine: LinearLayout
    private lateinit var kakaoLine: LinearLayout
    private lateinit var listHistory: LinearLayout
    private lateinit var linearEmail: LinearLayout
    private lateinit var ivClose: CardView
    private lateinit var ivFreePlay: ImageView
    private lateinit var ivForgetPsw: ImageView
    private lateinit var ivEmailClear: ImageView
    private lateinit var ivEmailMore: ImageView
    private lateinit var ivPasswordEye: ImageView
    private lateinit var ivLoginFacebook: ImageView
    private lateinit var ivLoginGoogle: ImageView
    private lateinit var ivLoginKakao: ImageView
    private lateinit var ivLoginLogo: ImageView
    private lateinit var edEmail: EditText
    private lateinit var edPassword: EditText
    var loginHelper: LoginHelper? = null
    /**
     * These three hold the values the handler passes to the login record; onClick fills email and
     * psw for email login, and the handler overwrites them for account types 2 and 3.
     */
    var email = ""
    var psw = ""
    var loginType = ""

    /**
     * Bind views before anything else, because every lateinit view field below and the listeners
     * depend on these lookups.
     */
    override fun baseInit() {
        loginBtn = rootView.findViewById(R.id.tv_login)
        registerBtn = rootView.findViewById(R.id.tv_register)
        facebookLine = rootView.findViewById(R.id.facebook_line)
        guestLine = rootView.findViewById(R.id.guest_line)
        googleLine = rootView.findViewById(R.id.google_line)
        kakaoLine = rootView.findViewById(R.id.kakao_line)
        listHistory = rootView.findViewById(R.id.history_list)
        linearEmail = rootView.findViewById(R.id.ll_email)
        ivClose = rootView.findViewById(R.id.close_view)
        ivFreePlay = rootView.findViewById(R.id.tv_freePlay)
        ivForgetPsw = rootView.findViewById(R.id.iv_forget_psw)
        ivEmailClear = rootView.findViewById(R.id.iv_email_clear)
        ivEmailMore = rootView.findViewById(R.id.fl_email_more)
        ivPasswordEye = rootView.findViewById(R.id.iv_password_eye)
        ivLoginFacebook = rootView.findViewById(R.id.login_facebook_linearlayout)
        ivLoginGoogle = rootView.findViewById(R.id.login_gp)
        ivLoginKakao = rootView.findViewById(R.id.login_kakao)
        ivLoginLogo = rootView.findViewById(R.id.login_logo)
        edEmail = rootView.findViewById(R.id.et_email)
        edPassword = rootView.findViewById(R.id.et_password)
        loginHelper = LoginHelper()

        // Holds login records that the handler and the social success methods write to, and that
        // history deletion removes from.
        loginRecordStore = AutoLoginLogic()


        setListener(loginBtn)
        setListener(ivFreePlay)
        setListener(ivForgetPsw)
        setListener(registerBtn)
        setListener(ivEmailClear)
        setListener(ivEmailMore)
        setListener(ivPasswordEye)
        setListener(ivLoginFacebook)
        setListener(ivClose)
        setListener(ivLoginGoogle)
        setListener(ivLoginKakao)


        // 图片加载
        val loader = AssetBitmapLoader()
        // Use the first asset that loads, and fall back to the second; if both return null, the
        // layout's own logo image is kept.
        var bitmap = loader.assetBitmap(getContext(), "sdk_logo.png")
        if (bitmap == null) {
            bitmap = loader.assetBitmap(getContext(), "icon_login_bg.png")
        }
        if (bitmap != null) {
            ivLoginLogo.setImageBitmap(bitmap)
        }
        // Hidden by default and shown below only when history holds more than one record, since a
        // single record is already filled into the field.
        ivEmailMore.visibility = View.GONE
        // A channel whose login state is 0 has its row hidden; any other value leaves the row as
        // the layout defines it.
        SPGameSdk.GAME_SDK.tokenLogic.run {
            if (this.facebookLoginState(getContext()) == 0) {
                facebookLine.visibility = View.GONE
            }
            if (this.guestLoginState(getContext()) == 0) {
                guestLine.visibility = View.GONE
            }
            if (this.googleLoginState(getContext()) == 0) {
                googleLine.visibility = View.GONE
            }
            if (this.kakaoLoginState(getContext()) == 0) {
                kakaoLine.visibility = View.GONE
            }
        }

        loginJson = SPGameSdk.GAME_SDK.getAutoLoginLogic().getLoginData(getContext())
        // For example, with two stored records the clear and more icons both show and the first
        // record's email fills the field; with an empty array nothing changes.
        if (loginJson.has("loginData")) {
            val jsonArray = loginJson.getAsJsonArray("loginData")
            if (jsonArray != null) {
                if (jsonArray.size() > 0) {
                    // Set by hand because the email text watcher is added only after this
                    // pre-fill, so setText here does not trigger it.
                    ivEmailClear.visibility = View.VISIBLE
                    if (jsonArray.size() > 1) {
                        ivEmailMore.visibility = View.VISIBLE
                    }
                    this.isDeleteArray = false
                    val latestRecord = jsonArray[0].asJsonObject
                    edEmail.setText((latestRecord["email"]).asString)
                }
            }
        }

        edEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Despite its name, visible is true when the field is empty, and the clear icon is
                // then hidden; it shows only while the email has text.
                val visible = s == null || s.isEmpty()
                if (visible) {
                    ivEmailClear.visibility = View.GONE
                } else {
                    ivEmailClear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        edPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Same rule for the eye icon: it shows only while the password field has text, so
                // an empty field offers no toggle.
                val visible = s == null || s.isEmpty()
                if (visible) {
                    ivPasswordEye.visibility = View.GONE
                } else {
                    ivPasswordEye.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Kakao login below goes through the Kakao Talk app, so its row is hidden when that
        // package is not installed, even if the server state allows it.
        if (!SystemUtil.checkApk("com.kakao.talk", getContext())) {
            kakaoLine.visibility = View.GONE
        }
    }


    /**
     * Any request failure shows the server tip and calls dismissDialog, which closes the loading
     * dialog and re-enables every login button.
     */
    override fun failData(code: Int, tip: String?, type: String?) {
        super.failData(code, tip, type)
        ToastUtils.show(getContext(), tip)
        dismissDialog()
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, getContext())
    }


    /**
     * Code 200 casts value to LoginBean for every result type, so any success payload must be a
     * LoginBean; the types string picks the finishing path.
     */
    override fun onSuccueesData(code: Int, msg: String?, value: Any?, types: String?) {
        super.onSuccueesData(code, msg, value, types)
        when (code) {
            200 -> {
                val loginBean: LoginBean = value as LoginBean
                val message = Message()
                when (types) {
                    "LoginResult" -> {
                        loginBean.let {
                            // Clearing loginBean first lets the handler accept this new result,
                            // because it stores msg.obj only when loginBean is null.
                            this.loginBean = null
                            message.obj = loginBean
                            message.what = 2
                            handler.sendMessage(message)
                        }

                    }
                    "googleResult" -> {
                        // Social results skip the handler's one-second gate and finish straight
                        // away on the UI thread.
                        requireActivity().runOnUiThread {
                            onGoogleLoginSuccess(loginBean = loginBean)
                        }

                    }
                    "facebookResult" -> {
                        requireActivity().runOnUiThread {
                            onFacebookLoginSuccess(loginBean = loginBean)
                        }
                    }
                    "TouristResult" -> {
                        loginBean.let {
                            this.loginBean = null
                            message.obj = loginBean
                            message.what = 2
                            handler.sendMessage(message)
                        }
                    }

                    "kakaoResult" -> {
                        requireActivity().runOnUiThread {
                            onKakaoLoginSuccess(loginBean = loginBean)
                        }

                    }
                }
            }

            // A deleted account shows its message with the init bean's services_account inserted
            // into the format string, then reports loginFail.
            CodeType.USER_DELETE.code -> {
                val codeType = CodeType.COMMON_TYPE.getCodeType(code)
                val stringId = CodeType.COMMON_TYPE.getStringId(code)
                Logger.debug(codeType)
                dismissDialog()
                ToastUtils.show(
                    getContext(), String.format(
                        getString(stringId),
                        SPGameSdk.GAME_SDK.tokenLogic.getInitBean(context).services_account
                    )
                )
                SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
            }

            else -> {
                // Any other code shows the message mapped to that code and reports loginFail when
                // a listener is registered.
                Logger.debug(CodeType.COMMON_TYPE.getCodeType(code))
                dismissDialog()
                ToastUtils.show(getContext(), CodeType.COMMON_TYPE.getStringId(code))
                val iLoginListener = SPGameSdk.GAME_SDK.getiLoginListener()
                if (iLoginListener != null) {
                    iLoginListener.loginFail()
                }
            }
        }
    }

    override fun openNetUpdateData() {}

    /**
     * Called after failures, on pause and when email or guest login finishes, so it restores every
     * button that a login click disabled, whichever path is ending.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
        ivFreePlay.isEnabled = true
        loginBtn.isEnabled = true
        ivLoginFacebook.isEnabled = true
        ivLoginKakao.isEnabled = true
        ivLoginGoogle.isEnabled = true
        loadingDialog = null
    }

    // what 0: the one-second delay has passed; what 2: the login result arrived.
    // Login is finished only once both have happened.
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        // For example, a result that arrives 300 ms after the tap is stored and the handler
        // returns; at 1000 ms the what-0 message sets isDelayPassed and login completes. A result
        // that arrives after the delay completes at once.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2) {
                if (loginBean == null) {
                    loginBean = msg.obj as LoginBean
                }
            }
            if (msg.what == 0) {
                isDelayPassed = true
            }
            if (!isDelayPassed) {
                return
            }
            if (loginBean == null) {
                return
            }
            dismissDialog()
            // The account type picks loginType; type 1 keeps the email and psw typed in onClick,
            // while types 2 and 3 replace them with the username and a fixed marker string, which
            // is then hashed like a password.
            loginBean!!.let {
                when (it.account_type) {
                    1 -> {
                        loginType = AutoLoginLogic.LOGIN_TYPES[0]
                    }
                    2 -> {
                        loginType = AutoLoginLogic.LOGIN_TYPES[2]
                        psw = "facebook"
                        email = it.username.toString()
                    }
                    3 -> {
                        loginType = AutoLoginLogic.LOGIN_TYPES[1]
                        psw = "tourist"
                        email = it.username.toString()
                    }
                }

                // The token is saved before the record, event and listener calls, and then the SDK
                // data, float view, notice and bindCode run in that order.
                SPGameSdk.GAME_SDK.tokenLogic.save(
                    getContext(), it.login_token,
                    it
                )
                loginRecordStore?.login(
                    getContext(),
                    email, Md5Utils.getMD5Str(psw), loginType, it.username
                )
                SPGameEvent.SPEVENT.afLogin(loginType)
                val iLoginListener = SPGameSdk.GAME_SDK.getiLoginListener()
                if (iLoginListener != null) {
                    iLoginListener.loginSuccess(it.uuid, it.login_code)
                }
                SPGameSdk.GAME_SDK.loadData()
                SPGameSdk.GAME_SDK.showFloatView()
                AppManager.getInstance().onLoginSuccess(activity)
                SPGameSdk.GAME_SDK.openNotice(getContext())
                SPGameSdk.GAME_SDK.bindCode()
            }
        }
    }

    /**
     * Login clicks disable their own button and show a dialog before the request is sent, and
     * dismissDialog later undoes both.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.close_view -> {
                listHistory.visibility = View.GONE
            }
            R.id.iv_password_eye -> {
                if (!isVisibilityPassword) {
                    ivPasswordEye.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    edPassword.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    ivPasswordEye.setImageBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close)
                    )
                    edPassword.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Keeps the cursor at the end of the text after the transformation is swapped.
                edPassword.setSelection(edPassword.text.length)
                isVisibilityPassword = !isVisibilityPassword
            }
            R.id.iv_email_clear -> {
                edEmail.setText(null)
            }
            R.id.tv_login -> {
                val params: MutableMap<String, Any> = HashMap()
                email = edEmail.text.toString()
                psw = edPassword.text.toString()
                // Checks run in order and stop at the first failure: empty email, invalid email
                // format, empty password, then the network check, which shows its own dialog when
                // it fails.
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.show(getContext(), R.string.sp_error_email_empty)
                    return
                }
                if (!EmailValidator.isValid(email)) {
                    ToastUtils.show(getContext(), R.string.sp_error_email_invalid)
                    return
                }
                if (TextUtils.isEmpty(psw)) {
                    ToastUtils.show(getContext(), R.string.sp_error_password_empty)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
                    return
                }
                loginBtn.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.show(childFragmentManager, "loadDialog")
                // The delay flag is reset before the delayed what-0 message is posted, so the
                // handler waits a full second from this tap before finishing.
                isDelayPassed = false
                handler.sendEmptyMessageDelayed(0, 1000)
                params["username"] = email
                // Only the MD5 of the password is sent; the handler later hashes psw again in the
                // same way for the login record.
                params["password"] = Md5Utils.getMD5Str(psw)
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[0]
                (presenter as CommonPresenter).login(params, "LoginResult")
            }
            R.id.login_facebook_linearlayout -> {
                val initBean = SPGameSdk.GAME_SDK.tokenLogic.getInitBean(getContext())
                // When fb_open is 0, stored Facebook info is sent directly, without a dialog or a
                // disabled button; a null or empty map stops with a tip.
                if (initBean != null && initBean.fb_open == 0) {
                    val params =
                        SPGameSdk.GAME_SDK.tokenLogic.getFacebookLoginInfo(getContext())
                    if (params == null) {
                        ToastUtils.show(getContext(), R.string.fb_login_tips_open)
                        return
                    }
                    if (params.isEmpty()) {
                        ToastUtils.show(getContext(), R.string.fb_login_tips_open)
                        return
                    }
                    val accountParams: MutableMap<String, Any> = HashMap()
                    accountParams["facebook_token"] = params[TokenLogic.FACEBOOK_TOKEN].toString()
                    accountParams["facebook_id"] = params[TokenLogic.FACEBOOK_ID].toString()
                    accountParams["login_type"] = AutoLoginLogic.LOGIN_TYPES[1]
                    (presenter as CommonPresenter).login(accountParams, "facebookResult")
                } else {
                    // In the other case LoginHelper runs the Facebook flow with a cancelable
                    // dialog, and only after the network check passes.
                    if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
                        ivLoginFacebook.isEnabled = false
                        loadingDialog = LoadingDialog()
                        loadingDialog?.isCancelable = true
                        loadingDialog?.show(childFragmentManager, "loadDialog")
                        loginHelper?.facebookLogin(mActivity, presenter, this)
                    }
                }
            }
            R.id.tv_freePlay -> {
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
                    return
                }
                // Guest login follows the same gate as email login, with an empty tourist value
                // and no credentials.
                ivFreePlay.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.show(childFragmentManager, "loadDialog")
                isDelayPassed = false
                handler.sendEmptyMessageDelayed(0, 1000)
                val params: MutableMap<String, Any> = HashMap()
                params["tourist"] = ""
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[2]
                (presenter as CommonPresenter).login(params, "TouristResult")
            }
            R.id.iv_forget_psw -> {
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openForget", null)
            }
            R.id.tv_register -> {
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openRegister", null)
            }
            R.id.fl_email_more -> {
                // Opening hands the history list to LoginHelper to fill, and closing removes its
                // views and hides it.
                if (!isHistoryOpen) {
                    isHistoryOpen = true
                    loginHelper?.showLoginHistory(
                        getContext(), edEmail, edPassword, linearEmail, loginJson,
                        this, listHistory
                    )
                } else {
                    listHistory.removeAllViews()
                    listHistory.visibility = View.GONE
                    isHistoryOpen = false
                }
            }
            // The tapped delete icon carries its history record as the view tag, and the record's
            // email is the key for every removal below.
            R.id.sp_img_login_info_delete -> {
                val deletedRecord: JsonObject = view.tag as JsonObject
                SPGameSdk.GAME_SDK.getAutoLoginLogic().removeLoginData(
                    getContext(), deletedRecord["email"].asString
                )
                // Reloaded so the rebuilt list and the size check reflect the deletion.
                loginJson = SPGameSdk.GAME_SDK.getAutoLoginLogic().getLoginData(getContext())
                loginHelper?.showLoginHistory(
                    getContext(), edEmail, edPassword, linearEmail, loginJson,
                    this, listHistory
                )
                if (loginJson.getAsJsonArray("loginData").size() == 0){
                    ivEmailMore.visibility = View.GONE
                }
                val deleteEmail = deletedRecord["email"].asString
                val editEmail = edEmail.text.toString()
                // The email field is cleared only when it shows the deleted account.
                if (TextUtils.equals(deleteEmail, editEmail)) {
                    edEmail.setText(null)
                }
                loginRecordStore?.removeLoginRecord(deletedRecord["email"].asString)
                isDeleteArray = true
            }
            R.id.login_gp -> {
                if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
                    ivLoginGoogle.isEnabled = false
                    loadingDialog = LoadingDialog()
                    loadingDialog?.isCancelable = true
                    loadingDialog?.show(childFragmentManager, "loadDialog")
                    loginHelper!!.setPresenter(presenter)
                    loginHelper!!.googleLogin(activity)
                }
            }
            R.id.login_kakao -> {
                // Disabled here, before the Kakao call; only the error branch of the callback
                // re-enables it.
                ivLoginKakao.isEnabled = false
                val callback: (OAuthToken?, Throwable?) -> Unit =
                    { oAuthToken: OAuthToken?, error: Throwable? ->
                        if (error != null) {
                            ToastUtils.show(
                                activity,
                                getString(R.string.kakao_login_fail_tips)
                            )
                            Logger.debug("로그인 실패", error)
                            ivLoginKakao.isEnabled = true
                        } else if (oAuthToken != null) {
                            // A token alone is not enough: the user id comes from the me call, and
                            // the request is sent only when that call succeeds and a presenter
                            // exists.
                            UserApiClient.instance.me { user: User?, meError: Throwable? ->
                                if (meError == null) {
                                    val params =
                                        HashMap<String, Any>()
                                    params["auth_token"] = oAuthToken.accessToken
                                    params["kakao_id"] = user!!.id

                                    params["login_type"] = AutoLoginLogic.LOGIN_TYPES[4]
                                    if (presenter != null) {
                                        (presenter as CommonPresenter).login(
                                            params,
                                            "kakaoResult"
                                        )
                                    }
                                }
                            }
                        }
                    }
                UserApiClient.instance.loginWithKakaoTalk(
                    context, callback = callback
                )

            }
        }
    }

    /**
     * Facebook success saves the token and stores the username with a fixed marker string as the
     * password value. It then fires the event, notifies AppManager, opens the notice and float
     * view, tells the listener and loads data.
     */
    private fun onFacebookLoginSuccess(loginBean: LoginBean) {
        loginType = AutoLoginLogic.LOGIN_TYPES[1]
        SPGameSdk.GAME_SDK.tokenLogic.save(
            getContext(), loginBean.login_token, loginBean
        )
        loginRecordStore?.login(
            getContext(), loginBean.username, "facebook", loginType, loginBean.username
        )
        SPGameEvent.SPEVENT.afLogin("facebook")
        AppManager.getInstance().onLoginSuccess(activity)
        SPGameSdk.GAME_SDK.openNotice(getContext())
        SPGameSdk.GAME_SDK.showFloatView()
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(
                loginBean.uuid, loginBean.login_code
            )
        }
        SPGameSdk.GAME_SDK.loadData()
    }

    /**
     * Same sequence as Facebook but with its own login type and marker string; the listener is
     * reached through a safe call.
     */
    private fun onGoogleLoginSuccess(loginBean: LoginBean) {
        loginType = AutoLoginLogic.LOGIN_TYPES[3]
        SPGameSdk.GAME_SDK.tokenLogic.save(
            getContext(), loginBean.login_token, loginBean
        )

        loginRecordStore?.login(
            getContext(), loginBean.username, "google", loginType, loginBean.username
        )
        SPGameEvent.SPEVENT.afLogin("google")
        AppManager.getInstance().onLoginSuccess(activity)
        SPGameSdk.GAME_SDK.openNotice(getContext())
        SPGameSdk.GAME_SDK.showFloatView()
        val iLoginListener = SPGameSdk.GAME_SDK.getiLoginListener()
        iLoginListener?.loginSuccess(loginBean.uuid, loginBean.login_code)
        SPGameSdk.GAME_SDK.loadData()
    }



    /**
     * Same sequence again for Kakao, using the login type that was sent in the Kakao request.
     */
    private fun onKakaoLoginSuccess(loginBean: LoginBean) {
        loginType = AutoLoginLogic.LOGIN_TYPES[4]
        SPGameSdk.GAME_SDK.tokenLogic.save(
            getContext(), loginBean.login_token, loginBean
        )
        loginRecordStore?.login(
            getContext(), loginBean.username, "kakao", loginType, loginBean.username
        )
        SPGameEvent.SPEVENT.afLogin("kakao")
        AppManager.getInstance().onLoginSuccess(activity)
        SPGameSdk.GAME_SDK.openNotice(getContext())
        SPGameSdk.GAME_SDK.showFloatView()
        val iLoginListener = SPGameSdk.GAME_SDK.getiLoginListener()
        iLoginListener?.loginSuccess(loginBean.uuid, loginBean.login_code)
        SPGameSdk.GAME_SDK.loadData()
    }



    override fun getLayoutViewId(): Int {
        return R.layout.login_activity
    }

    /**
     * Every activity result is forwarded unchanged to loginHelper, which started the Google and
     * Facebook flows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Removing pending messages stops a queued what-0 delay from reaching the handler after the
     * fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Pausing ends any pending request display: the dialog is closed, buttons are re-enabled and
     * queued delay messages are dropped.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        handler.removeMessages(0)
        handler.removeMessages(1)
        isDelayPassed = true // the wait is over: a result that arrives later still logs in
    }
}
