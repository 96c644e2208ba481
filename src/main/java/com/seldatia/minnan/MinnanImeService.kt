/*
 * An input method that shows a custom keyboard view and handles its callbacks. Voice input is
 * recorded from the microphone as 16 kHz mono 16-bit PCM, wrapped in a WAV header, sent to
 * ApiClient.asr, and the returned text is committed to the editor. Text-to-speech audio comes from
 * ApiClient.tts and is played by MediaPlayer from a temporary file in cacheDir. Both network
 * features require SessionStore.isLoggedIn and otherwise open MainActivity with a login extra. A
 * background thread fills a shared PCM buffer while a volatile flag stays true, and stopRecording
 * clears that flag and joins the thread before reading the buffer. stopPlayback tears down
 * playback state before each recording or TTS request, and again when the window hides or input
 * finishes.
 */
package com.seldatia.minnan

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.inputmethodservice.InputMethodService
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.seldatia.minnan.auth.SessionStore
import com.seldatia.minnan.keyboard.MinnanKeyboardView
import com.seldatia.minnan.net.ApiClient

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MinnanImeService : InputMethodService(), MinnanKeyboardView.Callback {
    private val main = Handler(Looper.getMainLooper())
    /**
     * Coroutines launched here resume on the main thread, so view updates after a network call run
     * on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private var keyboardView: MinnanKeyboardView? = null

    private var recorder: AudioRecord? = null
    private var recordThread: Thread? = null
    /**
     * This flag is written on the main thread and polled by the recording thread, so it is
     * volatile to keep that loop from missing the stop.
     */
    @Volatile private var recording = false
    /**
     * The recording thread writes this buffer while the flag is true, and stopRecording reads it
     * only after that thread has been joined.
     */
    private val pcm = ByteArrayOutputStream()
    /**
     * While an ASR request is outstanding, new voice and TTS requests are refused.
     */
    private var isRecognizing = false

    private var mediaPlayer: MediaPlayer? = null
    private var ttsFile: File? = null
    /**
     * This holds the last successful TTS result, so asking again for the same text replays the
     * audio without a network call.
     */
    private var cachedTtsText: String? = null
    private var cachedTtsAudio: ByteArray? = null
    private var isTtsPlaying = false

    override fun onCreateInputView(): View {
        val v = MinnanKeyboardView(this, this)
        val dm = resources.displayMetrics
        // The height is converted to dp, 42% of it is taken, and the result is clamped to 320..420
        // dp. For example, 2400 px at density 3 is 800 dp, 42% of that is 336 dp, so the view is
        // 1008 px tall. A 1200 dp screen would give 504 dp, which is clamped to 420.
        val desired = (dm.heightPixels / dm.density * 0.42f).coerceIn(320f, 420f)
        v.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (desired * dm.density).toInt()
        )
        keyboardView = v
        return v
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        // The clipboard and login display are refreshed for each new or restarted input field.
        keyboardView?.refreshClip()
        keyboardView?.renderLoginState()
    }

    override fun onVoiceStart() {
        // Checks run in order: busy, then microphone permission, then login. Recording starts only
        // when all three pass.
        if (isRecognizing) { toast(getString(R.string.kb_recognizing_wait)); return }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            toast(getString(R.string.kb_need_audio_permission)); return
        }
        if (!SessionStore.isLoggedIn) {
            openLogin()
            return
        }
        stopPlayback()
        startRecording()
    }

    override fun onVoiceCancel() {
        stopRecording(discard = true)
    }

    override fun onVoiceFinish() {
        // The result is null when no recording was running or when nothing was captured.
        val wav = stopRecording(discard = false) ?: return
        // The WAV header is 44 bytes, so 2000 bytes leaves about 978 samples, which is roughly 61
        // ms at 16 kHz.
        if (wav.size < 2000) { toast(getString(R.string.kb_voice_too_short)); return }
        isRecognizing = true
        keyboardView?.showRecognizing()
        scope.launch {
            // A missing API key is sent as an empty string. A null text means failure, and err
            // then holds the message if there is one.
            val (text, err) = ApiClient.asr(SessionStore.apiKey.orEmpty(), wav)
            isRecognizing = false
            keyboardView?.hideRecognizing()
            if (text != null) commitText(text)
            else toast(err ?: getString(R.string.kb_asr_failed))
        }
    }

    override fun onDelete() {
        val ic = currentInputConnection ?: return
        val sel = ic.getSelectedText(0)
        // Committing an empty string replaces a non-empty selection. Otherwise one character
        // before the cursor is deleted.
        if (!sel.isNullOrEmpty()) ic.commitText("", 1)
        else ic.deleteSurroundingText(1, 0)
    }

    override fun onClear() {
        val ic = currentInputConnection ?: return
        runCatching {
            ic.beginBatchEdit()
            // Up to 10000 characters are deleted on each side of the cursor, inside one batch
            // edit. Text beyond that range stays.
            ic.deleteSurroundingText(10000, 10000)
            ic.endBatchEdit()
        }.onFailure { toast(getString(R.string.kb_asr_failed)) }
    }

    override fun onTts(text: String) {
        if (isRecognizing) { toast(getString(R.string.kb_recognizing_wait)); return }
        if (!SessionStore.isLoggedIn) {
            openLogin()
            return
        }
        stopPlayback()
        val cached = cachedTtsAudio
        // On a cache hit the network call is skipped and the stored audio plays straight away.
        if (cached != null && text == cachedTtsText) {
            keyboardView?.showPlaying()
            playWav(cached)
            return
        }
        keyboardView?.showTtsLoading()
        scope.launch {
            val (audio, err) = ApiClient.tts(SessionStore.apiKey.orEmpty(), text)
            keyboardView?.hideTtsLoading()
            if (audio != null) {
                // The cache is updated only on success, so a failed request keeps the previous
                // entry.
                cachedTtsText = text
                cachedTtsAudio = audio
                keyboardView?.showPlaying()
                playWav(audio)
            } else {
                toast(err ?: getString(R.string.kb_tts_failed))
            }
        }
    }

    /**
     * This can be called when nothing is playing. Each step tolerates a null player, and a failing
     * stop or release is ignored.
     */
    private fun stopPlayback() {
        mediaPlayer?.let {
            runCatching { if (it.isPlaying) it.stop() }
            runCatching { it.release() }
        }
        mediaPlayer = null
        runCatching { ttsFile?.delete() }
        ttsFile = null
        isTtsPlaying = false
        keyboardView?.hidePlaying()
    }

    override fun onRequestLogin() { openLogin() }

    override fun onToast(msg: String) = toast(msg)

    private fun openLogin() {
        runCatching {
            val intent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("login", true)
            }
            startActivity(intent)
        }
    }

    // ---------------- 录音（PCM，16kHz，mono，16bit） ----------------
    @SuppressLint("MissingPermission")
    private fun startRecording() {
        runCatching {
            val sampleRate = 16000
            val channel = AudioFormat.CHANNEL_IN_MONO
            val encoding = AudioFormat.ENCODING_PCM_16BIT
            // The chunk size is at least 4096 bytes. The AudioRecord buffer is four times that,
            // giving headroom between reads.
            val minBuf = AudioRecord.getMinBufferSize(sampleRate, channel, encoding)
                .coerceAtLeast(4096)
            val ar = AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, channel, encoding, minBuf * 4)
            recorder = ar
            // The buffer is cleared before the flag is raised, so the new thread never appends to
            // an old take.
            pcm.reset()
            recording = true
            ar.startRecording()
            recordThread = Thread {
                val buf = ByteArray(minBuf)
                while (recording) {
                    val n = ar.read(buf, 0, buf.size)
                    // Negative read results are error codes and are skipped. Only positive byte
                    // counts are stored.
                    if (n > 0) pcm.write(buf, 0, n)
                }
            }.also { it.start() }
            toast(getString(R.string.kb_recording))
        }.onFailure { toast(getString(R.string.kb_record_failed) + it.message) }
    }

    private fun stopRecording(discard: Boolean): ByteArray? {
        // A second stop, or a cancel without a recording, returns null without touching anything.
        if (!recording) return null
        recording = false
        runCatching { recorder?.stop() }
        runCatching { recorder?.release() }
        recorder = null
        // Waiting up to 500 ms lets the thread finish its last write before the buffer is read.
        recordThread?.join(500)
        recordThread = null
        val raw = pcm.toByteArray()
        pcm.reset()
        return if (discard || raw.isEmpty()) null else pcmToWav(raw, 16000, 1, 16)
    }

    /**
     * This builds a 44-byte little-endian RIFF/WAVE header followed by the samples. For 16000 Hz,
     * 1 channel and 16 bits, the byte rate is 32000 and the block align is 2. The RIFF size, 36 +
     * dataLen, is the total length minus 8.
     */
    private fun pcmToWav(pcm: ByteArray, rate: Int, channels: Int, bits: Int): ByteArray {
        val dataLen = pcm.size
        val bo = ByteArrayOutputStream()
        bo.write("RIFF".toByteArray())
        bo.writeInt(36 + dataLen)
        bo.write("WAVE".toByteArray())
        bo.write("fmt ".toByteArray())
        bo.writeInt(16)
        bo.writeShort(1)               // PCM
        bo.writeShort(channels)
        bo.writeInt(rate)
        bo.writeInt(rate * channels * bits / 8)
        bo.writeShort(channels * bits / 8)
        bo.writeShort(bits)
        bo.write("data".toByteArray())
        bo.writeInt(dataLen)
        bo.write(pcm)
        return bo.toByteArray()
    }

    /**
     * The value is written low byte first. For example, 0x12345678 becomes 78 56 34 12.
     */
    private fun ByteArrayOutputStream.writeInt(v: Int) {
        write(byteArrayOf(
            (v and 0xff).toByte(), (v shr 8 and 0xff).toByte(),
            (v shr 16 and 0xff).toByte(), (v shr 24 and 0xff).toByte()))
    }

    private fun ByteArrayOutputStream.writeShort(v: Int) {
        write(byteArrayOf((v and 0xff).toByte(), (v shr 8 and 0xff).toByte()))
    }

    // ---------------- TTS 播放 ----------------
    fun playWav(audio: ByteArray) {
        // Any earlier player is released here. The audio is written to a file named by timestamp
        // because MediaPlayer is given a file path.
        try {
            mediaPlayer?.let {
                runCatching { if (it.isPlaying) it.stop() }
                runCatching { it.release() }
            }
            mediaPlayer = null
            val tmp = File(cacheDir, "${System.currentTimeMillis()}.wav")
            tmp.writeBytes(audio)
            ttsFile = tmp
            val mp = MediaPlayer()
            mediaPlayer = mp
            mp.setDataSource(tmp.absolutePath)
            // On completion the player and its file are released, and the view update is posted to
            // the main looper.
            mp.setOnCompletionListener {
                runCatching { it.release() }
                runCatching { tmp.delete() }
                // The identity check stops a callback from an older player from clearing a newer
                // one.
                if (mediaPlayer === it) mediaPlayer = null
                isTtsPlaying = false
                main.post { keyboardView?.hidePlaying() }
            }
            mp.setOnErrorListener { p, _, _ ->
                runCatching { p.release() }
                runCatching { tmp.delete() }
                if (mediaPlayer === p) mediaPlayer = null
                keyboardView?.hidePlaying()
                true
            }
            // prepare is synchronous, so errors in the data surface here and fall through to the
            // catch.
            mp.prepare()
            mp.start()
            isTtsPlaying = true
        } catch (e: Exception) {
            // Any failure while setting up playback resets the player, the file and the playing
            // indicator.
            stopPlayback()
            toast(e.message.toString())
        }
    }

    override fun onNumber(num: String) {
        currentInputConnection?.commitText(num, 1)
    }

    override fun onWindowHidden() {
        super.onWindowHidden()
        // Playback stops whenever the keyboard window is hidden.
        stopPlayback()
    }

    override fun onFinishInput() {
        super.onFinishInput()
        // Playback also stops when the current input field is finished.
        stopPlayback()
    }

    // ---------------- 辅助 ----------------
    fun commitText(text: String) {
        // A cursor position of 1 places the cursor right after the inserted text.
        currentInputConnection?.commitText(text, 1)
    }

    fun toast(msg: String) {
        // Posting to the main looper lets this be called from any thread.
        main.post { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}
