/*
 * Shows a choice screen with a continue path and a register path, plus a checkbox that is
 * remembered in a key-value store. Checking the box writes "Y" under unbindIgnore in setting_file,
 * and unchecking it writes an empty string. Continue removes the hosting activity from the app
 * manager, opens the notice and reports login success with the stored uuid and token. Register
 * asks the listener to open the email input step.
 */
package app.unbind.email

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.network.core.common.util.AppManager
import gamesdk.core.logic.common.util.KeyValueStore
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

class UnbindWarnFragment : CommonFragment<CommonPresenter>() {
    private lateinit var continueButton: TextView
    private lateinit var registerButton: TextView
    private lateinit var ignoreCheckBox: CheckBox

    /**
     * The host must assign this before the register button is tapped, because reading an
     * unassigned lateinit property throws.
     */
    lateinit var unbindEmailListener: IUnbindEmailListener

    override fun baseInit() {
        continueButton = rootView.findViewById(R.id.tv_continue)
        registerButton = rootView.findViewById(R.id.tv_register)
        ignoreCheckBox = rootView.findViewById(R.id.cb_ignore)
        setListener(continueButton)
        setListener(registerButton)

        // Unchecking overwrites the value with an empty string instead of removing the key.
        ignoreCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                KeyValueStore.getInstance()
                    .putString(
                        "setting_file",
                        "unbindIgnore",
                        "Y",
                        context
                    )
            } else {
                KeyValueStore.getInstance()
                    .putString("setting_file", "unbindIgnore", "", context)
            }
        }
    }

    override fun getLayoutViewId(): Int {

        return R.layout.unbind_warm_fragment
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.id) {
                R.id.tv_continue -> {
                    AppManager.getInstance().removeActivity(activity)
                    SPGameSdk.GAME_SDK.openNotice(context)
                    // Login success is reported only when a login listener is registered. Without
                    // one, the tap still removes the activity and opens the notice.
                    if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                        SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(
                            SPGameSdk.GAME_SDK.tokenLogic.getUuid(context),
                            SPGameSdk.GAME_SDK.tokenLogic.getLoginToken(context)
                        )
                    }
                }

                R.id.tv_register -> {
                    if (unbindEmailListener == null) {
                        return
                    } else {
                        // Passes an empty string as the second argument, where SendCodeFragment
                        // passes the entered email.
                        unbindEmailListener.open("openInputEmail", "")
                    }
                }
            }
        }
    }

    override fun openNetUpdateData() {

    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

}
