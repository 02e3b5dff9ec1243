/*
 * Shows the user policy text and reports the choice to the start listener. Agreeing stores a flag
 * under prstart_file_init and prstart_key, finishes this screen and calls onStartGame. Declining,
 * or pressing back, calls startGameFail and finishes. Either call is skipped when no listener is
 * set.
 */
package com.zaldenia.sdk.model.login

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import gamesdk.core.logic.common.util.KeyValueStore

/** The policy gate of SPGameSdk.isStartGame: accepting it once lets every later start through. */
class UserPolicyAct : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sp_activity_user_policy)
        findViewById<TextView>(R.id.tv_policy_content).movementMethod = ScrollingMovementMethod()
        findViewById<View>(R.id.tv_policy_agree).setOnClickListener {
            // The flag is written before the callback runs, so a start begun from onStartGame
            // already finds the policy accepted.
            KeyValueStore.getInstance().putString("prstart_file_init", "prstart_key", "Y", this)
            finish()
            SPGameSdk.GAME_SDK.getiStartListener()?.onStartGame()
        }
        findViewById<View>(R.id.tv_policy_decline).setOnClickListener { decline() }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        decline()
    }

    private fun decline() {
        SPGameSdk.GAME_SDK.getiStartListener()?.startGameFail()
        finish()
    }
}
