/*
 * Tests the photo screen that a student without a photo is sent to after login. A camera photo is
 * uploaded, then a second capture is cancelled; the stub stores the first photo byte for byte. The
 * login screen then goes on to the study menu, and a later login skips the photo screen.
 * Submitting with no photo, or pressing back, is refused and the screen stays open.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.MyPicActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.StudyDetailActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyPicTest extends AppTestCase {
    @Test
    public void aTakenPhotoIsUploadedAndTheNextLoginSkipsThisScreen() throws Exception {
        LoginActivity login = login(STUDENT_A4, PASSWORD);
        Intent open = next(login);
        assertStarted(MyPicActivity.class, open);
        // Granted before the screen starts, so the avatar click opens the camera and does not ask
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyPicActivity screen = start(MyPicActivity.class, open);
        click(screen, R.id.iv_avatar);
        File photo = answerCamera(screen);
        waitFor(() -> ((ImageView) screen.findViewById(R.id.iv_avatar)).getDrawable() != null);
        // A second capture that is cancelled leaves the first photo to be uploaded.
        click(screen, R.id.iv_avatar);
        // RESULT_CANCELED with null data is what a camera returns when the user backs out.
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_CANCELED, null);

        click(screen, R.id.tv_submit);
        waitFor(screen::isFinishing);
        assertEquals("上传成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stub keeps the upload under the name stored in the student's photo field. Equal
        // bytes show that the file answerCamera wrote is what was sent.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stub.file(stub.student(STUDENT_A4).get("photo").getAsString()));

        // Passing RESULT_OK back to login makes it continue to the study menu.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, null);
        assertStarted(StudyDetailActivity.class, next(login));
        assertStarted(StudyDetailActivity.class, next(login(STUDENT_A4, PASSWORD)));
    }

    @Test
    public void submitWithoutAPhotoAndBackAreRefused() {
        MyPicActivity screen = start(MyPicActivity.class);
        click(screen, R.id.tv_submit);
        assertEquals("证照不能为空", toast());
        // While no photo is uploaded, back shows a toast instead of finishing.
        screen.onBackPressed();
        assertEquals("请完成证件照上传", toast());
        assertFalse(screen.isFinishing());
    }
}
