/*
 * Fills the registration form's drop-downs and sends the registration. Each list comes from
 * dict/<name> into its own LiveData, so the five loads can finish in any order. register raises
 * loading before the call and lowers it when any answer comes back, success or failure.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.sj.aobo.beginnerappasversion.model.entity.ApiResult
import com.example.sj.aobo.beginnerappasversion.model.entity.Item
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send
import com.example.sj.aobo.beginnerappasversion.net.toJpegBody
import java.io.File

class RegisterViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val idTypes = MutableLiveData<ApiResult<List<Item>>>()
    val carTypes = MutableLiveData<ApiResult<List<Item>>>()
    val schools = MutableLiveData<ApiResult<List<Item>>>()
    val depts = MutableLiveData<ApiResult<List<Item>>>()
    val studyTypes = MutableLiveData<ApiResult<List<Item>>>()

    /** The new student's id, and the pay link when payment is still due. */
    val registerResult = MutableLiveData<ApiResult<Pair<String, String?>>>()

    /**
     * Holds the raw Resp only long enough to convert it; the list's Items show their name and send
     * their id.
     */
    private fun load(name: String, list: MutableLiveData<ApiResult<List<Item>>>) =
        Api.instance.dict(name).send { list.postValue(it.toResult()) }

    fun loadIdTypes() = load("idTypes", idTypes)

    fun loadCarTypes() = load("carTypes", carTypes)

    fun loadSchools() = load("schools", schools)

    fun loadDepts() = load("depts", depts)

    fun loadStudyTypes() = load("studyTypes", studyTypes)

    fun register(
        idNo: String, idType: String, name: String, sex: String, phone: String, address: String, carType: String,
        payType: Int, school: String, dept: String, password: String, studyType: String, avatar: File
    ) {
        // Set with value, not postValue, so it changes at once and register must be called on the
        // main thread.
        loading.value = true
        // Every field goes as a string query parameter; payType 2 is sent as "2".
        val fields = mapOf(
            "idNo" to idNo, "idType" to idType, "name" to name, "sex" to sex, "phone" to phone,
            "address" to address, "carType" to carType, "payType" to payType.toString(), "school" to school,
            "dept" to dept, "password" to password, "studyType" to studyType
        )
        Api.instance.register(fields, avatar.toJpegBody()).send {
            loading.postValue(false)
            // A success answer such as ["S001", null] becomes Pair("S001", null), meaning no
            // payment is due. A second element would be the pay link.
            registerResult.postValue(ApiResult(it.isSuccess, it.result?.let { r -> Pair(r[0]!!, r[1]) }, it.resMsg))
        }
    }
}
