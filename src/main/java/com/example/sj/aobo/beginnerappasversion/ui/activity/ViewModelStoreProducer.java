/*
 * Supplies the store producer to LoginAdminActivity's ViewModelLazy.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public ViewModelStoreProducer(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        // Hands back the activity's own ViewModelStore, so repeated lookups of the same class in
        // this activity reuse one view model.
        return activity.getViewModelStore();
    }
}
