/*
 * Shows site study records in a vertical RecyclerView. The adapter is built lazily with an empty
 * list. The SiteStudyViewModel comes through ViewModelLazy from the activity's store, default
 * factory and default extras. After onCreate wires the list, loadData observes the view model's
 * result LiveData and asks it to load. handleResult then fills the adapter, shows the no-record
 * hint, raises a login request or toasts the error. createViewModel hands the same view model to
 * BaseActivity, which watches it for login prompts.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sj.aobo.beginnerappasversion.R;
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp;
import com.example.sj.aobo.beginnerappasversion.ui.common.BaseActivity;

import androidx.lifecycle.ViewModelLazy;

import util.AppUtil;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

import p5.SiteStudyAdapter;

import u5.SiteStudyViewModel;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public class SiteStudyDetailActivity extends BaseActivity {
    private RecyclerView netStudyList;
    private TextView noRecordView;
    /**
     * Because both fields are Lazy, nothing is built in the constructor. The first getValue builds
     * each one, and later calls return that same instance.
     */
    private final Lazy studyAdapter;
    private final Lazy detailViewModel;

    public SiteStudyDetailActivity() {
        this.studyAdapter = LazyKt.lazy(new Function0() {
            @Override
            public final SiteStudyAdapter invoke() {
                return new SiteStudyAdapter(CollectionsKt.emptyList(), R.layout.item_site_study, SiteStudyDetailActivity.this);
            }
        });

        final DefaultFactoryProvider factoryProvider = new DefaultFactoryProvider(this);
        // CreationExtrasProvider gets a null producer, so the activity's default extras are always
        // used.
        this.detailViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SiteStudyViewModel.class), new ViewModelStoreProvider(this), factoryProvider, new CreationExtrasProvider(null, this));
    }

    private final void loadData() {
        final SiteStudyDetailActivity activity = this;
        // The observer is tied to this activity's lifecycle, so results arrive only while it is
        // started, and the observer is removed on destroy.
        this.getDetailViewModel().getSiteStudyResult().observe(this, (resp) -> handleResult(activity, resp));
        this.getDetailViewModel().loadSiteStudy();
    }

    /**
     * A null response is ignored. A success with a non-empty list replaces the adapter data, any
     * other success shows the no-record hint. A
     * login-required failure goes to the view model, and any other failure shows the response
     * message as a toast.
     */
    private static final void handleResult(SiteStudyDetailActivity activity, Resp resp) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (resp != null) {
            if (resp.isSuccess()) {
                // For example, a success whose result is null or an empty list shows the hint and
                // leaves the adapter's current data unchanged.
                List result = (List) resp.getResult();
                if (result != null && !result.isEmpty()) {
                    activity.getStudyAdapter().setList(result);
                } else {
                    // No records in the response: show the empty hint
                    TextView textView = activity.noRecordView;
                    Intrinsics.checkNotNull(textView);
                    textView.setVisibility(View.VISIBLE);
                }
            } else if (resp.isNeedLogin()) {
                activity.getDetailViewModel().notifyNeedLogin();
            } else {
                AppUtil.showToast(resp.getResMsg());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_site_study_detail);
        this.netStudyList = this.findViewById(R.id.rvNetStudy);
        this.noRecordView = this.findViewById(R.id.tvOrderNoRecord);

        RecyclerView recyclerView = this.netStudyList;
        Intrinsics.checkNotNull(recyclerView);
        // Vertical and not reversed, so items run top to bottom in adapter order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        RecyclerView recyclerView2 = this.netStudyList;
        Intrinsics.checkNotNull(recyclerView2);
        recyclerView2.setAdapter(this.getStudyAdapter());

        this.loadData();
    }

    private final SiteStudyAdapter getStudyAdapter() {
        return (SiteStudyAdapter) studyAdapter.getValue();
    }

    private final SiteStudyViewModel getDetailViewModel() {
        return (SiteStudyViewModel) detailViewModel.getValue();
    }

    @Override
    public com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel createViewModel() {
        return getDetailViewModel();
    }
}
