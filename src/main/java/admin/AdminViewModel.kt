/*
 * Serves the admin screens: login and loadInfo run their calls in the background and post each
 * answer to the LiveData a screen watches, so observers get it on the main thread.
 */
package admin

import androidx.lifecycle.MutableLiveData
import com.example.sj.aobo.beginnerappasversion.model.entity.Admin
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send
import com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel

class AdminViewModel : BaseViewModel() {
    val loginResult = MutableLiveData<Resp<Admin>>()
    val info = MutableLiveData<Resp<Admin>>()

    fun login(userId: String, password: String) = Api.instance.adminLogin(userId, password).send(loginResult::postValue)

    /**
     * The admin is stored under the key "admin", next to the user's key "user", and its token
     * replaces any stored one.
     */
    fun saveAdmin(admin: Admin) = saveLogin("admin", admin.token, admin)

    fun loadInfo() = Api.instance.adminInfo().send(info::postValue)
}
