/*
 * Starts the launcher screen on a 360 by 640 dp extra-high-density display with the stub server
 * running. It prints the text of the screen and of its agreement dialog, then draws both into one
 * PNG. It makes no assertions.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.sj.aobo.beginnerappasversion.ui.activity.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a phone would: the stub server up, then the launcher screen. Prints what the
 * screen shows and saves it to target/screenshots/guide.png. Run: mvn -B test -Dtest=StartApp
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {
    @Test
    public void launch() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        View screen = guide.getWindow().getDecorView();
        MaterialDialog dialog = dialog();
        View window = dialog.getWindow().getDecorView();
        System.out.println("== GuideActivity shows ==\n" + shadowOf(screen).innerText()
                + "\n== dialog ==\n" + shadowOf(window).innerText());

        // The screen and the dialog are separate windows, so the screen is drawn first, dimmed
        // with a black fill at alpha 0x99 (about 60 percent), and then the dialog is drawn on top.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        canvas.drawColor(0x99000000);
        // Centres the dialog. On this 720 px wide display, a 600 px wide dialog would be shifted
        // right by 60 px.
        canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        File file = new File("target/screenshots/guide.png");
        // The result of mkdirs is not checked; if the folder cannot be made, the error shows when
        // the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
