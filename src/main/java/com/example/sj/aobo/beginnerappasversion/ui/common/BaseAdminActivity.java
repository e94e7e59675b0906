/*
 * Admin counterpart of BaseActivity. It holds the view model created by the subclass and turns
 * each need-login message into a confirm dialog. Control runs from onCreate's observer through
 * showErrorDialog and AdminLogoutConfirmAction to logout. logout clears the view model's login
 * state and the stored user data before starting LoginAdminActivity.
 */
package com.example.sj.aobo.beginnerappasversion.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.sj.aobo.beginnerappasversion.R;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginAdminActivity;

import com.afollestad.materialdialogs.lifecycle.LifecycleExtKt;

import util.AppUtil;

import j5.ViewModelHost;

import base.BaseAppActivity;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAdminActivity extends BaseAppActivity implements ViewModelHost {
    protected com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel;

    /**
     * Shows a confirm-only dialog whose single action logs out. It is made non-cancelable through cancelable(false) and
     * bound to the activity's lifecycle.
     */
    private static final void showErrorDialog(BaseAdminActivity activity, String message) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.cancelable(false);
        dialog.title(R.string.tip, null);
        dialog.message(null, message, null);
        dialog.positiveButton(R.string.confirm, null, new AdminLogoutConfirmAction(activity));
        LifecycleExtKt.lifecycleOwner(dialog, activity);
        dialog.show();
    }

    /**
     * Both clears finish before the admin login screen is started with the passed context.
     */
    public void logout(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.getEnterViewModel().clearLoginState();
        AppUtil.clearUserData();
        this.startActivity(new Intent(context, LoginAdminActivity.class));
    }

    protected final void setViewModel(com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setViewModel(this.createViewModel());
        // The observer is tied to this activity's lifecycle, and each emitted message opens its
        // own dialog.
        this.getEnterViewModel().getNeedLoginMessage().observe(this, (s) -> showErrorDialog(this, s));
    }

    protected final com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel getEnterViewModel() {
        com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            return viewModel;
        } else {
            // Throws if the view model is read before onCreate has set it.
            Intrinsics.throwUninitializedPropertyAccessException("enterViewModel");
            return null;
        }
    }
}
