package u5

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp
import com.example.sj.aobo.beginnerappasversion.model.entity.StudyRecord
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send
import com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel

/**
 * The logged-in student's study records of the kind in the screen's "kind" extra (site when none).
 */
class SiteStudyViewModel(private val handle: SavedStateHandle) : BaseViewModel() {
    val siteStudyResult = MutableLiveData<Resp<List<StudyRecord>>>()

    fun loadSiteStudy() = Api.instance.study(handle.get<String>("kind") ?: "site").send(siteStudyResult::postValue)
}
