package com.example.sj.aobo.beginnerappasversion.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import ua.Function0;

import va.Intrinsics;
import va.Lambda;

/**
 * Reads the activity's ViewModelStore when invoke runs, not at construction, so this can be
 * created in the activity constructor.
 */
public final class ViewModelStoreProvider extends Lambda implements Function0 {
    final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore store = this.activity.getViewModelStore();
        Intrinsics.e(store, "viewModelStore");
        return store;
    }
}
