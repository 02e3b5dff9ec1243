/*
 * Shows the account being auto-logged-in while the login runs, and lets the user abort it.
 * baseInit reads the login_type and userName arguments to build the account label. Both the layout
 * choice and the cancel button's visibility depend on the cancel-auto-login mode from the SDK's
 * token logic, so only mode 1 gives the full layout with a visible button. A cancel tap stops the
 * host's pending messages, signs out of Facebook, clears the saved auto-login, reloads SDK data
 * and returns to LoginActivity.
 */
package app.login.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.login.LoginActivity
import app.network.core.feature.login.LoginFragmentHost
import app.network.core.common.util.AppManager

class AutoLoginFragment : CommonFragment<CommonPresenter>() {

    /**
     * Set from outside; when null, a cancel tap skips stopping pending messages but still does
     * every other cancel step.
     */
    var loginHost: LoginFragmentHost? = null

    private lateinit var cancelLoginButton: TextView
    private lateinit var accountText: TextView

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)

    }

    override fun baseInit() {
        cancelLoginButton = rootView.findViewById(R.id.sp_btn_login_calcel_auto)
        accountText = rootView.findViewById(R.id.sp_txt_auto_account)
        setListener(cancelLoginButton)

        // An unknown or missing login_type yields null, which leaves the label empty; a plain
        // "login" shows the userName argument as given.
        val account =
            if (TextUtils.equals("login", requireArguments().getString("login_type"))) {
                requireArguments().getString("userName")
            } else if (TextUtils.equals(
                    "facebook",
                    requireArguments().getString("login_type")
                )
            ) {
                "Facebook " + getString(R.string.sp_account)
            } else if (TextUtils.equals(
                    "tourist",
                    requireArguments().getString("login_type")
                )
            ) {
                getString(R.string.sp_guest)
            } else if (TextUtils.equals(
                    "google",
                    requireArguments().getString("login_type")
                )
            ) {
                "Google" + getString(R.string.sp_account)
            } else if (TextUtils.equals(
                    "kakao",
                    requireArguments().getString("login_type")
                )
            ) {
                "Kakao" + getString(R.string.sp_account)
            } else {
                null
            }
        accountText.text = account

        // the cancel button is only offered in mode 1
        if (SPGameSdk.GAME_SDK.tokenLogic.getCancelAutoLoginMode(context) != 1) {
            cancelLoginButton.visibility = View.GONE
        }
    }

    /**
     * Only blocks clicks and leaves visibility alone; baseInit must have run first, since the
     * lateinit field is assigned there.
     */
    fun disableCancelButton() {
        cancelLoginButton.isEnabled = false
    }

    override fun getLayoutViewId(): Int {
        return if (SPGameSdk.GAME_SDK.tokenLogic.getCancelAutoLoginMode(context) != 1) {
            R.layout.auto_waitting_view_no
        } else {
            R.layout.auto_waitting_view
        }
    }

    override fun openNetUpdateData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (null == v) {
            return
        }
        if (v.id == R.id.sp_btn_login_calcel_auto) {
            loginHost?.cancelPendingMessages()
            LoginManager.getInstance().logOut()
            SPGameSdk.GAME_SDK.autoLoginLogic.clearAutoLogin(context)
            SPGameSdk.GAME_SDK.loadData()

            IntentTool.setIntent(activity, LoginActivity::class.java)
            AppManager.getInstance().removeActivity(activity)
        }
    }

}
