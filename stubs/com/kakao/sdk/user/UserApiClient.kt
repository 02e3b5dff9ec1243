// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.TokenManager
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.model.User

/**
 * Sign-in through KakaoTalk. No KakaoTalk session exists unless a test made one with
 * [signedInForTest]; without it, sign-in and me() call back with an error.
 * Callbacks run at once on the calling thread.
 */
class UserApiClient {
    /**
     * The real SDK gives true whenever a KakaoTalk that supports login is installed, signed in or
     * not.
     */
    fun isKakaoTalkLoginAvailable(context: Context?): Boolean = talkUser != null

    fun loginWithKakaoTalk(context: Context?, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        val token = talkToken
        if (token == null || talkUser == null) {
            callback(null, IllegalStateException("KakaoTalk is not signed in"))
            return
        }
        TokenManager.instance.setToken(token)
        callback(token, null)
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        val user = talkUser
        // The real me() fetches the profile from Kakao's API with the stored token.
        if (user == null || TokenManager.instance.getToken() == null) {
            callback(null, IllegalStateException("no Kakao session"))
        } else {
            callback(user, null)
        }
    }

    companion object {
        @JvmStatic
        val instance: UserApiClient by lazy { UserApiClient() }

        @Volatile
        private var talkToken: OAuthToken? = null

        @Volatile
        private var talkUser: User? = null

        /**
         * Test hook: KakaoTalk is signed in as [user] with [token], and the SDK's token store holds
         * the token as after an earlier sign-in on this device. Null for either signs out.
         */
        @JvmStatic
        fun signedInForTest(token: OAuthToken?, user: User?) {
            val signedIn = token != null && user != null
            talkToken = if (signedIn) token else null
            talkUser = if (signedIn) user else null
            TokenManager.instance.setToken(talkToken)
        }
    }
}
