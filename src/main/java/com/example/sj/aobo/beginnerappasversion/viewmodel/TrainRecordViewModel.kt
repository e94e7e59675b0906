/*
 * Backs the train record screen. It loads the record and a signature URL, takes signature-save
 * answers, and submits the captured table as a PNG. The uploader is the app-wide Koin single.
 * Creating this model points the uploader's saved at this model's own LiveData. setSignatureUrl
 * has to run before submit, or submit sends no URL.
 */
package com.example.sj.aobo.beginnerappasversion.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.sj.aobo.beginnerappasversion.model.entity.ApiResult
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp
import com.example.sj.aobo.beginnerappasversion.model.entity.TrainRecord
import com.example.sj.aobo.beginnerappasversion.model.entity.TrainRecordDetail
import com.example.sj.aobo.beginnerappasversion.model.entity.User
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send
import com.example.sj.aobo.beginnerappasversion.net.toPngBody
import n5.SignatureUploader
import org.koin.java.KoinJavaComponent
import util.KeyValueStore

class TrainRecordViewModel : BaseViewModel() {
    /**
     * The one instance from App's Koin module, so the signature taken on one screen is the one
     * read here.
     */
    private val uploader = KoinJavaComponent.get<SignatureUploader>(SignatureUploader::class.java)
    private var savedSignatureUrl: String? = null

    /** The logged-in student. */
    val user: User? = Api.gson.fromJson(KeyValueStore.getInstance().get("user"), User::class.java)

    /** The signature last handed to the uploader. */
    val signatureBitmap: Bitmap get() = uploader.bitmap!!
    val trainRecord = MutableLiveData<Resp<TrainRecord>>()
    val trainRecord2 = MutableLiveData<ApiResult<TrainRecordDetail>>()
    val submitResult = MutableLiveData<Resp<Any>>()
    val signatureUrl = MutableLiveData<ApiResult<String>>()
    val signatureSaved: LiveData<ApiResult<Any>> = MutableLiveData<ApiResult<Any>>().also { uploader.saved = it }
    val finish = MutableLiveData<ApiResult<Any>>()

    fun setSignatureUrl(url: String) {
        savedSignatureUrl = url
    }

    fun loadTrainRecord() = Api.instance.trainRecord().send(trainRecord::postValue)

    /**
     * Converted to ApiResult for the Kotlin screens; a failed call gives success false with the
     * message.
     */
    fun loadSignatureUrl() = Api.instance.signatureUrl().send { signatureUrl.postValue(it.toResult()) }

    /** Sends the captured table with the saved signature's URL. */
    fun submit(bitmap: Bitmap) =
        Api.instance.submitTrainRecord(savedSignatureUrl, bitmap.toPngBody()).send(submitResult::postValue)
}
