/*
 * Tests the registration form end to end. startForm opens the form, waits for the type list loaded
 * from the server and fills the name, ID type, ID number and phone. fill adds the password, an
 * address from the address screen, every dropdown, a photo taken through the camera screen and the
 * agreement tick. A frozen-funds registration opens the pay QR screen and the new student can log
 * in; a school-paid one hands the ID number back to login. A bad phone number is refused before
 * any call, a registered ID shows the server's message, and the agreement links open their texts.
 */
package com.example.sj.aobo.beginnerappasversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.sj.aobo.beginnerappasversion.ui.activity.AddressActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.CameraActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.ContractActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.GenPayQRActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.MyPicActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.PrivacyActivity;
import com.example.sj.aobo.beginnerappasversion.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppTestCase {
    /**
     * Not known to the stub until a registration stores it, so stub.student returns null for it
     * before that.
     */
    private static final String NEW_STUDENT = "310101199505053456";

    /**
     * Calls the dropdown's item listener directly, passing the position as both position and id
     * with a null parent and view. This holds only while the listener reads just the two numbers.
     */
    private static void pick(Activity activity, int id, int position) {
        AutoCompleteTextView field = activity.findViewById(id);
        field.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private static RegisterActivity startForm(Intent intent, String idNo, String phone) throws Exception {
        RegisterActivity form = start(RegisterActivity.class, intent);
        // The type list comes from a server answer; a count of 2 shows it has arrived.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.sp_type_)).getAdapter().getCount() == 2);
        type(form, R.id.ed_name, "王五");
        pick(form, R.id.sp_id_type, 0);
        type(form, R.id.edIdNo, idNo);
        type(form, R.id.edPhoneNo, phone);
        return form;
    }

    /** Fills the whole form as a user would; pay type 0 is 资金监管冻结. */
    private static RegisterActivity fill(Intent intent, String idNo, int payType) throws Exception {
        RegisterActivity form = startForm(intent, idNo, "13900000003");
        type(form, R.id.ed_password, "abcd1234");
        type(form, R.id.ed_confirm, "abcd1234");
        // The address field opens a separate screen. Its "addr" extra carries the current address,
        // which is empty on a new form.
        click(form, R.id.ed_address);
        Intent address = next(form);
        assertEquals("", address.getStringExtra("addr"));
        AddressActivity addressScreen = start(AddressActivity.class, address);
        type(addressScreen, R.id.ed_address, "上海市黄浦区南京东路3号");
        click(addressScreen, R.id.btn_submit);
        // The address screen's own result code and intent are replayed into the form, as the
        // platform does when that screen finishes.
        shadowOf(form).receiveResult(address, shadowOf(addressScreen).getResultCode(), shadowOf(addressScreen).getResultIntent());
        // Position 0 in each list; the first test checks that the stub stored user type A1 and car
        // type C1 for these choices.
        for (int id : new int[]{R.id.sp_car_type, R.id.sp_school_, R.id.sp_dept_, R.id.sp_type_, R.id.sp_sex}) {
            pick(form, id, 0);
        }
        // payType decides where submit leads: 0 opens the pay QR screen, and 1 finishes the form
        // with the ID number as its result.
        pick(form, R.id.sp_pay_type, payType);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The take button opens CameraActivity, so the fake photo is answered from that screen and
        // its result is forwarded to the form.
        click(form, R.id.btn_take);
        Intent camera = next(form);
        CameraActivity cameraScreen = start(CameraActivity.class, camera);
        answerCamera(cameraScreen);
        shadowOf(form).receiveResult(camera, shadowOf(cameraScreen).getResultCode(), shadowOf(cameraScreen).getResultIntent());
        // The preview is set only after the photo has been read, so it is awaited.
        waitFor(() -> ((ImageView) form.findViewById(R.id.iv_avatar)).getDrawable() != null);
        ((CheckBox) form.findViewById(R.id.cb_agreement)).setChecked(true);
        return form;
    }

    @Test
    public void aFrozenFundsRegistrationShowsThePayQrAndTheStudentCanLogIn() throws Exception {
        RegisterActivity form = fill(new Intent(), NEW_STUDENT, 0);
        click(form, R.id.btn_submit);
        Intent pay = next(form);
        assertStarted(GenPayQRActivity.class, pay);
        // The QR payload carries the new student's ID number.
        assertTrue(pay.getStringExtra("qr").contains(NEW_STUDENT));
        GenPayQRActivity qr = start(GenPayQRActivity.class, pay);
        // The QR screen's image is the first child of its content view; a drawable there means the
        // code was drawn.
        ViewGroup content = qr.findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());

        assertEquals("上海市黄浦区南京东路3号", stub.student(NEW_STUDENT).get("address").getAsString());
        assertEquals("A1", stub.student(NEW_STUDENT).get("userType").getAsString());
        assertEquals("C1", stub.student(NEW_STUDENT).get("carType").getAsString());
        // A new account has no photo yet, so its first login goes to the photo screen.
        assertStarted(MyPicActivity.class, next(login(NEW_STUDENT, "abcd1234")));
    }

    @Test
    public void aSchoolPaidRegistrationReturnsTheIdToLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Opened from login, so the form's result can be handed back to the login screen.
        click(login, R.id.btn_register);
        Intent open = next(login);
        RegisterActivity form = fill(open, NEW_STUDENT, 1);
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Replaying the form's result makes login fill its ID field with the returned number.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(NEW_STUDENT, text(login, R.id.ed_id));
    }

    @Test
    public void aPhoneNumberNotOf11DigitsStopsBeforeAnyCall() throws Exception {
        // Ten digits, one short of the 11 the form requires.
        RegisterActivity form = startForm(new Intent(), NEW_STUDENT, "1390000000");
        click(form, R.id.btn_submit);
        assertEquals("请输入正确的手机号", toast());
        // Gives any request sent despite the error time to reach the stub; null shows no student
        // was created.
        Thread.sleep(200);
        assertNull(stub.student(NEW_STUDENT));
    }

    @Test
    public void theAgreementLinksOpenTheirTexts() {
        RegisterActivity form = start(RegisterActivity.class);
        CheckBox agreement = form.findViewById(R.id.cb_agreement);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The links start their screens directly from the form, so the next started intent is read
        // without waiting.
        links[0].onClick(agreement);
        assertStarted(ContractActivity.class, shadowOf(form).getNextStartedActivity());
        links[1].onClick(agreement);
        assertStarted(PrivacyActivity.class, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aRegisteredIdNumberShowsTheServerMessage() throws Exception {
        RegisterActivity form = fill(new Intent(), STUDENT_A1, 0);
        click(form, R.id.btn_submit);
        waitFor(() -> dialog() != null && "该证件号码已注册".equals(message(dialog())));
        // A rejected registration keeps the form open.
        assertFalse(form.isFinishing());
    }
}
