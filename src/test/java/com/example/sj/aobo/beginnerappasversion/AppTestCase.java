/*
 * Shared base for the app's Robolectric tests. Each test gets a new StubServer before it runs.
 * After it runs, the Koin context is stopped, the stub is stopped and FileProvider's folder cache
 * is cleared. Subclasses drive screens with start, type, click and press; of these, click and
 * press idle the main looper after acting, so posted work has run before the next assertion.
 * Answers that arrive from background threads are reached with waitFor, which keeps idling the
 * looper until a condition holds. next, answerCamera and confirmLogout build on waitFor to follow
 * activity launches, fake a camera photo and check a forced logout.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import util.KeyValueStore;

/**
 * Runs each test against a fresh in-process stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    /**
     * Accounts the stub server knows, both logging in with PASSWORD. In the tests, A1 goes
     * straight to the study menu and has site records, while A4 is first sent to the photo screen
     * and has none.
     */
    protected static final String STUDENT_A1 = "110101199001011234";
    protected static final String STUDENT_A4 = "110101199202022345";
    protected static final String PASSWORD = "12345678";
    /**
     * A new instance per test, made in startStub, so no stub state reaches the next test through
     * this field.
     */
    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer();
        stub.start();
    }

    @After
    public void stopStub() throws Exception {
        // Clears the process-wide Koin context, so the next test's application starts its own
        // instead of finding this one still running.
        GlobalContext.INSTANCE.stopKoin();
        stub.stop();
        // FileProvider caches each authority's folders for the process; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper, where background answers arrive, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds with a 25 ms sleep after each failed check give about 10 seconds of sleeping
        // before the timeout. The check runs right after each idle, so a condition already met by
        // posted work returns without any sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        // Throws instead of returning, so a caller can rely on done having held once waitFor
        // returns.
        throw new AssertionError("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the helpers look them up.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Used to open the screen another activity asked for, with the intent captured by next, so
        // the screen gets that launch's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text without idling. Text watchers run during the call, but anything they post
     * waits for a later click or waitFor.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        // The idle after the click lets the handler's posted work, such as a toast or a dialog,
        // run before the caller asserts.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        // Returns the latest toast of the whole test, so a check may match an earlier message
        // unless ShadowToast is reset.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static MaterialDialog dialog() {
        // Returns null when no dialog has been shown. The cast expects the latest dialog to be a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(MaterialDialog dialog, WhichButton button) {
        // Clicks the dialog's own action button, so the listeners attached to that button run as
        // they do for a user.
        DialogActionExtKt.getActionButton(dialog, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog's message, null for one without (such as a loading dialog). */
    protected static String message(MaterialDialog dialog) {
        TextView message = dialog.getView().findViewById(com.afollestad.materialdialogs.R.id.md_text_message);
        return message == null ? null : message.getText().toString();
    }

    /** Answers the camera that activity started: writes a photo into the file it handed over. */
    protected static File answerCamera(Activity activity) throws Exception {
        // Only the last path segment of the output URI is used, joined to the app's external
        // Pictures folder. So the provider must map that folder with a flat file name.
        Intent camera = next(activity);
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        // A 60 by 80 blue bitmap saved as JPEG at quality 90 gives a real photo file. Tests can
        // decode it or compare its bytes with what the stub stored.
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with empty data is what a camera returns after writing to EXTRA_OUTPUT. The
        // activity has to read the photo from the file, not from the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** The activity started next by this one, after waiting for it. */
    protected static Intent next(Activity activity) throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes what it returns, so each started activity is seen only once.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs in through LoginActivity; returns the login screen. */
    protected static LoginActivity login(String idNo, String password) {
        // Returns without waiting for the server's answer. Callers follow with next or waitFor to
        // see the outcome.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_id, idNo);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * Confirms the need-login dialog that screen raises: the token and the stored account are
     * gone, and the login screen opens.
     */
    protected static void confirmLogout(Activity screen, String account, Class<?> login) throws InterruptedException {
        // The need-login dialog appears only after a background answer, so it is awaited rather
        // than read at once.
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(dialog(), WhichButton.POSITIVE);
        // account is the key the caller stored the user under, for example "user" in LoginTest.
        // Both keys must already be gone once the positive press has been handled.
        assertNull(KeyValueStore.getInstance().get("token"));
        assertNull(KeyValueStore.getInstance().get(account));
        assertStarted(login, next(screen));
    }

    protected static void assertStarted(Class<?> expected, Intent intent) {
        // A missing intent fails here as an assertion instead of as a NullPointerException in
        // getComponent.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
