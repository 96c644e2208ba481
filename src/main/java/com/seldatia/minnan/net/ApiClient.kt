/*
 * Wraps the app's JSON-over-HTTP API for login, update checks, speech recognition, speech
 * synthesis and log upload. Each public call switches to the IO dispatcher and builds a JSON body.
 * It sends the body through the private post or get helper to a path under BASE and reads a true
 * "ok" field in the reply as success. Any Exception is logged through ErrorLogger as "api_error"
 * and returned as a failure value, so callers check results rather than catch.
 */
package com.seldatia.minnan.net

import android.util.Base64
import com.seldatia.minnan.BuildConfig
import com.seldatia.minnan.log.ErrorLogger
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    /** JVM 系统属性 minnan.api 可把接口指向别处（如 stubs/ 的替身服务器）。 */
    val BASE: String get() = System.getProperty("minnan.api") ?: "https://xysrf.example/api"

    /**
     * On failure only ok and message are set; on success optString yields "" rather than null for
     * any missing field.
     */
    data class LoginResult(val ok: Boolean, val token: String? = null, val apiKey: String? = null, val message: String? = null)
    data class UpdateInfo(val version: String, val versionCode: Int, val url: String, val filename: String, val changelog: String)

    suspend fun login(phone: String, deviceId: String, deviceName: String): LoginResult = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().put("phone", phone).put("device_id", deviceId).put("device_name", deviceName).toString()
            val resp = post("$BASE/auth/login", body, null)
            val j = JSONObject(resp)
            // A reply without "ok" counts as failure, while a non-JSON reply throws in JSONObject
            // and lands in the catch.
            if (j.optBoolean("ok")) {
                LoginResult(true, j.optString("token"), j.optString("api_key"), j.optString("message"))
            } else {
                LoginResult(false, message = j.optString("message", "登录失败"))
            }
        } catch (e: Exception) { ErrorLogger.log("api_error", "login: ${e.message}", e.stackTraceToString()); LoginResult(false, message = "网络错误：${e.message}") }
    }

    suspend fun checkUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val j = JSONObject(get("$BASE/update"))
            // A missing versionCode reads as 0 through optInt.
            if (j.optBoolean("ok")) UpdateInfo(
                version = j.optString("version"),
                versionCode = j.optInt("versionCode"),
                url = j.optString("url"),
                filename = j.optString("filename", "xiaoyin-ime.apk"),
                changelog = j.optString("changelog"),
            ) else null
        } catch (e: Exception) { ErrorLogger.log("api_error", "checkUpdate: ${e.message}", e.stackTraceToString()); null }
    }

    /**
     * The first value of the pair holds the recognized text and the second holds an error message;
     * only one of them is set.
     */
    suspend fun asr(apiKey: String, audio: ByteArray): Pair<String?, String?> = withContext(Dispatchers.IO) {
        try {
            val b64 = Base64.encodeToString(audio, Base64.NO_WRAP)
            // The format and language fields are fixed, so the audio bytes are expected to be WAV.
            val body = JSONObject().put("audio_base64", b64).put("format", "wav").put("lang", "nan").toString()
            val resp = post("$BASE/asr", body, apiKey)
            val j = JSONObject(resp)
            if (j.optBoolean("ok")) Pair(j.optString("text"), null) else Pair(null, j.optString("message", "识别失败"))
        } catch (e: Exception) { ErrorLogger.log("api_error", "asr: ${e.message}", e.stackTraceToString()); Pair(null, "网络错误：${e.message}") }
    }

    suspend fun tts(apiKey: String, text: String): Pair<ByteArray?, String?> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().put("text", text).put("voice", "default").toString()
            val resp = post("$BASE/tts", body, apiKey)
            val j = JSONObject(resp)
            if (j.optBoolean("ok")) {
                val b64 = j.optString("audio_base64")
                // A missing audio_base64 decodes to an empty array, not an error.
                Pair(Base64.decode(b64, Base64.DEFAULT), null)
            } else Pair(null, j.optString("message", "合成失败"))
        } catch (e: Exception) { ErrorLogger.log("api_error", "tts: ${e.message}", e.stackTraceToString()); Pair(null, "网络错误：${e.message}") }
    }

    suspend fun uploadLogs(logsJson: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // JSONArray throws unless logsJson is a JSON array, so malformed input returns false
            // through the catch.
            val body = JSONObject().put("logs", JSONArray(logsJson)).put("version", BuildConfig.VERSION_NAME).toString()
            val resp = post("$BASE/logs", body, null)
            JSONObject(resp).optBoolean("ok")
        } catch (e: Exception) { ErrorLogger.log("api_error", "uploadLogs: ${e.message}", e.stackTraceToString()); false }
    }

    private fun get(url: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        // Timeouts are in milliseconds: 10 s to connect and 20 s to read, against 30 s for a read
        // in post.
        conn.connectTimeout = 10000; conn.readTimeout = 20000
        conn.requestMethod = "GET"
        // inputStream throws on a non-2xx status, so an error reply reaches the caller's catch.
        return conn.inputStream.bufferedReader().use { it.readText() }
    }

    private fun post(url: String, body: String, apiKey: String?): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 10000; conn.readTimeout = 30000
        conn.requestMethod = "POST"; conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // Without a key no X-Api-Key header is sent, as in login and uploadLogs.
        if (!apiKey.isNullOrBlank()) conn.setRequestProperty("X-Api-Key", apiKey)
        // Kotlin's toByteArray encodes UTF-8 by default, which matches the charset in
        // Content-Type.
        conn.outputStream.use { it.write(body.toByteArray()) }
        // The error body is read so that the server's JSON "message" on a non-2xx status reaches
        // the caller's parser.
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        return stream.bufferedReader().use { it.readText() }
    }
}
