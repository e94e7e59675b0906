/*
 * Shows an agreement dialog on first launch, then sends the user to LoginActivity. onCreate reads
 * the integer "Ver" from the "VERSION_NAME" preferences; at 62 or more it runs initSdk, opens
 * LoginActivity and finishes at once. Otherwise it shows a MaterialDialog whose message is the
 * linked text from buildAgreementText. Agreeing runs initSdk, writes 62 to "Ver" and goes to
 * login, while declining or cancelling only finishes. initSdk sets up crash reporting through
 * initAnalytics and createSdkConfig, then records the version string in KeyValueStore, so it runs
 * before LoginActivity on both paths that reach it.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.callbacks.DialogCallbackExtKt;
import com.tencent.bugly.crashreport.CrashReport;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import util.KeyValueStore;
import util.ProcessUtil;

public final class GuideActivity extends AppCompatActivity {

    private final void initSdk() {
        Application application = getApplication();
        initAnalytics(application);
        reportLoginDevice();
    }

    private final SpannableStringBuilder buildAgreementText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // login_text must be at least 91 characters long, or setSpan throws. Span ends are
        // exclusive, so 78..84 covers the six characters 78 through 83. With
        // SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not join a link.
        spannableStringBuilder.append(getText(com.example.sj.aobo.beginnerappasversion.R.string.login_text));
        // The two links sit at fixed character ranges inside login_text
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The tap is delivered only because the dialog message view gets
                // LinkMovementMethod from MovementMethodSetter.
                startActivity(new Intent(GuideActivity.this, ContractActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Each link keeps the theme's link colour but drops the underline that
                // ClickableSpan draws by default.
                textPaint.setColor(textPaint.linkColor);
                textPaint.setUnderlineText(false);
            }
        }, 78, 84, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link opens PrivacyActivity and starts at 85, so the one character at index 84
        // between the two links is not linked.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GuideActivity.this, PrivacyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(textPaint.linkColor);
                textPaint.setUnderlineText(false);
            }
        }, 85, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Crash upload stays on only in the main process: uploadProcess is true when the process name
     * can't be read (null) or equals the package name, and false for any other process, for
     * example one named with the package plus a colon suffix.
     */
    private final CrashReport.UserStrategy createSdkConfig(Context context) {
        String packageName = context.getPackageName();
        String processName = ProcessUtil.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy config = new CrashReport.UserStrategy(context);
        boolean uploadProcess = true;
        if (processName != null && !processName.equals(packageName)) {
            uploadProcess = false;
        }
        config.setUploadProcess(uploadProcess);
        return config;
    }

    private final void initAnalytics(Application application) {
        CrashReport.setIsDevelopmentDevice(application, false);
        Context appContext = application.getApplicationContext();
        // The strategy from createSdkConfig carries the per-process upload rule into the crash
        // reporter setup.
        CrashReport.initCrashReport(appContext, "YOUR_APP_ID", false, createSdkConfig(appContext));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.example.sj.aobo.beginnerappasversion.R.layout.activity_guide);
        TextView textView = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.tvVersionName);
        // A missing "Ver" reads as -1, so a first launch always falls through to the dialog.
        SharedPreferences sharedPreferences = getSharedPreferences("VERSION_NAME", MODE_PRIVATE);
        // Agreement already accepted: skip the dialog
        if (sharedPreferences.getInt("Ver", -1) >= 62) {
            initSdk();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // The version label is filled only on the dialog path, because the accepted path has
        // already finished above.
        textView.setText("1.2.21");
        SpannableStringBuilder agreementText = buildAgreementText();
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.title(null, "\u7528\u6237\u534f\u8bae\u4e0e\u9690\u79c1\u653f\u7b56");
        // Touching outside can't close the dialog, so it ends only through the two buttons or a
        // cancel, which CancelAction handles.
        dialog.cancelOnTouchOutside(false);
        // The third argument runs against the dialog's message settings, which is what makes the
        // two spans tappable.
        dialog.message(null, agreementText, MovementMethodSetter.INSTANCE);
        dialog.negativeButton(null, "\u6682\u4e0d\u4f7f\u7528", new NotNowAction());
        dialog.positiveButton(null, "\u540c\u610f", new AgreeAction(sharedPreferences));
        DialogCallbackExtKt.onCancel(dialog, new CancelAction());
        dialog.show();
    }

    /**
     * Static bridge that lets code outside this class call the private initSdk.
     */
    public static final void initSdkForActivity(GuideActivity guideActivity) {
        guideActivity.initSdk();
    }

    /**
     * Stores the fixed version string under "loginDevice" and returns it; initSdk ignores the
     * returned value.
     */
    private final String reportLoginDevice() {
        KeyValueStore.getInstance().put("loginDevice", "1.2.21");
        return "1.2.21";
    }

    /**
     * Positive-button handler. The 62 it writes passes the >= 62 check on the next onCreate, so
     * the dialog is not shown again; apply() saves the change in the background without blocking
     * the click.
     */
    private final class AgreeAction extends Lambda implements Function1 {
        final SharedPreferences sharedPreferences;

        public final void invoke(MaterialDialog dialog) {
            GuideActivity.this.initSdk();
            SharedPreferences.Editor edit = this.sharedPreferences.edit();
            edit.putInt("Ver", 62);
            edit.apply();
            GuideActivity.this.startActivity(new Intent(GuideActivity.this, LoginActivity.class));
            GuideActivity.this.finish();
        }

        /**
         * Untyped entry point that MaterialDialog calls; it casts to the typed invoke and returns
         * Unit as Function1 requires. CancelAction and NotNowAction repeat this shape.
         */
        @Override
        public Object invoke(Object obj) {
            invoke((MaterialDialog) obj);
            return Unit.INSTANCE;
        }

        AgreeAction(SharedPreferences sharedPreferences) {
            super(1);
            this.sharedPreferences = sharedPreferences;
        }
    }

    private final class CancelAction extends Lambda implements Function1 {
        public final void invoke(MaterialDialog dialog) {
            GuideActivity.this.finish();
        }

        @Override
        public Object invoke(Object obj) {
            invoke((MaterialDialog) obj);
            return Unit.INSTANCE;
        }

        CancelAction() {
            super(1);
        }
    }

    /**
     * Like CancelAction, it finishes without writing "Ver", so the dialog appears again on the
     * next launch.
     */
    private final class NotNowAction extends Lambda implements Function1 {
        public final void invoke(MaterialDialog dialog) {
            GuideActivity.this.finish();
        }

        @Override
        public Object invoke(Object obj) {
            invoke((MaterialDialog) obj);
            return Unit.INSTANCE;
        }

        NotNowAction() {
            super(1);
        }
    }
}
