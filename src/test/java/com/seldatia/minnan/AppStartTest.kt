package com.seldatia.minnan

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.seldatia.minnan.keyboard.MinnanKeyboardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appActivityAndKeyboardStart() {
        assertTrue(RuntimeEnvironment.getApplication() is MinnanApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardLogin)!!.visibility)
        val service = Robolectric.buildService(MinnanImeService::class.java).create().get()
        assertTrue(service.onCreateInputView() is MinnanKeyboardView)
    }
}
