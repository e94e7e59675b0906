package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.os.Bundle

/**
 * The list screen of SiteStudyDetailActivity for another kind of study record (study/<kind>).
 */
abstract class StudyListActivity(private val kind: String) : SiteStudyDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("kind", kind)
        super.onCreate(savedInstanceState)
    }
}

class NetStudyDetailActivity : StudyListActivity("net")

class OrderDetailActivity : StudyListActivity("order")
