/*
 * Keeps a capped, file-backed JSON array of error records in the app's files directory. init must
 * run first to store the application context. Every public method then holds one lock while it
 * reads the whole file, and log also rewrites the whole file, so calls from several threads cannot
 * interleave a read and a write. Before init, or on any read or parse failure, the array is
 * treated as empty.
 */
package com.seldatia.minnan.log

import android.content.Context
import android.os.Build
import com.seldatia.minnan.BuildConfig
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 本地错误日志记录器。
 *
 * 把错误记录到结构化 JSON 文件（filesDir/error_logs.json），
 * 可通过 [exportJson] 导出。滚动窗口最多保留 200 条，自动清理老条目。
 *
 * Schema:
 *   { "type": "<type>",
 *     "message": "<exception message>",
 *     "stack":   "<stacktrace>",
 *     "device":  "<Build.MANUFACTURER + MODEL>",
 *     "sdk":     <int>,
 *     "version":  "x.y.z",
 *     "versionCode":  <int>,
 *     "time":    <epoch_ms> }
 */
object ErrorLogger {
    private const val FILE_NAME = "error_logs.json"
    private const val MAX_LOGS = 200
    private lateinit var appContext: Context
    private val lock = Any()

    /**
     * Stores the application context rather than the one passed in, so the singleton does not keep
     * an Activity alive.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private fun file(): File = File(appContext.filesDir, FILE_NAME)

    fun log(type: String, message: String, stack: String? = null) {
        synchronized(lock) {
            try {
                val arr = readArray()
                val o = JSONObject()
                o.put("type", type)
                o.put("message", message.take(2000)) // 截断超长内容
                o.put("stack", (stack ?: "").take(8000))
                o.put("time", System.currentTimeMillis())
                o.put("version", BuildConfig.VERSION_NAME)
                o.put("versionCode", BuildConfig.VERSION_CODE)
                o.put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
                o.put("sdk", Build.VERSION.SDK_INT)
                arr.put(o)
                // 滚动截断
                val trimmed = if (arr.length() > MAX_LOGS) {
                    val tail = JSONArray()
                    // Keeps only the newest MAX_LOGS entries. With 201 entries, i runs from 1 to
                    // 200, so the oldest entry at index 0 is dropped.
                    for (i in arr.length() - MAX_LOGS until arr.length()) {
                        tail.put(arr.get(i))
                    }
                    tail
                } else {
                    arr
                }
                file().writeText(trimmed.toString())
            } catch (_: Exception) {
                // 记录器自身失败不应崩溃
            }
        }
    }

    fun count(): Int = synchronized(lock) { readArray().length() }

    fun exportJson(): String = synchronized(lock) {
        readArray().toString()
    }

    fun clear() {
        synchronized(lock) {
            try { file().delete() } catch (_: Throwable) {}
        }
    }

    /**
     * A missing file and unparsable content both yield an empty array, so the next log call
     * overwrites a corrupt file with a fresh one.
     */
    private fun readArray(): JSONArray {
        return try {
            val f = file()
            if (!f.exists()) JSONArray() else JSONArray(f.readText())
        } catch (_: Exception) {
            JSONArray()
        }
    }
}
