// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.auth

import com.kakao.sdk.auth.model.OAuthToken

/** Gives access to the token store: AuthApiClient.instance.tokenManagerProvider.manager.getToken(). */
class AuthApiClient(val tokenManagerProvider: TokenManagerProvider = TokenManagerProvider()) {
    companion object {
        @JvmStatic
        val instance: AuthApiClient by lazy { AuthApiClient() }
    }
}

class TokenManagerProvider(val manager: TokenManager = TokenManager.instance)

/** Holds the token of the current Kakao session on this device (null when not signed in). */
class TokenManager {
    @Volatile
    private var current: OAuthToken? = null

    fun getToken(): OAuthToken? = current

    fun setToken(token: OAuthToken?) {
        current = token
    }

    companion object {
        @JvmStatic
        val instance: TokenManager by lazy { TokenManager() }
    }
}
