/*
 * Keeps the login session and this device's registration in one private SharedPreferences file,
 * each value a nullable property that reads and writes its own key. init must run before any
 * property is used. saveLogin writes the three login values together and clear removes them while
 * the device fields stay.
 */
package com.seldatia.minnan.auth

import android.content.Context
import android.content.SharedPreferences

/**
 * 保存登录态：token + API 密钥 + 手机号
 * + 本机设备注册信息(device_id/device_name)
 */
object SessionStore {
    private const val PREF = "minnan_session"
    /**
     * Set only by init; reading any property before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
    }

    var token: String?
        get() = sp.getString("token", null)
        set(v) { sp.edit().putString("token", v).apply() }

    var apiKey: String?
        get() = sp.getString("api_key", null)
        set(v) { sp.edit().putString("api_key", v).apply() }

    var phone: String?
        get() = sp.getString("phone", null)
        set(v) { sp.edit().putString("phone", v).apply() }

    /** 本机设备ID */
    var deviceId: String?
        get() = sp.getString("device_id", null)
        set(v) { sp.edit().putString("device_id", v).apply() }

    var deviceName: String?
        get() = sp.getString("device_name", null)
        set(v) { sp.edit().putString("device_name", v).apply() }

    /**
     * Depends on the token alone, so an empty or whitespace-only token counts as logged out.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank()

    /**
     * Each assignment goes through its own setter, so this makes three separate apply() writes
     * rather than one edit.
     */
    fun saveLogin(token: String, apiKey: String, phone: String) {
        this.token = token
        this.apiKey = apiKey
        this.phone = phone
    }

    /**
     * Drops only the login fields; deviceId and deviceName stay for the next login.
     */
    fun clear() = sp.edit().remove("token").remove("api_key").remove("phone").apply()
}
