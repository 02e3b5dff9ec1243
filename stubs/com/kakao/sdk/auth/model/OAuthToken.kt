// Stand-in for the Kakao SDK (not served by any registry): only the calls this SDK makes.
package com.kakao.sdk.auth.model

/** The token Kakao hands out after a sign-in. */
class OAuthToken(val accessToken: String)
