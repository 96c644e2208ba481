package com.seldatia.minnan

import android.Manifest
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seldatia.minnan.auth.SessionStore
import com.seldatia.minnan.log.ErrorLogger
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        StubServer.use()
    }

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun click(id: Int) = view<View>(id).performClick()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun loggedOutScreenShowsLoginCardAndEmptyLogRow() {
        start()
        assertEquals("v0.7.7", text(R.id.tvVersion))
        assertEquals(View.VISIBLE, view<View>(R.id.cardLogin).visibility)
        assertEquals(View.GONE, view<View>(R.id.cardAccount).visibility)
        assertEquals(app.getString(R.string.log_none), text(R.id.tvLogCount))
        assertFalse(view<View>(R.id.rowUploadLog).isEnabled)
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // 设备 ID 与设备名只生成一次
        val id = SessionStore.deviceId!!
        assertEquals("${Build.MANUFACTURER} ${Build.MODEL}", SessionStore.deviceName)
        start()
        assertEquals(id, SessionStore.deviceId)
    }

    @Test
    fun loggedInScreenMasksPhoneAndApiKey() {
        SessionStore.saveLogin("t", "sk-0123456789abcdef", "13812345678")
        start()
        assertEquals(View.GONE, view<View>(R.id.cardLogin).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.cardAccount).visibility)
        assertEquals("138****5678", text(R.id.tvPhone))
        assertEquals("sk-01*********bcdef", text(R.id.tvApiKey))
        // 10 位及以下的密钥原样显示
        SessionStore.apiKey = "0123456789"
        activity.renderLoginState()
        assertEquals("0123456789", text(R.id.tvApiKey))
    }

    @Test
    fun malformedPhoneGivesToastAndSendsNothing() {
        start()
        for (phone in listOf("", "12345678901", "1381234567")) {
            ShadowToast.reset()
            view<EditText>(R.id.etPhone).setText(phone)
            click(R.id.btnLogin)
            assertEquals(app.getString(R.string.login_invalid_phone), latestToast())
            assertTrue(view<View>(R.id.btnLogin).isEnabled)
        }
    }

    @Test
    fun loginStoresSessionAndShowsAccountCard() {
        start()
        view<EditText>(R.id.etPhone).setText(" 13812345678 ")
        click(R.id.btnLogin)
        assertFalse(view<View>(R.id.btnLogin).isEnabled)
        waitFor { view<View>(R.id.cardAccount).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.login_success), latestToast())
        assertTrue(SessionStore.token!!.isNotBlank())
        assertTrue(SessionStore.apiKey!!.startsWith("sk-"))
        assertEquals("13812345678", SessionStore.phone)
        assertEquals("138****5678", text(R.id.tvPhone))
        assertTrue(view<View>(R.id.btnLogin).isEnabled)
    }

    @Test
    fun loginWithoutServerShowsErrorAndKeepsLoginCard() {
        StubServer.unreachable()
        start()
        view<EditText>(R.id.etPhone).setText("13812345678")
        click(R.id.btnLogin)
        waitFor { view<View>(R.id.btnLogin).isEnabled }
        assertTrue(latestToast().startsWith("网络错误"))
        assertEquals(View.VISIBLE, view<View>(R.id.cardLogin).visibility)
        assertNull(SessionStore.token)
    }

    @Test
    fun logoutAsksFirstThenClearsSession() {
        SessionStore.saveLogin("t", "k", "13812345678")
        start()
        click(R.id.btnLogout)
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { true }
        assertTrue(SessionStore.isLoggedIn)
        click(R.id.btnLogout)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertFalse(SessionStore.isLoggedIn)
        assertEquals(View.VISIBLE, view<View>(R.id.cardLogin).visibility)
        // 同一画面上立即换号登录，仍带上设备信息
        view<EditText>(R.id.etPhone).setText("13700001111")
        click(R.id.btnLogin)
        waitFor { view<View>(R.id.btnLogin).isEnabled }
        assertEquals(app.getString(R.string.login_success), latestToast())
        assertEquals("137****1111", text(R.id.tvPhone))
    }

    @Test
    fun rowsOpenImeSettingsAndShowPicker() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        start()
        click(R.id.rowOpenIme)
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // 选择器弹出成功时不会退回到设置页
        click(R.id.rowSwitchIme)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun newerReleaseDownloadsThenOpensInstaller() {
        StubServer.release(26)
        start()
        click(R.id.rowUpdate)
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals(app.getString(R.string.update_found, "0.7.8"),
            dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("修复录音问题", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { latestToast() == app.getString(R.string.update_downloading) }
        val manager = app.getSystemService(DownloadManager::class.java)!!
        val id = manager.query(DownloadManager.Query()).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
        }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        assertEquals("https://xysrf.example/minnan.apk", request.uri.toString())
        // 系统下载器的一方：文件落地，状态成功，发出完成广播
        File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "minnan-0.7.8.apk").writeText("apk")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        waitFor { true }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.seldatia.minnan.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun sameReleaseSaysLatest() {
        StubServer.release(25)
        start()
        click(R.id.rowUpdate)
        waitFor { latestToast() == app.getString(R.string.update_latest) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun uploadLogPostsEntriesThenClearsThem() {
        ErrorLogger.log("test", "上传测试 ${System.nanoTime()}")
        val entry = ErrorLogger.exportJson()
        start()
        assertEquals(app.getString(R.string.log_count_format, 1), text(R.id.tvLogCount))
        assertTrue(view<View>(R.id.rowUploadLog).isEnabled)
        click(R.id.rowUploadLog)
        waitFor { latestToast() == app.getString(R.string.log_upload_ok) }
        assertEquals(0, ErrorLogger.count())
        assertFalse(view<View>(R.id.rowUploadLog).isEnabled)
        assertTrue(StubServer.logsFile.readText().contains(entry.removeSurrounding("[", "]")))
    }

    @Test
    fun uploadFailureKeepsEntries() {
        StubServer.unreachable()
        ErrorLogger.log("test", "留下")
        start()
        click(R.id.rowUploadLog)
        waitFor { latestToast() == app.getString(R.string.log_upload_failed) }
        assertTrue(ErrorLogger.exportJson().contains("留下"))
        assertTrue(view<View>(R.id.rowUploadLog).isEnabled)
    }
}
