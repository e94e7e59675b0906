/*
 * A menu screen with three entries, each of which opens a detail activity: net study, order detail
 * or site study. The activity registers itself as the click listener of all three views, and
 * onClick picks the target by view id. Clicks from any other id do nothing.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.sj.aobo.beginnerappasversion.R;

import kotlin.jvm.internal.Intrinsics;

public final class StudyDetailActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    private final void openActivity(Class<?> target) {
        // Uses an explicit Intent with no extras, so each target is started without any arguments
        // from this screen.
        Intent intent = new Intent();
        intent.setClass(this, target);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        switch (v.getId()) {
            case R.id.tvNet:
                openActivity(NetStudyDetailActivity.class);
                break;
            case R.id.tvOrderDetail:
                openActivity(OrderDetailActivity.class);
                break;
            case R.id.tvSite:
                openActivity(SiteStudyDetailActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_study_detail);
        View tvNet = this.findViewById(R.id.tvNet);
        View tvOrderDetail = this.findViewById(R.id.tvOrderDetail);
        View tvSite = this.findViewById(R.id.tvSite);
        tvNet.setOnClickListener(this);
        tvOrderDetail.setOnClickListener(this);
        tvSite.setOnClickListener(this);
    }
}
