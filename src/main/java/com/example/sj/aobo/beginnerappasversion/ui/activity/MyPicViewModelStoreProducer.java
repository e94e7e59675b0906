package com.example.sj.aobo.beginnerappasversion.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Gives ViewModelLazy the activity's ViewModelStore, so the view model outlives configuration
 * changes and is cleared when the activity finishes.
 */
public final class MyPicViewModelStoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final ComponentActivity $this_viewModels;

    public MyPicViewModelStoreProducer(ComponentActivity componentActivity) {
        super(0);
        this.$this_viewModels = componentActivity;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = $this_viewModels.getViewModelStore();
        return viewModelStore;
    }
}
