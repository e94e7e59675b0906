package n5

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.example.sj.aobo.beginnerappasversion.model.entity.ApiResult
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send
import com.example.sj.aobo.beginnerappasversion.net.toPngBody

/**
 * Keeps the student's latest signature and saves it on the server; the answer goes to saved, which
 * the open train record screen hands in so that no earlier screen's answer reaches it.
 */
class SignatureUploader {
    var bitmap: Bitmap? = null
        private set
    var saved = MutableLiveData<ApiResult<Any>>()

    fun upload(bitmap: Bitmap) {
        this.bitmap = bitmap
        Api.instance.uploadSignature(bitmap.toPngBody()).send { saved.postValue(it.toResult()) }
    }
}
