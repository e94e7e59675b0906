package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.text.method.LinkMovementMethod;

import c3.a_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Sets LinkMovementMethod on the view returned by a(). Without it the ClickableSpans in the
 * agreement text ignore taps. It holds no state, so one shared INSTANCE is enough.
 */
final class MovementMethodSetter extends Lambda implements Function1 {
    public static final MovementMethodSetter INSTANCE = new MovementMethodSetter();

    public final void applyLinkMovement(a_2 $this$message) {
        $this$message.a().setMovementMethod(LinkMovementMethod.getInstance());
    }

    MovementMethodSetter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        applyLinkMovement((a_2) obj);
        return Unit.INSTANCE;
    }
}
