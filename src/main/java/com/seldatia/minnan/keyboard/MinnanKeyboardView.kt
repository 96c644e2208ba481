/*
 * Builds the keyboard panel and turns its taps and touches into Callback calls, leaving text
 * entry, speech and login work to the callback's owner. renderLoginState reads SessionStore to
 * show either the number pad or the clipboard preview and voice key. The voice key runs a
 * hold-to-record cycle: a press starts a main-thread one-second timer and mic animation, moving
 * over the delete key's row toggles a cancel flag, and release or the time limit ends it with one
 * finish or cancel call. Callers drive the recognizing, TTS-loading and playing indicators through
 * the public show and hide methods.
 */
package com.seldatia.minnan.keyboard

import android.animation.ObjectAnimator
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import com.seldatia.minnan.R
import com.seldatia.minnan.auth.SessionStore
import com.seldatia.minnan.databinding.KeyboardViewBinding

/**
 * 键盘 UI：
 * - 未登录：显示数字键盘 + 登录状态区
 * - 已登录：显示剪贴板区 + 播放键 + 语音键 + 退格键 + 登录状态区
 */
class MinnanKeyboardView(
    context: Context,
    private val callback: Callback
) : LinearLayout(context) {

    interface Callback {
        fun onDelete()
        fun onClear()
        fun onTts(text: String)
        fun onNumber(num: String)
        fun onVoiceStart()
        fun onVoiceFinish()
        fun onVoiceCancel()
        fun onRequestLogin()
        fun onToast(msg: String)
    }

    /**
     * Inflates the layout and attaches it straight to this LinearLayout, so the view itself is the
     * keyboard root.
     */
    private val binding = KeyboardViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Clipboard changes are posted onto this view's queue before refreshClip runs, so the preview
     * text is updated on the UI thread.
     */
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener { post { refreshClip() } }

    /**
     * Touch events and timer ticks both run on the main thread, so these flags need no locking;
     * recording guards against a second finish or cancel call.
     */
    private var recording = false
    private var cancelled = false
    private var downY = 0f
    private var seconds = 0

    /**
     * Ticks once a second. At MAX_SECONDS it ends the recording itself, as a release at that
     * point would, and clears recording, so the later ACTION_UP returns early and nothing is
     * called twice.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            // Example: the 60th tick after the press, about a minute in, shows the limit text and
            // takes the branch below; ticks 1 to 59 show the elapsed count and post the next tick.
            seconds++
            binding.tvTimer.text = if (seconds >= MAX_SECONDS)
                context.getString(R.string.kb_timer_limit)
            else context.getString(R.string.kb_timer_format, seconds)

            if (seconds >= MAX_SECONDS) {
                recording = false
                stopTimer()
                resetVoiceUi(); setCancelVisual(false); animatePress(false)
                callback.onToast(context.getString(R.string.kb_max_time))
                // The cancel flag still counts here, so a finger resting on the delete key when
                // the limit hits cancels rather than finishes.
                if (cancelled) callback.onVoiceCancel() else callback.onVoiceFinish()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    // 播放波形动画引用，便于停止
    private val playingAnims = mutableListOf<ObjectAnimator>()

    init {
        orientation = VERTICAL
        // The listener is registered again on attach; registerClipListener removes first, so this
        // early call and the later one leave a single registration.
        refreshClip()
        registerClipListener()

        binding.btnDelete.setOnClickListener { callback.onDelete() }
        // Returning true consumes the long press, so no click and no extra onDelete follows it.
        binding.btnDelete.setOnLongClickListener { callback.onClear(); true }

        // 播放键：读剪贴板
        binding.btnTts.setOnClickListener {
            val text = currentClip()
            if (text.isBlank()) callback.onToast(context.getString(R.string.kb_clip_none))
            else callback.onTts(text)
        }

        // 语音：按住录音，移到退格键上取消
        setupVoiceButton()

        // 登录区点击
        binding.loginBar.setOnClickListener { callback.onRequestLogin() }

        bindNumberKeys()
        renderLoginState()
    }

    /** 根据登录态切换键盘模式和登录区显示 */
    fun renderLoginState() {
        val logged = SessionStore.isLoggedIn
        if (logged) {
            // Only an 11-character number is masked, e.g. 12345678901 shows as 123****8901; any
            // other length, including empty, is shown as stored.
            val displayPhone = SessionStore.phone.orEmpty().let { p ->
                if (p.length == 11) p.take(3) + "****" + p.takeLast(4) else p
            }
            binding.tvLoginStatus.text = context.getString(R.string.kb_logged_in, displayPhone)
            binding.tvLoginAction.text = context.getString(R.string.kb_switch_account)
        } else {
            binding.tvLoginStatus.text = context.getString(R.string.kb_not_logged_in)
            binding.tvLoginAction.text = context.getString(R.string.kb_login)
        }
        // 剪贴板区、语音键与数字键盘按登录态切换
        binding.cardClip.visibility = if (logged) VISIBLE else GONE
        binding.btnVoice.visibility = if (logged) VISIBLE else GONE
        // The number pad is the inverse of the other two, so exactly one of the two modes is on
        // screen.
        binding.numberPad.visibility = if (logged) GONE else VISIBLE
    }

    // ── 数字键盘 ───────────────────────────────────────────────────────────────

    private fun bindNumberKeys() {
        // Each digit key sends its digit as a one-character string through onNumber.
        listOf(
            binding.num1 to "1", binding.num2 to "2",
            binding.num3 to "3", binding.num4 to "4", binding.num5 to "5",
            binding.num6 to "6", binding.num7 to "7", binding.num8 to "8",
            binding.num9 to "9", binding.num0 to "0"
        ).forEach { (view, num) ->
            view.setOnClickListener { callback.onNumber(num) }
        }
    }

    // ── 语音按钮 ───────────────────────────────────────────────────────────────

    private fun setupVoiceButton() {
        binding.btnVoice.setOnTouchListener { _, event ->
            when (event.action) {
                // A new press resets the cancel flag and starts the timer from zero, so each
                // recording begins uncancelled.
                MotionEvent.ACTION_DOWN -> {
                    recording = true; cancelled = false; downY = event.rawY
                    setCancelVisual(false); animatePress(true); startTimer()
                    callback.onVoiceStart()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves after the limit tick has already ended the recording are ignored.
                    if (!recording) return@setOnTouchListener true
                    val inDelete = isInDeleteArea(event.rawY)
                    // Entering the delete key's band only marks the recording; the release decides.
                    // Moving back out clears the flag, so a release outside finishes normally.
                    if (inDelete && !cancelled) { cancelled = true; setCancelVisual(true) }
                    else if (!inDelete && cancelled) { cancelled = false; setCancelVisual(false) }
                }
                // ACTION_CANCEL, sent when the system takes the gesture away, is handled like a
                // release and still finishes unless the cancel flag is set.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!recording) return@setOnTouchListener true
                    // Stopping the timer removes any pending tick, so the limit branch cannot fire
                    // after this release.
                    recording = false; stopTimer(); setCancelVisual(false); resetVoiceUi(); animatePress(false)
                    if (cancelled) callback.onVoiceCancel() else callback.onVoiceFinish()
                }
            }
            true
        }
    }

    /**
     * The first tick lands one second after the press, so the counter reads 0 until then.
     */
    private fun startTimer() {
        seconds = 0
        binding.tvVoiceHold.visibility = GONE
        binding.tvVoiceRelease.visibility = GONE
        binding.tvTimer.text = context.getString(R.string.kb_timer_format, 0)
        binding.tvTimer.visibility = VISIBLE
        binding.tvTimerLimit.visibility = VISIBLE
        startMicAnim()
        handler.postDelayed(timerRunnable, 1000)
    }

    private fun stopTimer() { handler.removeCallbacks(timerRunnable); stopMicAnim() }

    private fun startMicAnim() {
        // Cancels any earlier run so animators never pile up across presses.
        stopMicAnim()
        binding.ivMic.visibility = GONE
        binding.ivWave.visibility = VISIBLE
        listOf(binding.wave1, binding.wave2, binding.wave3, binding.wave4, binding.wave5)
            .forEachIndexed { i, bar ->
                ObjectAnimator.ofFloat(bar, "scaleY", 0.4f, 1.0f, 0.4f).apply {
                    // Bars 0 to 4 get 380, 450, 520, 590 and 660 ms cycles and start 0 to 240 ms
                    // apart, so they drift out of step instead of pulsing together.
                    duration = 380 + i * 70L; repeatCount = ObjectAnimator.INFINITE
                    startDelay = i * 60L; interpolator = AccelerateDecelerateInterpolator()
                    start(); waveAnims.add(this)
                }
            }
    }

    private fun stopMicAnim() {
        waveAnims.forEach { it.cancel() }; waveAnims.clear()
        binding.ivWave.visibility = GONE; binding.ivMic.visibility = VISIBLE
    }

    private val waveAnims = mutableListOf<ObjectAnimator>()

    /**
     * Hides the counter and restores the hold and release labels and hint, the idle look of the
     * voice key.
     */
    private fun resetVoiceUi() {
        binding.tvTimer.visibility = GONE; binding.tvTimerLimit.visibility = GONE
        binding.tvVoiceHold.visibility = VISIBLE; binding.tvVoiceRelease.visibility = VISIBLE
        binding.tvVoiceHint.text = context.getString(R.string.kb_voice_pull)
    }

    private fun isInDeleteArea(rawY: Float): Boolean {
        val loc = IntArray(2); binding.btnDelete.getLocationOnScreen(loc)
        // Only the vertical position is compared against the delete key's top and bottom on
        // screen, so any x within that row counts.
        return rawY >= loc[1] && rawY <= loc[1] + binding.btnDelete.height
    }

    private fun setCancelVisual(show: Boolean) {
        binding.contentCancel.visibility = if (show) VISIBLE else GONE
    }

    private fun animatePress(pressed: Boolean) {
        // Each animation starts from the current scale, so a release during the 120 ms press
        // animation shrinks back from wherever it had reached.
        val s = if (pressed) 0.96f else 1.0f
        ObjectAnimator.ofFloat(binding.btnVoice, "scaleX", binding.btnVoice.scaleX, s).setDuration(120).start()
        ObjectAnimator.ofFloat(binding.btnVoice, "scaleY", binding.btnVoice.scaleY, s).setDuration(120).start()
    }

    /** 显示/隐藏识别圈圈 */
    fun showRecognizing() { binding.ivMic.visibility = GONE; binding.progressMic.visibility = VISIBLE }
    /**
     * ivMic is also switched by startMicAnim and stopMicAnim, so these calls and the recording
     * animation share that icon's visibility.
     */
    fun hideRecognizing() { binding.ivMic.visibility = VISIBLE; binding.progressMic.visibility = GONE }

    /** TTS 系统加载态 */
    fun showTtsLoading() {
        binding.ivVolume.visibility = GONE
        binding.progressTts.visibility = VISIBLE
        // The play key is disabled while loading, so repeated taps cannot start another onTts
        // call.
        binding.btnTts.isEnabled = false
    }
    fun hideTtsLoading() {
        binding.ivVolume.visibility = VISIBLE
        binding.progressTts.visibility = GONE
        binding.btnTts.isEnabled = true
    }

    /** 播放中：喇叭变声波动画，隐藏文字 */
    fun showPlaying() {
        binding.ivVolume.visibility = GONE
        binding.progressTts.visibility = GONE
        binding.ttsPlayWave.visibility = VISIBLE
        binding.tvTtsLabel.visibility = GONE

        // 重置并启动波形动画
        stopPlayingAnim()
        // Same staggered timing as the microphone wave, kept in its own list so the two animations
        // stop independently.
        listOf(
            binding.ttsWave1, binding.ttsWave2, binding.ttsWave3,
            binding.ttsWave4, binding.ttsWave5
        ).forEachIndexed { i, bar ->
            ObjectAnimator.ofFloat(bar, "scaleY", 0.4f, 1.0f, 0.4f).apply {
                duration = 380 + i * 70L
                repeatCount = ObjectAnimator.INFINITE
                startDelay = i * 60L
                interpolator = AccelerateDecelerateInterpolator()
                start()
                playingAnims.add(this)
            }
        }
    }

    /** 播放结束或切走：恢复喇叭图标 */
    fun hidePlaying() {
        // Cancels the wave animators before hiding them, so none keep running off screen.
        stopPlayingAnim()
        binding.ttsPlayWave.visibility = GONE
        binding.ivVolume.visibility = VISIBLE
        binding.tvTtsLabel.visibility = VISIBLE
    }

    private fun stopPlayingAnim() {
        playingAnims.forEach { it.cancel() }
        playingAnims.clear()
    }

    // ── 剪贴板 ─────────────────────────────────────────────────────────────────

    fun refreshClip() { binding.tvClip.text = currentClip().ifBlank { context.getString(R.string.kb_clip_empty) } }

    private fun registerClipListener() {
        // Without a clipboard service nothing is registered and the preview keeps its last text.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // Removed first, so the view never holds two registrations.
        cm.removePrimaryClipChangedListener(clipListener)
        cm.addPrimaryClipChangedListener(clipListener)
    }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); registerClipListener() }

    /** 视图被换下时退订，剪贴板服务不再留住旧视图。 */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.removePrimaryClipChangedListener(clipListener)
    }

    private fun currentClip(): String {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return ""
        // Only the first item of the primary clip is read; no clip or a clip with no items yields
        // an empty string.
        val item = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0) ?: return ""
        // coerceToText turns non-text items such as URIs or intents into text, and a null result
        // becomes empty.
        return item.coerceToText(context)?.toString().orEmpty()
    }

    /**
     * Recording limit in seconds, compared against the tick count in timerRunnable.
     */
    companion object { const val MAX_SECONDS = 60 }
}
