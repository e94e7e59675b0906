/*
 * Tests login against the stub server. The seeded student reaches the study menu with the token
 * and user stored. An empty or a wrong password is refused and no token is stored. A screen opened
 * with a token the stub rejects shows the need-login dialog and goes back to login.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.SiteStudyDetailActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.StudyDetailActivity;

import org.junit.Test;

import util.KeyValueStore;

public class LoginTest extends AppTestCase {
    @Test
    public void theSeededStudentLogsInToTheStudyMenu() throws Exception {
        // next waits until the server's answer has started the menu.
        LoginActivity login = login(STUDENT_A1, PASSWORD);
        assertStarted(StudyDetailActivity.class, next(login));
        assertTrue(login.isFinishing());
        assertNotNull(KeyValueStore.getInstance().get("token"));
        assertTrue(KeyValueStore.getInstance().get("user").contains("张三"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
        LoginActivity login = login(STUDENT_A1, "");
        // The empty-password check runs within the click, so its toast is there without waiting.
        assertEquals("请输入密码", toast());
        type(login, R.id.ed_password, "wrong-password");
        click(login, R.id.btn_login);
        // A wrong password is rejected by the stub, so that toast arrives later and is awaited.
        waitFor(() -> "证件号码或密码错误".equals(toast()));
        assertNull(KeyValueStore.getInstance().get("token"));
    }

    @Test
    public void anExpiredLoginLogsOutToLogin() throws Exception {
        // A token value the stub does not accept, so the screen's first request leads to the
        // logout dialog.
        KeyValueStore.getInstance().put("token", "expired");
        KeyValueStore.getInstance().put("user", "{}");
        SiteStudyDetailActivity screen = start(SiteStudyDetailActivity.class);
        confirmLogout(screen, "user", LoginActivity.class);
    }
}
