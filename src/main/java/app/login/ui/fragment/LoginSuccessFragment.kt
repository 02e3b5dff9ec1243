/*
 * Shows which account just signed in, built from the login_type and userName fragment arguments in
 * the same way as the auto-login screen builds its label. The text is set once in baseInit and
 * never refreshed afterwards.
 */
package app.login.ui.fragment

import android.text.TextUtils
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class LoginSuccessFragment : CommonFragment<CommonPresenter>() {
    private lateinit var userNameText: TextView

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        userNameText = rootView.findViewById(R.id.tv_userName)

        // Each branch needs arguments to be present, since requireArguments throws otherwise; an
        // unmatched or absent login_type gives null and an empty label.
        val account =
            if (TextUtils.equals("login", requireArguments().getString("login_type"))) {
                requireArguments().getString("userName")
            } else if (TextUtils.equals(
                    "facebook",
                    requireArguments().getString("login_type")
                )
            ) {
                "Facebook" + getString(R.string.sp_account)
            } else if (TextUtils.equals(
                    "tourist",
                    requireArguments().getString("login_type")
                )
            ) {
                // A tourist login shows the guest string directly followed by the account string,
                // with no space between them.
                getString(R.string.sp_guest) + getString(R.string.sp_account)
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
                "kakao" + getString(R.string.sp_account)
            } else {
                null
            }
        userNameText.text = account
    }

    override fun getLayoutViewId(): Int {
        return R.layout.dialog_prompt_login_success
    }


    override fun openNetUpdateData() {
    }

}
