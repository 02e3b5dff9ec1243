// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a link in the default browser. */
object KakaoCustomTabsClient {
    fun openWithDefault(context: Context, uri: Uri) {
        // A plain view intent here; the real client opens the link in a Custom Tab.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            throw UnsupportedOperationException("no browser to open $uri", e)
        }
    }
}
