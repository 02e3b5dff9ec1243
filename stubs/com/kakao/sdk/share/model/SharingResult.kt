// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.share.model

import android.content.Intent

/** What KakaoTalk sharing returns: the intent that opens KakaoTalk's share screen. */
class SharingResult(val intent: Intent)
