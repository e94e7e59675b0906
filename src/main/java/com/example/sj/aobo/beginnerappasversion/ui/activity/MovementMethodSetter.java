package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.text.method.LinkMovementMethod;

import com.afollestad.materialdialogs.message.DialogMessageSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Sets LinkMovementMethod on the view returned by getMessageTextView(). Without it the ClickableSpans in the
 * agreement text ignore taps. It holds no state, so one shared INSTANCE is enough.
 */
final class MovementMethodSetter extends Lambda implements Function1 {
    public static final MovementMethodSetter INSTANCE = new MovementMethodSetter();

    public final void applyLinkMovement(DialogMessageSettings settings) {
        settings.getMessageTextView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    MovementMethodSetter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        applyLinkMovement((DialogMessageSettings) obj);
        return Unit.INSTANCE;
    }
}
