package com.seldatia.minnan

import android.os.Looper
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * 测试用：以 README 的命令启动 stubs/ 的替身服务器（每个 JVM 一次，只在本机回环），
 * 并用 minnan.api 把应用指向它。
 */
object StubServer {
    val updateFile = File("target/stub-update.properties").absoluteFile
    val logsFile = File("target/stub-logs.jsonl").absoluteFile

    private val base: String by lazy {
        System.getProperty("minnan.stub") ?: run {
            updateFile.parentFile.mkdirs()
            val java = File(System.getProperty("java.home"), "bin/java").path
            val p = ProcessBuilder(java, "-Dupdate=$updateFile", "-Dlogs=$logsFile", "stubs/ApiServer.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            p.inputStream.bufferedReader().readLine().also { System.setProperty("minnan.stub", it) }
        }
    }

    fun use() { System.setProperty("minnan.api", base) }

    /** 本机无人监听的端口：请求立即失败。 */
    fun unreachable() { System.setProperty("minnan.api", "http://127.0.0.1:1/api") }

    fun release(versionCode: Int) = updateFile.writeText(
        "version=0.7.8\nversionCode=$versionCode\nurl=https://xysrf.example/minnan.apk\n" +
            "filename=minnan-0.7.8.apk\nchangelog=修复录音问题\n"
    )
}

/** 让主线程处理排队的消息，直到条件成立（网络请求在 IO 线程上，最多等 10 秒）。 */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "等待超时；最后的提示：" + latestToast() }
        Thread.sleep(10)
    }
}

fun latestToast() = ShadowToast.getTextOfLatestToast()
