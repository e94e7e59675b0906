/*
 * Runs the admin login flow under Robolectric through AppTestCase's helpers: a valid login, local
 * and server refusals, and a stored but unknown token. Stored values are checked through
 * KeyValueStore, and screen text and toasts are waited for.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.sj.aobo.beginnerappasversion.ui.activity.AdminActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginAdminActivity;

import org.junit.Test;

import util.KeyValueStore;

public class AdminTest extends AppTestCase {
    private static LoginAdminActivity adminLogin(String password) {
        LoginAdminActivity login = start(LoginAdminActivity.class);
        type(login, R.id.edit_id, "admin");
        type(login, R.id.tvPwd, password);
        click(login, R.id.submit_btn);
        return login;
    }

    @Test
    public void theAdminLogsInAndSeesTheirName() throws Exception {
        LoginAdminActivity login = adminLogin("admin123");
        // AdminActivity is started from next(login), following the login screen's hand-off.
        AdminActivity admin = start(AdminActivity.class, next(login));
        // A successful login leaves both the token and the admin's JSON in the store.
        assertNotNull(KeyValueStore.getInstance().get("token"));
        assertTrue(KeyValueStore.getInstance().get("admin").contains("王管理"));
        assertTrue(login.isFinishing());
        // The name comes from an asynchronous admin/info answer, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> shadowOf(admin.getWindow().getDecorView()).innerText().contains("王管理"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
        adminLogin("");
        // An empty password is refused before any call is made.
        waitFor(() -> "请输入密码".equals(toast()));
        adminLogin("wrong");
        waitFor(() -> "账号或密码错误".equals(toast()));
    }

    @Test
    public void anUnknownTokenLogsOutToAdminLogin() throws Exception {
        // Seeds a token and an empty admin record so AdminActivity starts as if logged in.
        KeyValueStore.getInstance().put("token", "unknown");
        KeyValueStore.getInstance().put("admin", "{}");
        AdminActivity admin = start(AdminActivity.class);
        confirmLogout(admin, "admin", LoginAdminActivity.class);
    }
}
