package com.example.sj.aobo.beginnerappasversion.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.sj.aobo.beginnerappasversion.net.Api
import util.KeyValueStore

/**
 * Base of the view models of logged-in screens: a call answered 401 is reported through
 * notifyNeedLogin, and the base activity then asks for a new login.
 */
open class BaseViewModel : ViewModel() {
    private val needLogin = MutableLiveData<String>()
    val needLoginMessage: LiveData<String> get() = needLogin

    fun notifyNeedLogin() {
        needLogin.value = "登录已失效，请重新登录"
    }

    fun clearLoginState() = KeyValueStore.getInstance().remove("token")

    /**
     * Stores a login answer: its token, sent with every later call, and the account under key.
     */
    protected fun saveLogin(key: String, token: String?, account: Any) {
        KeyValueStore.getInstance().put("token", token)
        KeyValueStore.getInstance().put(key, Api.gson.toJson(account))
    }
}
