/*
 * Positive-button action for the login-required dialog built in BaseAdminActivity. When the button
 * is pressed, invoke receives the dialog and calls the activity's logout with the activity itself
 * as context. It returns Unit, as MaterialDialog's Kotlin callback type expects.
 */
package com.example.sj.aobo.beginnerappasversion.ui.common;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AdminLogoutConfirmAction extends Lambda implements Function1 {
    final BaseAdminActivity activity;

    public final void onLogoutConfirmed(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        activity.logout(activity);
    }

    AdminLogoutConfirmAction(BaseAdminActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object dialog) {
        this.onLogoutConfirmed((MaterialDialog) dialog);
        return Unit.INSTANCE;
    }
}
