/*
 * Fills a plain Activity with support details in a RecyclerView through ListSettingAdapter.
 * lines() gathers fixed lines from ConfigManager, the token logic, Build and HttpConfig, then
 * appends one keyhash line per signing certificate. Back only finishes.
 */
package com.zaldenia.sdk.model.user

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ListSettingAdapter
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.http.HttpConfig
import com.zaldenia.sdk.common.manager.ConfigManager
import java.security.MessageDigest

/** Hidden page of the account centre (three taps): device and app lines for support; the keyhash line copies. */
class SettingDataAct : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sp_activity_setting_data)
        findViewById<View>(R.id.fl_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_setting)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ListSettingAdapter(this, lines())
    }

    private fun lines(): List<String> {
        val apk = ConfigManager.CONFIG_MANAGER.getApkInfo()
        val sdk = ConfigManager.CONFIG_MANAGER.getSdkParam()
        val tokenLogic = SPGameSdk.GAME_SDK.getTokenLogic()
        // The fixed lines come first and keyhash lines last, so a package with two certificates
        // ends with two keyhash lines.
        return listOf(
            "package: $packageName",
            "app version: ${apk.getVersionName()} (${apk.getVersionCode()})",
            "sdk version: ${sdk.getVersionName()}",
            "app id: ${sdk.getmAppID()}  game id: ${sdk.getGameId()}",
            "device: ${Build.MANUFACTURER} ${Build.MODEL}",
            "android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            "android id: ${apk.getAndroidId()}",
            "uuid: ${tokenLogic.getUuid(this)}",
            "server: ${HttpConfig.HttpConfig.getApiServerUrl()}"
        ) + keyHashes()
    }

    /** The signing certificates as Facebook asks for them: base64 of their SHA-1. */
    @Suppress("DEPRECATION")
    private fun keyHashes(): List<String> = try {
        // orEmpty() yields no lines when the signatures array is null, and NO_WRAP keeps each hash
        // free of a trailing newline so it stays on one line.
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().map {
            "keyhash: " + Base64.encodeToString(MessageDigest.getInstance("SHA").digest(it.toByteArray()), Base64.NO_WRAP)
        }
    } catch (e: Exception) {
        // Any failure reading the package info or computing a digest drops only the keyhash lines
        // and keeps the rest of the page.
        emptyList()
    }
}
