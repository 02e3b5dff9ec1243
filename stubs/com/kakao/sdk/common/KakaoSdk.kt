// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.common

import android.content.Context

/** Keeps the app key the game started Kakao with; the share links carry it. */
object KakaoSdk {
    var appKey: String? = null
        private set

    @JvmStatic
    fun init(context: Context?, appKey: String?) {
        // The context is ignored here; the real init keeps the app context.
        this.appKey = appKey
    }
}
