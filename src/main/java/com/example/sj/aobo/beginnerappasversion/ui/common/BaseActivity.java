/*
 * Base for screens that share one view model and react to its login-required messages. onCreate
 * stores the result of the subclass's createViewModel, then observes that view model's need-login
 * LiveData. Each message opens a non-cancelable MaterialDialog whose confirm button runs
 * LogoutConfirmAction, which calls logout. logout clears the view model's login state and the
 * stored user data, then starts LoginActivity.
 */
package com.example.sj.aobo.beginnerappasversion.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.sj.aobo.beginnerappasversion.R;
import com.example.sj.aobo.beginnerappasversion.ui.activity.LoginActivity;

import com.afollestad.materialdialogs.lifecycle.LifecycleExtKt;

import util.AppUtil;

import j5.ViewModelHost;

import kotlin.Unit;

import base.BaseAppActivity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class BaseActivity extends BaseAppActivity implements ViewModelHost {
    protected com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel;

    /**
     * Bridges the LiveData observer to the Kotlin Function1, passing each emitted value straight
     * through.
     */
    private static final void invokeCallback(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    public void logout(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.getEnterViewModel().clearLoginState();
        AppUtil.clearUserData();
        this.startActivity(new Intent(this, LoginActivity.class));
    }

    protected final void setViewModel(com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything calls getEnterViewModel. It runs after super.onCreate but
        // before a subclass's own onCreate body, so createViewModel cannot rely on that subclass's
        // views.
        this.setViewModel(this.createViewModel());

        LiveData data = this.getEnterViewModel().getNeedLoginMessage();

        final class ErrorDialogCallback extends Lambda implements Function1 {
            ErrorDialogCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object message) {
                this.showErrorDialog((String) message);
                return Unit.INSTANCE;
            }

            public final void showErrorDialog(String s) {
                MaterialDialog dialog = new MaterialDialog(BaseActivity.this, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
                // A non-cancelable dialog is not dismissed by the back key or by taps outside it.
                dialog.cancelable(false);
                dialog.title(R.string.tip, null);
                dialog.message(null, s, null);
                dialog.positiveButton(R.string.confirm, null, new LogoutConfirmAction(BaseActivity.this));
                // Binding the dialog to the activity's lifecycle lets the library dismiss it when
                // the activity is destroyed.
                LifecycleExtKt.lifecycleOwner(dialog, BaseActivity.this);
                dialog.show();
            }
        }

        Function1 callback = new ErrorDialogCallback();

        data.observe(this, (s) -> invokeCallback(callback, s));
    }

    protected final com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel getEnterViewModel() {
        com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            return viewModel;
        } else {
            // Throws if the view model is read before onCreate has set it. The return null after
            // it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("enterViewModel");
            return null;
        }
    }
}
