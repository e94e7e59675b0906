/*
 * Uses a plain TextView in code rather than a layout. It asks once for the admin's info and
 * handles the answer in three ways: name on success, the base's login prompt on 401, a toast for
 * anything else, including network failure.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import admin.AdminViewModel
import com.example.sj.aobo.beginnerappasversion.ui.common.BaseAdminActivity
import com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel
import util.AppUtil

/**
 * The admin's screen after login: shows the logged-in admin's name.
 */
class AdminActivity : BaseAdminActivity() {
    private val vm: AdminViewModel by viewModels()

    /**
     * Hands the same vm this screen observes to the base activity, so a notifyNeedLogin on it
     * reaches the base.
     */
    override fun createViewModel(): BaseViewModel = vm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = TextView(this).apply { textSize = 20f; setPadding(48, 48, 48, 48) }
        setContentView(name)
        vm.info.observe(this) {
            when {
                it.isSuccess -> name.text = it.result?.name
                it.isNeedLogin -> vm.notifyNeedLogin()
                else -> AppUtil.showToast(it.resMsg)
            }
        }
        // Called after observe is set up. The answer is posted later from the callback, so it is
        // not missed.
        vm.loadInfo()
    }
}
