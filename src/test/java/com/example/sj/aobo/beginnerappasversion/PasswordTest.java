/*
 * Tests the password reset screen. sendCode enters an ID number and asks the stub for a code;
 * submit fills the new password, its confirmation and the code, then presses submit. A correct
 * code changes the password, so afterwards only the new one logs in. An unknown ID or a wrong code
 * gets the server's toast. A mismatched confirmation is refused before the stub is asked anything.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import com.afollestad.materialdialogs.WhichButton;
import com.example.sj.aobo.beginnerappasversion.ui.activity.PasswordActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.StudyDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PasswordTest extends AppTestCase {
    private PasswordActivity sendCode(String idNo) throws Exception {
        PasswordActivity screen = start(PasswordActivity.class);
        type(screen, R.id.ed_id, idNo);
        click(screen, R.id.btn_code);
        // The button is no longer clickable by the end of the click itself, before any answer
        // arrives.
        assertFalse(screen.findViewById(R.id.btn_code).isClickable());
        return screen;
    }

    private static void submit(PasswordActivity screen, String password, String confirm, String code) {
        type(screen, R.id.ed_password, password);
        type(screen, R.id.ed_confirm, confirm);
        type(screen, R.id.ed_code, code);
        click(screen, R.id.btn_submit);
    }

    @Test
    public void aSentCodeResetsThePassword() throws Exception {
        PasswordActivity screen = sendCode(STUDENT_A1);
        // The sent-code message only begins with this fixed text, so startsWith is used.
        waitFor(() -> dialog() != null && message(dialog()).startsWith("验证码已发送到驾校微信公众号"));
        // With checkActivities(true), startActivity fails when no activity resolves the intent. So
        // the dialog's button takes the path where the app it opens is missing, and shows the
        // warning toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(dialog(), WhichButton.POSITIVE);
        assertEquals(screen.getString(R.string.login_no_wechat_warn), toast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same press also put the stub's account name on the clipboard.
        assertEquals("sample-account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // stub.code returns the code the stub issued for this ID, so the submitted code is exactly
        // the one sent.
        submit(screen, "newpass99", "newpass99", stub.code(STUDENT_A1));
        waitFor(() -> dialog() != null && "修改成功".equals(message(dialog())));
        press(dialog(), WhichButton.POSITIVE);
        assertTrue(screen.isFinishing());

        login(STUDENT_A1, PASSWORD);
        waitFor(() -> "证件号码或密码错误".equals(toast()));
        assertStarted(StudyDetailActivity.class, next(login(STUDENT_A1, "newpass99")));
    }

    @Test
    public void anUnknownIdOrAWrongCodeFails() throws Exception {
        sendCode("000000000000000000");
        waitFor(() -> "该证件号码未注册".equals(toast()));
        PasswordActivity screen = sendCode(STUDENT_A1);
        waitFor(() -> stub.code(STUDENT_A1) != null);
        // Picks whichever of two fixed codes differs from the issued one, so the submitted code is
        // wrong whatever the stub drew. For example, an issued 123456 leads to 654321 being sent.
        submit(screen, "newpass99", "newpass99", "123456".equals(stub.code(STUDENT_A1)) ? "654321" : "123456");
        waitFor(() -> "验证码错误".equals(toast()));
    }

    @Test
    public void aDifferentConfirmationStopsBeforeAnyCall() throws Exception {
        PasswordActivity screen = sendCode(STUDENT_A1);
        waitFor(() -> stub.code(STUDENT_A1) != null);
        String code = stub.code(STUDENT_A1);
        submit(screen, "newpass99", "newpass98", code);
        assertEquals("确认密码与原密码不一致", toast());
        // The 200 ms pause gives any wrongly sent request time to reach the stub. An unchanged
        // issued code shows none arrived.
        Thread.sleep(200);
        assertEquals(code, stub.code(STUDENT_A1));
    }
}
