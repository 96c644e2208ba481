/*
 * Downloads a package file through the system download service and then opens the system installer
 * on it. downloadAndInstall first drops any earlier listener. It then enqueues the request into
 * the app's external Downloads folder and registers a completion listener bound to that one
 * download id. When that id's broadcast arrives and the download is no longer pending, running or
 * paused, the listener removes itself and passes the file to installApk. Failures at each step go
 * to the onError callback instead of being thrown.
 */
package com.seldatia.minnan.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File

/**
 * 下载 + 安装包的轻量控制器：
 *   - 用系统 [DownloadManager] 下载到 app 外部私有目录的 Downloads 下；
 *   - [BroadcastReceiver] 监听 ACTION_DOWNLOAD_COMPLETE，校验 downloadId 后触发安装；
 *   - 通过 FileProvider 包装 URI，跳到系统安装器。
 *
 * 每次下载请求前先注销旧的 receiver，下载完成时注销当前 receiver。
 */
class ApkUpdater(private val context: Context) {
    /**
     * Only one completion listener is held at a time. A new download replaces it, and completion
     * clears it.
     */
    private var receiver: BroadcastReceiver? = null

    fun downloadAndInstall(url: String, filename: String, onError: (String) -> Unit = {}) {
        unregister()
        val downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (downloadsDir == null) {
            onError("无法访问下载目录")
            return
        }
        val target = File(downloadsDir, filename)
        // Deletes a leftover file of the same name, so the file installed later is the one this
        // download writes.
        if (target.exists()) target.delete()

        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("小银输入法更新")
            .setDescription("正在下载 $filename")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                filename,
            )
            .setMimeType("application/vnd.android.package-archive")

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = try {
            dm.enqueue(request)
        } catch (e: Throwable) {
            onError("启动下载失败：${e.message}")
            return
        }

        val r = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // Completion broadcasts for other download ids, such as an earlier request, are
                // ignored.
                if (completedId != downloadId) return
                if (isDownloadInProgress(dm, downloadId)) return
                // Unregistering before installing means one download starts the installer at most
                // once.
                unregister()
                installApk(target, onError)
            }
        }
        receiver = r
        try {
            context.registerReceiver(
                r,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED,
            )
        } catch (e: Throwable) {
            onError("注册下载监听失败：${e.message}")
        }
    }

    /**
     * A missing row, a missing status column and a failed query all count as not in progress.
     * Failed downloads therefore also reach installApk, which checks that the file exists.
     */
    private fun isDownloadInProgress(dm: DownloadManager, downloadId: Long): Boolean {
        return try {
            dm.query(DownloadManager.Query().setFilterById(downloadId))?.use { c ->
                if (!c.moveToFirst()) return@use false
                val idx = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                if (idx < 0) return@use false
                when (c.getInt(idx)) {
                    DownloadManager.STATUS_PENDING,
                    DownloadManager.STATUS_RUNNING,
                    DownloadManager.STATUS_PAUSED -> true
                    else -> false
                }
            } ?: false
        } catch (_: Throwable) {
            false
        }
    }

    internal fun installApk(file: File, onError: (String) -> Unit) {
        if (!file.exists()) {
            onError("安装包不存在，请重试")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI. A new task is needed
                // because context need not be an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            onError("调起安装失败：${e.message}")
        }
    }

    /**
     * Unregister errors, such as a listener that was already removed, are ignored, so this can
     * safely be called repeatedly.
     */
    internal fun unregister() {
        receiver?.let {
            try { context.unregisterReceiver(it) } catch (_: Throwable) {}
        }
        receiver = null
    }
}
