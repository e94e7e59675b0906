/*
 * Admin sign-in screen. The submit button reads the two text fields, stops with a toast if either
 * is blank, and otherwise asks AdminViewModel to log in. The view model is built lazily by
 * ViewModelLazy from the store, factory and extras producers bound to this activity, so it lives
 * in the activity's ViewModelStore. onCreate subscribes once to the view model's login result; a
 * success with a non-null Admin is saved through the view model before switching to AdminActivity,
 * and a failure shows the response message.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;

import admin.AdminViewModel;

import base.BaseAppActivity;

import com.example.sj.aobo.beginnerappasversion.model.entity.Admin;
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp;
import com.gyf.immersionbar.ImmersionBar;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import util.AppUtil;

public final class LoginAdminActivity extends BaseAppActivity {
    /**
     * Nothing is created until getViewModel first calls getValue; the null first argument of
     * CreationExtrasProducer makes it use the activity's default creation extras.
     */
    private final Lazy viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(AdminViewModel.class), new ViewModelStoreProducer(this), new ViewModelFactoryProducer(this), new CreationExtrasProducer(null, this));
    private TextView idInput;
    private TextView passwordInput;
    private View submitButton;

    public LoginAdminActivity() {
    }

    /**
     * Passes each LiveData value straight to the Kotlin Function1 observer.
     */
    private static final void dispatchResult(Function1 observer, Object value) {
        observer.invoke(value);
    }

    private final void goToAdmin() {
        startActivity(new Intent(this, AdminActivity.class));
        finish();
    }

    private static final void onSubmitClicked(LoginAdminActivity activity, View v) {
        activity.submitLogin();
    }

    /**
     * The id is checked first and the method returns there, so at most one toast shows; isBlank
     * treats whitespace-only input as empty, so "   " fails the check.
     */
    private final void submitLogin() {
        String userId = idInput.getText().toString();
        if (StringsKt.isBlank(userId)) {
            AppUtil.showToast("请输入管理员账号");
            return;
        }
        String password = passwordInput.getText().toString();
        if (StringsKt.isBlank(password)) {
            AppUtil.showToast("请输入密码");
        } else {
            // The outcome is not returned here; it reaches the observer registered in
            // observeLoginResult.
            getViewModel().login(userId, password);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.example.sj.aobo.beginnerappasversion.R.layout.activity_login_admin);
        idInput = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.edit_id);
        passwordInput = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.tvPwd);
        submitButton = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.submit_btn);
        ImmersionBar.with(this).fitsSystemWindows(false).init();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LoginAdminActivity.onSubmitClicked(LoginAdminActivity.this, v);
            }
        });
        // Observing with this activity as lifecycle owner delivers results only while it is at
        // least started and removes the observer on destroy.
        observeLoginResult();
    }

    /**
     * Static bridges that let the nested observer class reach the private getViewModel and
     * goToAdmin.
     */
    public static final AdminViewModel getViewModelOf(LoginAdminActivity loginAdminActivity) {
        return loginAdminActivity.getViewModel();
    }

    public static final void navigateToAdmin(LoginAdminActivity loginAdminActivity) {
        loginAdminActivity.goToAdmin();
    }

    private final AdminViewModel getViewModel() {
        return (AdminViewModel) this.viewModelLazy.getValue();
    }

    private final void observeLoginResult() {
        LiveData<Resp<Admin>> loginResult = getViewModel().getLoginResult();
        final class ResultObserver extends Lambda implements Function1 {
            public void invoke(Resp<Admin> resp) {
                // A null value is ignored, and so is a success with a null result, which leaves
                // the user on this screen with no message.
                if (resp != null) {
                    if (resp.isSuccess()) {
                        Admin result = resp.getResult();
                        if (result != null) {
                            // The admin is saved before the switch, because goToAdmin also
                            // finishes this activity.
                            LoginAdminActivity.getViewModelOf(LoginAdminActivity.this).saveAdmin(result);
                            LoginAdminActivity.navigateToAdmin(LoginAdminActivity.this);
                        }
                    } else {
                        AppUtil.showToast(resp.getResMsg());
                    }
                }
            }

            ResultObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object object) {
                invoke((Resp<Admin>) object);
                return Unit.INSTANCE;
            }
        }
        Function1 resultObserver = new ResultObserver();
        loginResult.observe(this, value -> dispatchResult(resultObserver, value));
    }
}
