/*
 * Sets up the app process: opens the session store and error logger, then wraps the crash handler
 * so an uncaught exception is written to the error log before it reaches the handler that was
 * installed before.
 */
package com.seldatia.minnan

import android.app.Application
import com.seldatia.minnan.auth.SessionStore
import com.seldatia.minnan.log.ErrorLogger

class MinnanApp : Application() {

    override fun onCreate() {
        super.onCreate()
        SessionStore.init(this)
        ErrorLogger.init(this)

        // 全局崩溃捕获：写日志后交给原默认处理器，不吞掉崩溃
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                ErrorLogger.log(
                    "crash",
                    throwable.message ?: throwable.javaClass.name,
                    throwable.stackTraceToString()
                )
            }
            // runCatching keeps a failure inside the logger from stopping this hand-off.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
