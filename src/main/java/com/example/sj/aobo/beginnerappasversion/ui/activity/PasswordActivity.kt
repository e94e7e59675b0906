/*
 * Lets the user reset a password using the ID field and a verification code. The code button asks
 * the view model to send a code and starts a sixty-second countdown that locks the button, while
 * the submit button checks the inputs before asking the view model to reset. Both view model
 * responses are observed in onCreate. A sent code brings up a dialog that copies a fixed text and
 * opens another app, and a successful reset shows a dialog whose OK closes the screen. Failures
 * show a toast with the response message or a built-in fallback.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.example.sj.aobo.beginnerappasversion.R
import log.Logger
import util.AppUtil
import viewmodel.PasswordViewModel

class PasswordActivity : AppCompatActivity() {

    private lateinit var submitButton: View
    /**
     * Built on first use with 60000 ms in total and a tick every 1000 ms, so the button counts
     * down for about sixty seconds.
     */
    private val resendTimer: ResendCountDownTimer by lazy {
        ResendCountDownTimer(60000, 1000)
    }

    private lateinit var idInput: TextView
    private lateinit var codeInput: TextView
    private lateinit var codeButton: TextView
    private lateinit var passwordInput: TextView
    private lateinit var confirmInput: TextView

    private val viewModel: PasswordViewModel by viewModels()

    /**
     * Inner so its callbacks can reach the activity's codeButton.
     */
    inner class ResendCountDownTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        // Restores the label, colour and clickability once the countdown ends, so a new code can
        // be requested.
        override fun onFinish() {
            codeButton.text = "重新获取"
            codeButton.isClickable = true
            codeButton.setTextColor(Color.parseColor("#4eb84a"))
        }

        // Disabling clicks on every tick is what stops the timer from being restarted while it
        // runs.
        override fun onTick(millisUntilFinished: Long) {
            codeButton.setTextColor(Color.parseColor("#3478b9"))
            codeButton.isClickable = false
            // Integer division truncates, so 59400 ms left shows as 59.
            codeButton.text = String.format("(%s)秒", millisUntilFinished / 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)

        codeButton = findViewById(R.id.btn_code)
        idInput = findViewById(R.id.ed_id)
        passwordInput = findViewById(R.id.ed_password)
        confirmInput = findViewById(R.id.ed_confirm)
        codeInput = findViewById(R.id.ed_code)
        submitButton = findViewById(R.id.btn_submit)

        codeButton.setOnClickListener { view ->
            onSendCodeClick(view)
        }

        submitButton.setOnClickListener { view ->
            onSubmitClick(view)
        }

        // Observers are bound to this activity's lifecycle, so responses are only delivered while
        // it is started.
        viewModel.codeResponse().observe(this) { r ->
            if (r.success) {
                // The message inside the dialog falls back to a fixed text when the response
                // carries none.
                val msg = String.format(
                    getString(R.string.login_format_msg_dialog),
                    r.message ?: "已发送验证码"
                )
                Logger.debug("onResponse: %s", msg)
                MaterialDialog(this)
                    .cancelable(false)
                    .title(R.string.tip)
                    .message(null, msg)
                    .positiveButton(R.string.go, click = { copyCodeAndLaunchWeChat() })
                    .negativeButton(R.string.cancel, null)
                    .show()
            } else {
                AppUtil.showToast(r.message ?: "发送验证码失败")
            }
        }

        viewModel.resetResponse().observe(this) { r ->
            if (r.success) {
                MaterialDialog(this)
                    .cancelable(false)
                    .title(R.string.tip)
                    .message(null, "修改成功")
                    .positiveButton(android.R.string.ok, click = {
                        finish()
                    })
                    .show()
            } else {
                AppUtil.showToast(r.message ?: "提交失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading resendTimer here creates it if no code was ever sent; cancelling stops ticks
        // from touching views after destroy.
        resendTimer.cancel()
    }

    private fun onSendCodeClick(sender: View) {
        val id = idInput.text.toString().trim()
        if (id.isBlank()) {
            AppUtil.showToast("请输入证件号码")
            return
        }
        // Only a blank ID is rejected here, and no other format check is made.
        viewModel.sendCode(id)
        // The countdown starts as soon as the request is made, whether or not the send later
        // succeeds.
        resendTimer.start()
    }

    /**
     * Checks run in order (ID, password, confirmation, code), and the first failure shows a toast
     * and stops.
     */
    private fun onSubmitClick(sender: View) {
        val id = idInput.text.toString().trim()
        if (id.isBlank()) {
            AppUtil.showToast("请输入证件号码")
            return
        }

        val password = passwordInput.text.toString().trim()
        if (password.isBlank()) {
            AppUtil.showToast("请输入新密码")
            return
        }

        val confirm = confirmInput.text.toString().trim()
        // Both values are trimmed before comparing, so an empty confirmation fails against any
        // non-blank password.
        if (confirm != password) {
            AppUtil.showToast("确认密码与原密码不一致")
            return
        }

        val code = codeInput.text.toString().trim()
        if (code.isBlank()) {
            AppUtil.showToast("请输入验证码")
            return
        }

        viewModel.resetPassword(id, password, code)
    }

    // Copies the account name to the clipboard, then opens WeChat's launcher screen
    private fun copyCodeAndLaunchWeChat() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", "sample-account")
        clipboard.setPrimaryClip(clip)
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            // The explicit component targets one launcher activity of another package rather than
            // letting the system pick an app.
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK opens the other app in its own task, apart from this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, R.string.login_no_wechat_warn, Toast.LENGTH_LONG).show()
        }
    }
}
