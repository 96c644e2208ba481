package com.seldatia.minnan

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.TextView
import com.seldatia.minnan.auth.SessionStore
import com.seldatia.minnan.keyboard.MinnanKeyboardView
import com.seldatia.minnan.net.ApiClient
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: MinnanImeService
    private lateinit var kb: MinnanKeyboardView
    private lateinit var field: EditText
    private lateinit var host: Activity

    @Before
    fun setUp() {
        StubServer.use()
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /** 宿主的一方：建服务、把键盘视图放进一个窗口显示，再把一个输入框的 InputConnection 交给它。 */
    private fun open() {
        service = Robolectric.buildService(MinnanImeService::class.java).create().get()
        kb = service.onCreateInputView() as MinnanKeyboardView
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.setContentView(kb)
        waitFor { kb.height > 0 }
        field = EditText(app)
        val info = EditorInfo()
        (service.onCreateInputMethodInterface() as InputMethod)
            .startInput(field.onCreateInputConnection(info), info)
    }

    private fun <T : View> view(id: Int): T = kb.findViewById(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** 经替身服务器登录，取得真的 API 密钥。 */
    private fun login() {
        val r = runBlocking { ApiClient.login("13812345678", "dev", "测试机") }
        SessionStore.saveLogin(r.token!!, r.apiKey!!, "13812345678")
    }

    @Test
    fun loggedOutShowsNumberPadAndKeysType() {
        open()
        assertEquals(View.VISIBLE, view<View>(R.id.numberPad).visibility)
        assertEquals(View.GONE, view<View>(R.id.cardClip).visibility)
        assertEquals(app.getString(R.string.kb_not_logged_in), text(R.id.tvLoginStatus))
        view<View>(R.id.num7).performClick()
        view<View>(R.id.num0).performClick()
        assertEquals("70", field.text.toString())
    }

    @Test
    fun loggedInShowsClipCardVoiceKeyAndMaskedPhone() {
        open()
        login()
        service.onStartInput(EditorInfo(), false)
        assertEquals(View.VISIBLE, view<View>(R.id.cardClip).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.btnVoice).visibility)
        assertEquals(View.GONE, view<View>(R.id.numberPad).visibility)
        assertEquals(app.getString(R.string.kb_logged_in, "138****5678"), text(R.id.tvLoginStatus))
    }

    @Test
    fun deleteRemovesSelectionOrOneCharAndLongPressClears() {
        open()
        field.setText("abcd")
        field.setSelection(4)
        view<View>(R.id.btnDelete).performClick()
        assertEquals("abc", field.text.toString())
        field.setSelection(0, 2)
        view<View>(R.id.btnDelete).performClick()
        assertEquals("c", field.text.toString())
        field.setText("abcd")
        field.setSelection(2)
        view<View>(R.id.btnDelete).performLongClick()
        assertEquals("", field.text.toString())
    }

    @Test
    fun clipCardFollowsClipboard() {
        open()
        assertEquals(app.getString(R.string.kb_clip_empty), text(R.id.tvClip))
        val cm = app.getSystemService(ClipboardManager::class.java)!!
        cm.setPrimaryClip(ClipData.newPlainText("", "食饱未"))
        waitFor { text(R.id.tvClip) == "食饱未" }

        // 输入视图重建后，剪贴板服务不再留住换下的旧视图
        val old = WeakReference(kb)
        kb = service.onCreateInputView() as MinnanKeyboardView
        host.setContentView(kb)
        waitFor { System.gc(); old.get() == null }
    }

    @Test
    fun loginBarOpensMainActivityAsNewTask() {
        open()
        view<View>(R.id.loginBar).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    // ── 语音键与播放键（经 stubs/ 的替身服务器）───────────────────────────────

    private val delivered = AtomicInteger()

    /** 麦克风：按实时的速度每次读出 10 ms（320 字节）的 16 kHz 16 位样本，共 total 字节，之后无声。 */
    private fun microphone(total: Int) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(10)
                val n = minOf(size, 320, total - delivered.get())
                data.fill(7, offset, offset + n)
                return n.also { delivered.addAndGet(it) }
            }
        })
    }

    private fun touch(action: Int, rawY: Float = 0f) {
        val now = SystemClock.uptimeMillis()
        view<View>(R.id.btnVoice).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, rawY, 0))
    }

    @Test
    fun holdingVoiceKeyRecordsAndReleaseTypesRecognisedText() {
        microphone(9600)
        login()
        open()
        touch(MotionEvent.ACTION_DOWN)
        waitFor { delivered.get() == 9600 }
        // 途中滑到退格键所在的高度再滑回：松开时照常识别
        val loc = IntArray(2)
        view<View>(R.id.btnDelete).getLocationOnScreen(loc)
        touch(MotionEvent.ACTION_MOVE, loc[1] + 5f)
        touch(MotionEvent.ACTION_MOVE, 0f)
        assertEquals(View.GONE, view<View>(R.id.contentCancel).visibility)
        touch(MotionEvent.ACTION_UP)
        waitFor { field.text.isNotEmpty() }
        assertEquals("语音0.3秒", field.text.toString())
    }

    @Test
    fun recordingEndsItselfAtSixtySecondsAndReleaseDoesNotSendAgain() {
        microphone(9600)
        login()
        open()
        touch(MotionEvent.ACTION_DOWN)
        waitFor { delivered.get() == 9600 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor { field.text.isNotEmpty() }
        assertEquals(app.getString(R.string.kb_max_time), latestToast())
        touch(MotionEvent.ACTION_UP)
        Thread.sleep(300)
        waitFor { true }
        assertEquals("语音0.3秒", field.text.toString())
    }

    @Test
    fun voiceTooShortOrCancelledSendsNothing() {
        microphone(640)
        login()
        open()
        touch(MotionEvent.ACTION_DOWN)
        waitFor { delivered.get() == 640 }
        touch(MotionEvent.ACTION_UP)
        waitFor { latestToast() == app.getString(R.string.kb_voice_too_short) }

        // 上滑到退格键所在的高度即取消
        val loc = IntArray(2)
        view<View>(R.id.btnDelete).getLocationOnScreen(loc)
        delivered.set(-9600)
        touch(MotionEvent.ACTION_DOWN)
        waitFor { delivered.get() == 640 }
        touch(MotionEvent.ACTION_MOVE, loc[1] + 5f)
        assertEquals(View.VISIBLE, view<View>(R.id.contentCancel).visibility)
        touch(MotionEvent.ACTION_UP, loc[1] + 5f)
        Thread.sleep(300)
        waitFor { true }
        assertEquals("", field.text.toString())
    }

    @Test
    fun voiceKeyNeedsPermissionThenLogin() {
        open()
        touch(MotionEvent.ACTION_DOWN)
        waitFor { latestToast() == app.getString(R.string.kb_need_audio_permission) }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun playKeySynthesisesClipAndReplaysSameTextFromCache() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        login()
        open()
        view<View>(R.id.btnTts).performClick()
        waitFor { latestToast() == app.getString(R.string.kb_clip_none) }

        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "你好"))
        view<View>(R.id.btnTts).performClick()
        waitFor { view<View>(R.id.ttsPlayWave).visibility == View.VISIBLE }
        // 两个字，每字 0.25 秒的 16 kHz 16 位单声道 WAV
        val wav = service.cacheDir.listFiles { f: File -> f.name.endsWith(".wav") }!!.single()
        assertEquals(44L + 2 * 4000 * 2, wav.length())

        // 同一段文字再播：不再请求（服务器已不可达），直接播放缓存
        StubServer.unreachable()
        service.onWindowHidden()
        assertEquals(View.GONE, view<View>(R.id.ttsPlayWave).visibility)
        view<View>(R.id.btnTts).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.ttsPlayWave).visibility)
    }
}
