/*
 * Logs a student in, keeping the answer in loginResult for the login screen. saveUser stores the
 * account under "user" and makes its token the one later calls carry.
 */
package com.example.sj.aobo.beginnerappasversion.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp
import com.example.sj.aobo.beginnerappasversion.model.entity.User
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send

class LoginViewModel : BaseViewModel() {
    val loginResult = MutableLiveData<Resp<User>>()

    fun login(idNo: String, password: String) = Api.instance.login(idNo, password).send(loginResult::postValue)

    fun saveUser(user: User) = saveLogin("user", user.token, user)
}
