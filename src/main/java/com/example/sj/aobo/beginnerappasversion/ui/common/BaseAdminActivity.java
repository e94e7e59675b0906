package com.example.sj.aobo.beginnerappasversion.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.sj.aobo.beginnerappasversion.R;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginAdminActivity;

import a3.LifecycleExtKt;

import i5.AppUtil;

import j5.ViewModelHost;

import q5.BaseAppActivity;

import va.Intrinsics;

/**
 * Admin counterpart of BaseActivity. It shows the same need-login dialog, but logging out leads to
 * LoginAdminActivity.
 */
public abstract class BaseAdminActivity extends BaseAppActivity implements ViewModelHost {
    protected com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel;

    /**
     * Shows a confirm-only dialog whose single action logs out. It is passed false through b() and
     * bound to the activity's lifecycle.
     */
    private static final void showErrorDialog(BaseAdminActivity activity, String message) {
        Intrinsics.f(activity, "this$0");
        MaterialDialog dialog = new MaterialDialog(activity, null, 2, null);
        dialog.b(false);
        MaterialDialog.x(dialog, R.string.tip, null, 2, null);
        MaterialDialog.p(dialog, null, message, null, 5, null);
        MaterialDialog.u(dialog, R.string.confirm, null, new AdminLogoutConfirmAction(activity), 2, null);
        LifecycleExtKt.lifecycleOwner(dialog, activity);
        dialog.show();
    }

    /**
     * Clears the view model's login state, then stored user data, then opens the admin login
     * screen. This activity itself is not finished here.
     */
    public void logout(Context context) {
        Intrinsics.f(context, "context");
        this.getEnterViewModel().clearLoginState();
        AppUtil.clearUserData();
        this.startActivity(new Intent(context, LoginAdminActivity.class));
    }

    protected final void setViewModel(com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel) {
        Intrinsics.f(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createViewModel runs after super.onCreate and its result must be non-null, because
        // getEnterViewModel and the observer below depend on it.
        this.setViewModel(this.createViewModel());
        BaseAdminActivity activity = this;
        this.getEnterViewModel().getNeedLoginMessage().observe(this, (s) -> showErrorDialog(activity, s));
    }

    /**
     * Usable only after onCreate has stored the view model.
     */
    protected final com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel getEnterViewModel() {
        com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            return (com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel) viewModel;
        } else {
            Intrinsics.t("enterViewModel");
            return null;
        }
    }
}
