/*
 * Runs the two steps of a password reset: sending a code for an ID number, then resetting with
 * that code. Each answer is converted to an ApiResult and exposed read-only, so only this model
 * posts to them.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.sj.aobo.beginnerappasversion.model.entity.ApiResult
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send

class PasswordViewModel : ViewModel() {
    private val code = MutableLiveData<ApiResult<Any>>()
    private val reset = MutableLiveData<ApiResult<Any>>()

    fun codeResponse(): LiveData<ApiResult<Any>> = code

    fun resetResponse(): LiveData<ApiResult<Any>> = reset

    fun sendCode(id: String) = Api.instance.sendCode(id).send { code.postValue(it.toResult()) }

    fun resetPassword(id: String, password: String, code: String) =
        Api.instance.resetPassword(id, password, code).send { reset.postValue(it.toResult()) }
}
