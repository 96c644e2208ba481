package com.seldatia.minnan

import android.view.View
import android.widget.TextView
import com.seldatia.minnan.keyboard.MinnanKeyboardView
import com.seldatia.minnan.log.ErrorLogger
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appActivityAndKeyboardStart() {
        assertTrue(app is MinnanApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardLogin)!!.visibility)
        val service = Robolectric.buildService(MinnanImeService::class.java).create().get()
        assertTrue(service.onCreateInputView() is MinnanKeyboardView)
    }

    @Test
    fun uncaughtExceptionIsLoggedAsCrashThenPassedOn() {
        val passedOn = mutableListOf<Throwable>()
        val saved = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        try {
            // 应用启动时把自己的处理器装在已有的处理器之前
            app.onCreate()
            Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved)
        }
        assertEquals("boom", passedOn.single().message)
        val entry = JSONArray(ErrorLogger.exportJson()).getJSONObject(0)
        assertEquals("crash", entry.getString("type"))
        assertEquals("boom", entry.getString("message"))
        assertTrue(entry.getString("stack").contains("IllegalStateException"))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.log_count_format, 1),
            activity.findViewById<TextView>(R.id.tvLogCount)!!.text.toString())
    }
}
