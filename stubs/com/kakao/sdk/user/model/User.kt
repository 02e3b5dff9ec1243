// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.user.model

/** The signed-in Kakao user. */
class User(val id: Long)
