/*
 * Runs the login flow as fragments in one container. This activity is registered on SPGameSdk as
 * the IFragmentListener that the fragments call to move between steps. openFragment maps each open
 * type to a fragment and pushes it on the back stack, while closeFragment and back pop it again.
 * The registration is repeated in onResume and dropped in onDestroy only if it is still this
 * activity. Activity results are passed on to the current LoginFragment.
 */
package com.zaldenia.sdk.model.login

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.auth.register.LoginFragment
import app.auth.register.RegisterFragment
import app.auth.register.ResetPasswordFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IFragmentListener

/**
 * Hosts LoginFragment; register, forgot password, agreement and the reset step are pushed on the
 * back stack above it, so closing any of them returns to login.
 */
class LoginActivity : CommonActivity<CommonPresenter>(), IFragmentListener {

    override fun getLayoutViewId(): Any = R.layout.sp_auth_host

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, this)

    override fun baseInit() {
        SPGameSdk.GAME_SDK.setiFragmentListener(this)
        // On a restore the fragment manager has already rebuilt the stack, so LoginFragment is
        // added only on a fresh start.
        if (supportFragmentManager.findFragmentById(R.id.sp_auth_content) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.sp_auth_content, LoginFragment()).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume, so this screen owns the listener whenever it is in
        // front, even if another screen set one meanwhile.
        SPGameSdk.GAME_SDK.setiFragmentListener(this)
    }

    override fun openFragment(type: String?, value: String?) {
        val fragment: Fragment = when (type) {
            "openRegister" -> RegisterFragment()
            "openForget" -> ResetPasswordFragment()
            "openAgreement" -> AgreementFragment()
            "openReset" -> ResetCodeFragment.newInstance(value)
            else -> return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // the agreement lies over the register form, which so keeps its state
        if (fragment is AgreementFragment) transaction.add(R.id.sp_auth_content, fragment)
        else transaction.replace(R.id.sp_auth_content, fragment)
        // The type names the back-stack entry. commitAllowingStateLoss lets a step open even after
        // the state has been saved, but such a step can be lost on a restore.
        transaction.addToBackStack(type).commitAllowingStateLoss()
    }

    override fun closeFragment(type: String?) {
        // closeRegister, closeForget and the end of the reset step all go back to login
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onBackPressed() {
        // login itself cannot be skipped: back only leaves the screens above it
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Google sign-in is started from the activity: hand its reply to LoginFragment's LoginHelper
        supportFragmentManager.fragments.filterIsInstance<LoginFragment>()
            .forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Compared by identity, so destroying an older LoginActivity does not unset a newer one
        // that registered since.
        if (SPGameSdk.GAME_SDK.getiFragmentListener() === this) SPGameSdk.GAME_SDK.setiFragmentListener(null)
    }
}
