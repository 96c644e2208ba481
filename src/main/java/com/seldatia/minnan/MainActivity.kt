/*
 * The activity runs a launcher screen that signs the user in by phone number, sends them to the
 * system input-method settings, checks for a newer build and uploads stored error logs. Login
 * state lives in SessionStore, and renderLoginState re-reads it after every login or logout so
 * that only one of the two cards shows. Network calls run in lifecycleScope coroutines, and each
 * one restores the controls it disabled once the call returns. onCreate fills in the device id and
 * name first, because doLogin sends both with the phone number.
 */
package com.seldatia.minnan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.seldatia.minnan.auth.SessionStore
import com.seldatia.minnan.databinding.ActivityMainBinding
import com.seldatia.minnan.log.ErrorLogger
import com.seldatia.minnan.net.ApiClient
import com.seldatia.minnan.update.ApkUpdater
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * 启动器：手机号登录、输入法设置、检查更新与上传错误日志。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Blocks overlapping update checks: it is set before the request starts and cleared as soon as
     * the request returns.
     */
    private var checkingUpdate = false

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; a denial only shows a toast and nothing asks again in this session.
     */
    private val audioPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (!granted) Toast.makeText(this, R.string.kb_need_audio_permission, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvVersion.text = "v${BuildConfig.VERSION_NAME}"

        binding.btnLogin.setOnClickListener { doLogin() }
        binding.btnLogout.setOnClickListener { doLogout() }

        binding.rowOpenIme.setOnClickListener { openImeSettings() }
        binding.rowSwitchIme.setOnClickListener { showImeSwitcher() }
        binding.rowUpdate.setOnClickListener { checkUpdate() }
        binding.rowUploadLog.setOnClickListener { uploadLogs() }

        // 确保已有设备 ID 与设备名（登录时上报）。
        ensureDeviceId()

        renderLoginState()
        renderLogCount()
        // This runs on every onCreate, so a permission that is still not granted is requested
        // again whenever the activity is recreated.
        requestAudioPermissionIfNeeded()
    }

    /** 缺失时生成并保存 device_id（优先 Android ID，否则随机 UUID）及设备名。 */
    private fun ensureDeviceId() {
        // isNullOrBlank means a stored empty or blank id is replaced too, not only a missing one.
        if (SessionStore.deviceId.isNullOrBlank()) {
            // The Android ID may be null, in which case a random UUID is used; once stored, that
            // value is reused on later launches instead of being regenerated.
            val id = Settings.Secure.getString(
                contentResolver, Settings.Secure.ANDROID_ID
            ) ?: UUID.randomUUID().toString()
            SessionStore.deviceId = id
        }
        if (SessionStore.deviceName.isNullOrBlank()) {
            SessionStore.deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        }
    }

    /** 依据登录态切换界面：未登录显示登录表单，已登录显示账户信息。 */
    internal fun renderLoginState() {
        val logged = SessionStore.isLoggedIn
        binding.cardLogin.visibility = if (logged) View.GONE else View.VISIBLE
        binding.cardAccount.visibility = if (logged) View.VISIBLE else View.GONE
        if (logged) {
            // A missing phone becomes an empty string, which maskPhone returns unchanged; a
            // missing key shows as "-".
            binding.tvPhone.text = maskPhone(SessionStore.phone ?: "")
            binding.tvApiKey.text = maskApiKey(SessionStore.apiKey ?: "-")
        }
    }

    /** 对 API Key 打码展示：保留前 5 + 尾 5，中间用等长星号填充（总长不变）。 */
    private fun maskApiKey(key: String): String = if (key.length > 10) {
        // A 14-character key keeps 5 characters at each end with 4 stars between; keys of 10
        // characters or fewer, including an empty one, are shown in full.
        key.take(5) + "*".repeat(key.length - 10) + key.takeLast(5)
    } else key

    /**
     * Only an 11-character value is masked, so "13812345678" becomes "138****5678"; any other
     * length is shown as is.
     */
    private fun maskPhone(p: String): String =
        if (p.length == 11) p.substring(0, 3) + "****" + p.substring(7) else p

    private fun doLogin() {
        val phone = binding.etPhone.text?.toString()?.trim() ?: ""
        // Accepts exactly 11 digits that start with 1 followed by 3 to 9, checked after trimming
        // spaces.
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) {
            Toast.makeText(this, R.string.login_invalid_phone, Toast.LENGTH_SHORT).show()
            return
        }
        // The button stays disabled until the coroutine resumes, which prevents a second login
        // request while one is in flight.
        binding.btnLogin.isEnabled = false
        binding.btnLogin.text = getString(R.string.login_loading)
        lifecycleScope.launch {
            val r = ApiClient.login(
                phone,
                SessionStore.deviceId ?: "",
                SessionStore.deviceName ?: ""
            )
            // The button is restored before the result is checked, so it comes back on success and
            // on failure.
            binding.btnLogin.isEnabled = true
            binding.btnLogin.text = getString(R.string.login_button)
            // Success needs both ok and a non-null token; a missing apiKey is saved as an empty
            // string, which then displays as blank rather than "-".
            if (r.ok && r.token != null) {
                SessionStore.saveLogin(r.token, r.apiKey ?: "", phone)
                renderLoginState()
                Toast.makeText(this@MainActivity, R.string.login_success, Toast.LENGTH_SHORT).show()
            } else {
                // The server's message is shown when there is one, with the generic failure text
                // as a fallback.
                Toast.makeText(
                    this@MainActivity,
                    r.message ?: getString(R.string.login_failed),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun doLogout() {
        AlertDialog.Builder(this)
            .setTitle(R.string.account_logout)
            .setMessage(R.string.account_logout_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                SessionStore.clear()
                renderLoginState()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * With no logs the row is dimmed to 0.4 alpha and disabled, so uploadLogs cannot be started
     * from it.
     */
    private fun renderLogCount() {
        val n = ErrorLogger.count()
        if (n > 0) {
            binding.tvLogCount.text = getString(R.string.log_count_format, n)
            binding.tvLogCount.alpha = 1f
            binding.tvLogTitle.alpha = 1f
            binding.ivLog.alpha = 1f
            binding.rowUploadLog.isEnabled = true
        } else {
            binding.tvLogCount.text = getString(R.string.log_none)
            binding.tvLogCount.alpha = 0.4f
            binding.tvLogTitle.alpha = 0.4f
            binding.ivLog.alpha = 0.4f
            binding.rowUploadLog.isEnabled = false
        }
    }

    private fun uploadLogs() {
        if (ErrorLogger.count() == 0) return
        binding.tvLogCount.text = getString(R.string.log_uploading)
        // The row stays disabled for the duration of the upload; renderLogCount re-enables it
        // afterwards only if logs remain.
        binding.rowUploadLog.isEnabled = false
        lifecycleScope.launch {
            val ok = ApiClient.uploadLogs(ErrorLogger.exportJson())
            if (ok) {
                // Logs are cleared only after a successful upload, so a failed upload keeps them
                // for another try.
                ErrorLogger.clear()
                Toast.makeText(this@MainActivity, R.string.log_upload_ok, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@MainActivity, R.string.log_upload_failed, Toast.LENGTH_LONG).show()
            }
            renderLogCount()
        }
    }

    override fun onResume() {
        super.onResume()
        renderLogCount()
    }

    private fun requestAudioPermissionIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun openImeSettings() {
        runCatching {
            // If no activity handles the input-method settings intent, it falls back to the
            // general settings screen; a second failure is ignored silently.
            startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure {
            runCatching {
                startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    private fun showImeSwitcher() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        // If the service cast yields null, the call is skipped without an error, so the settings
        // fallback does not run in that case.
        runCatching { imm?.showInputMethodPicker() }
            .onFailure { openImeSettings() }
    }

    private fun checkUpdate() {
        if (checkingUpdate) return
        checkingUpdate = true
        binding.tvVersion.text = getString(R.string.settings_checking)
        lifecycleScope.launch {
            val info = ApiClient.checkUpdate()
            checkingUpdate = false
            // The "checking" label is replaced by the version again before the result is examined,
            // whatever the outcome.
            binding.tvVersion.text = "v${BuildConfig.VERSION_NAME}"
            // A null result is reported as already up to date, the same as any versionCode at or
            // below this build's.
            if (info != null && info.versionCode > BuildConfig.VERSION_CODE) {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(getString(R.string.update_found, info.version))
                    .setMessage(info.changelog)
                    .setPositiveButton(R.string.update_download) { _, _ ->
                        Toast.makeText(this@MainActivity, R.string.update_downloading, Toast.LENGTH_SHORT).show()
                        // Download and install are handed to ApkUpdater, and any error text it
                        // reports through the callback is shown as a long toast.
                        ApkUpdater(this@MainActivity).downloadAndInstall(info.url, info.filename) { err ->
                            Toast.makeText(this@MainActivity, err, Toast.LENGTH_LONG).show()
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            } else {
                Toast.makeText(this@MainActivity, R.string.update_latest, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
