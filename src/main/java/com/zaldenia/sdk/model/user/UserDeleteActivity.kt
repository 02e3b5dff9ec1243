/*
 * Requests deletion of the current account and shows the outcome. A confirm tap checks the
 * network, disables itself and shows a loading dialog; only the deleteUserResult reply or a failed
 * request ends that busy state. A 200 stores the request time in KeyValueStore, shows a toast and
 * hands the screen to AppManager. Any other code or a failed request shows a message and leaves
 * the screen open to try again.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.TextView
import app.network.core.common.util.AppManager
import app.sdk.core.view.dialog.LoadingDialog
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import gamesdk.core.logic.common.util.KeyValueStore
import gamesdk.core.logic.common.util.ToastUtils

/** Account centre: asks the server to delete the account; UserActivity then blocks a second request. */
class UserDeleteActivity : CommonActivity<CommonPresenter>() {
    private lateinit var confirmView: TextView
    private var loadingDialog: LoadingDialog? = null

    override fun getLayoutViewId(): Any = R.layout.sp_activity_user_delete

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, this)

    override fun baseInit() {
        confirmView = findViewById(R.id.tv_delete_confirm)
        setListener(confirmView, findViewById<View>(R.id.fl_back))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_back -> AppManager.getInstance().removeActivity(this)
            R.id.tv_delete_confirm -> {
                // If the network check fails, no request is sent and the button stays enabled.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) return
                confirmView.isEnabled = false
                loadingDialog = LoadingDialog().also { it.show(supportFragmentManager, "loadDialog") }
                val params: MutableMap<String, Any> = HashMap()
                // The only field sent is the uuid from the token logic.
                params["uuid"] = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(this)
                presenter.deleteUser(params)
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        if (type != "deleteUserResult") return
        dismissDialog()
        if (code != 200) {
            ToastUtils.show(this, CodeType.COMMON_TYPE.getStringId(code))
            return
        }
        // UserActivity refuses a new request until this time is ExpiryChecker-expired
        KeyValueStore.getInstance().putLong("delete_user", "delete_time", System.currentTimeMillis(), this)
        ToastUtils.show(this, R.string.auth_delete_success)
        AppManager.getInstance().removeActivity(this)
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        // Shows the server message as given; dismissDialog then re-enables confirm.
        ToastUtils.show(this, msg)
        dismissDialog()
    }

    /**
     * dismissAllowingStateLoss lets the reply close the dialog even after the activity has saved
     * its state.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        confirmView.isEnabled = true
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }
}
