/*
 * Tests the first-run screen and the agreement dialog it opens. Agreeing sets the crash reporter's
 * fields, stores the device version and the version code, starts login and finishes the screen. A
 * second start then goes straight to login without a new dialog. Declining, or cancelling the
 * dialog, finishes the screen and stores nothing. The dialog's two links open the contract screen
 * and the privacy screen with their texts.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.example.sj.aobo.beginnerappasversion.ui.activity.ContractActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.GuideActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.PrivacyActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import util.KeyValueStore;

public class GuideTest extends AppTestCase {
    /**
     * -1 is the default returned when "Ver" was never written, which is how
     * decliningOrBackStoresNothing shows nothing was stored.
     */
    private static int storedVersion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("VERSION_NAME", Context.MODE_PRIVATE).getInt("Ver", -1);
    }

    @Test
    public void agreeingStoresTheVersionAndOpensLogin() throws Exception {
        // Cleared first, so the assertion after agreeing proves the agree path set the field and
        // an earlier test did not.
        CrashReport.appId = null;
        GuideActivity guide = start(GuideActivity.class);
        assertEquals("1.2.21", ((TextView) guide.findViewById(R.id.tvVersionName)).getText().toString());
        // The dialog is shown during start, so dialog() is already non-null here.
        press(dialog(), WhichButton.POSITIVE);

        assertEquals("YOUR_APP_ID", CrashReport.appId);
        assertTrue(CrashReport.uploadProcess);
        assertEquals("1.2.21", KeyValueStore.getInstance().get("loginDevice"));
        assertEquals(62, storedVersion());
        assertStarted(LoginActivity.class, next(guide));
        assertTrue(guide.isFinishing());

        // Kept to compare with the latest dialog after the second start.
        MaterialDialog agreement = dialog();
        GuideActivity again = start(GuideActivity.class);
        assertStarted(LoginActivity.class, next(again));
        assertTrue(again.isFinishing());
        // The same instance means the second start showed no dialog of its own.
        assertTrue(dialog() == agreement);
    }

    @Test
    public void theAgreementLinksOpenTheirTexts() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        TextView message = dialog().getView().findViewById(com.afollestad.materialdialogs.R.id.md_text_message);
        Spanned text = (Spanned) message.getText();
        // links[0] and links[1] are taken in the order getSpans returns them, and the text each
        // covers is checked before it is clicked.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // The link starts its screen through the guide activity; that intent is replayed with
        // start so the screen's shown text can be checked.
        links[0].onClick(message);
        ContractActivity contract = start(ContractActivity.class, next(guide));
        assertTrue(shadowOf(contract.getWindow().getDecorView()).innerText().contains(contract.getString(R.string.contract_text)));
        links[1].onClick(message);
        PrivacyActivity privacy = start(PrivacyActivity.class, next(guide));
        assertTrue(shadowOf(privacy.getWindow().getDecorView()).innerText().contains(privacy.getString(R.string.privacy_text)));
    }

    @Test
    public void decliningOrBackStoresNothing() {
        GuideActivity declined = start(GuideActivity.class);
        press(dialog(), WhichButton.NEGATIVE);
        assertTrue(declined.isFinishing());
        // Null shows the negative press finished the screen without starting any other.
        assertNull(shadowOf(declined).getNextStartedActivity());

        GuideActivity back = start(GuideActivity.class);
        // cancel() acts like the back key on the dialog; the idle lets its cancel listener run
        // before the checks.
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());

        // Checked after both runs, so it covers both decline and cancel.
        assertEquals(-1, storedVersion());
        assertNull(KeyValueStore.getInstance().get("loginDevice"));
        assertNull(shadowOf(back).getNextStartedActivity());
    }
}
