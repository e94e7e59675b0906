/*
 * Tests the training record table. open logs a student in, starts the table and waits until the
 * given images have drawables. An A1 student's data fills row 1. Signing on the signature pad,
 * waiting for the signature's URL and submitting stores the table on the stub. Submitting unsigned
 * is refused on both the table and the pad. A student whose type is changed to B1 gets an error
 * toast and the table closes. An A4 student's data fills row 4 instead.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.example.sj.aobo.beginnerappasversion.ui.activity.SignatureActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.TrainRecordActivity;
import com.example.sj.aobo.beginnerappasversion.viewmodel.TrainRecordViewModel;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrainRecordTest extends AppTestCase {
    /**
     * The row-1 images that open waits for when an A1 student's table loads.
     */
    private static final int[] ROW_1 = {R.id.iv_avatar, R.id.iv_teacher_sig1, R.id.iv_checker_sig1, R.id.iv_organ_sig1, R.id.iv_organ1};

    /**
     * Formats today as the table shows it, with month and day not padded. Calendar months start at
     * 0, so 1 is added: March (2) shows as 3.
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /** Logs the student in and opens their record once its images show. */
    private static TrainRecordActivity open(String idNo, int... images) throws Exception {
        next(login(idNo, PASSWORD));
        TrainRecordActivity table = start(TrainRecordActivity.class);
        // Every listed image must have a drawable; with no ids given, the check passes at once.
        waitFor(() -> {
            for (int id : images) {
                if (((ImageView) table.findViewById(id)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return table;
    }

    @Test
    public void anA1StudentSignsAndSubmitsTheRecord() throws Exception {
        TrainRecordActivity table = open(STUDENT_A1, ROW_1);
        assertEquals("张三", text(table, R.id.tv_name));
        assertEquals("2026年3月5日", text(table, R.id.tv_date));
        assertEquals("学时完成", text(table, R.id.tv_sate1));
        // tv_organ_date1 shows the current date, so it is compared with today() and not with a
        // fixed value.
        assertEquals(today(), text(table, R.id.tv_organ_date1));
        assertTrue(((CheckedTextView) table.findViewById(R.id.cb_c1)).isChecked());

        click(table, R.id.btn_signature);
        Intent sign = next(table);
        SignatureActivity pad = start(SignatureActivity.class, sign);
        // Submit stays disabled until a stroke has been drawn.
        assertFalse(pad.findViewById(R.id.btn_submit).isEnabled());
        // Every event shares t as its down time and advances 30 ms. The stroke runs 90 ms, from
        // down at (20, 40) to up at (200, 100).
        long t = SystemClock.uptimeMillis();
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 40}, {MotionEvent.ACTION_MOVE, 80, 90}, {MotionEvent.ACTION_MOVE, 140, 50}, {MotionEvent.ACTION_UP, 200, 100}};
        for (int i = 0; i < stroke.length; i++) {
            pad.findViewById(R.id.signature).dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, stroke[i][0], stroke[i][1], stroke[i][2], 0));
        }
        assertTrue(pad.findViewById(R.id.btn_submit).isEnabled());
        click(pad, R.id.btn_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // The pad's result is forwarded with null data, so the table shows the student signature
        // in row 1 without reading it from the result.
        shadowOf(table).receiveResult(sign, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) table.findViewById(R.id.iv_student_sig1)).getDrawable());

        TrainRecordViewModel model = new ViewModelProvider(table).get(TrainRecordViewModel.class);
        // Waits for the signature's URL so that submit does not run before it is set.
        waitFor(() -> model.getSignatureUrl().getValue() != null);
        click(table, R.id.btn_submit);
        waitFor(table::isFinishing);
        assertEquals("提交成功", toast());
        // The stub stores the submitted table under the file name in the student's table field.
        assertNotNull(stub.file(stub.student(STUDENT_A1).get("table").getAsString()));
        // The next table gets no answer of an earlier signature.
        TrainRecordActivity reopened = start(TrainRecordActivity.class);
        assertNull(new ViewModelProvider(reopened).get(TrainRecordViewModel.class).getSignatureSaved().getValue());
    }

    @Test
    public void submittingBeforeSigningIsRefused() throws Exception {
        TrainRecordActivity table = open(STUDENT_A1, ROW_1);
        click(table, R.id.btn_submit);
        assertEquals("签名不能为空", toast());
        assertFalse(table.isFinishing());

        SignatureActivity pad = start(SignatureActivity.class);
        // Reset so the check sees the pad's own toast, not the identical one the table just
        // showed.
        ShadowToast.reset();
        click(pad, R.id.btn_submit);
        assertEquals("签名不能为空", toast());
        assertFalse(pad.isFinishing());
    }

    @Test
    public void aSignedRecordOfAnotherTypeIsNotSubmitted() throws Exception {
        // Changes the stub's student record in place before login, so the table loads a B1
        // student.
        stub.student(STUDENT_A1).addProperty("userType", "B1");
        next(login(STUDENT_A1, PASSWORD));
        TrainRecordActivity table = start(TrainRecordActivity.class);
        // No images are awaited here; the name shows that the student's data has loaded.
        waitFor(() -> "张三".equals(text(table, R.id.tv_name)));
        click(table, R.id.btn_signature);
        shadowOf(table).receiveResult(next(table), Activity.RESULT_OK, null);
        click(table, R.id.btn_submit);
        // Idles for about a second (40 rounds of 25 ms) and then checks the latest toast and that
        // the table closed.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("获取学时记录失败", toast());
        assertTrue(table.isFinishing());
    }

    @Test
    public void anA4StudentsRecordFillsRow4() throws Exception {
        // Waits for row 4's images instead of ROW_1.
        TrainRecordActivity table = open(STUDENT_A4, R.id.iv_teacher_sig4, R.id.iv_checker_sig4, R.id.iv_organ_sig4, R.id.iv_organ4);
        assertEquals("学时完成", text(table, R.id.tv_sate4));
        assertEquals(today(), text(table, R.id.tv_student_date4));
        // Row 1's state stays empty for an A4 student.
        assertEquals("", text(table, R.id.tv_sate1));
        // For A4 it is cb_c2 that is checked, where A1's table checks cb_c1.
        assertTrue(((CheckedTextView) table.findViewById(R.id.cb_c2)).isChecked());
    }
}
