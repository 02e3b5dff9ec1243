// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.share.model.SharingResult

/**
 * Sharing through KakaoTalk. KakaoTalk is not installed unless a test says so with
 * [sharingAvailableForTest]; without it shareCustom calls back with an error.
 */
class ShareClient {
    fun isKakaoTalkSharingAvailable(context: Context?): Boolean = talkInstalled

    /** Calls back with the intent that opens KakaoTalk on the template, with the args as query parameters. */
    fun shareCustom(
        context: Context?,
        templateId: Long,
        templateArgs: Map<String, Any?>?,
        serverCallbackArgs: Map<String, Any?>?,
        callback: (sharingResult: SharingResult?, error: Throwable?) -> Unit
    ) {
        if (!talkInstalled) {
            callback(null, IllegalStateException("KakaoTalk is not installed"))
            return
        }
        // templateArgs are dropped and no template is checked with Kakao's server, both of which
        // the real client does before building the KakaoTalk intent.
        val uri = Uri.Builder().scheme("kakaolink").authority("send")
            .appendQueryParameter("appkey", KakaoSdk.appKey ?: "")
            .appendQueryParameter("template_id", templateId.toString())
        serverCallbackArgs?.forEach { (k, v) -> uri.appendQueryParameter("extras.$k", v?.toString() ?: "") }
        val intent = Intent(Intent.ACTION_VIEW, uri.build()).setPackage("com.kakao.talk")
        callback(SharingResult(intent), null)
    }

    companion object {
        @JvmStatic
        val instance: ShareClient by lazy { ShareClient() }

        @Volatile
        private var talkInstalled = false

        /** Test hook: whether KakaoTalk is there to share with. */
        @JvmStatic
        fun sharingAvailableForTest(available: Boolean) {
            talkInstalled = available
        }
    }
}
