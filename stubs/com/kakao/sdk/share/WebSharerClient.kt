// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.share

import android.net.Uri
import com.kakao.sdk.common.KakaoSdk

/** Builds the web sharer link used when KakaoTalk is not there. */
class WebSharerClient {
    fun makeCustomUrl(templateId: Long): Uri =
        Uri.parse("https://sharer.kakao.com/picker/link").buildUpon()
            .appendQueryParameter("app_key", KakaoSdk.appKey ?: "")
            .appendQueryParameter("template_id", templateId.toString())
            .build()

    companion object {
        @JvmStatic
        val instance: WebSharerClient by lazy { WebSharerClient() }
    }
}
