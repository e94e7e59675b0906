/*
 * Uploads a JPEG file as the raw request body of user/photo, with the token the client adds, and
 * posts the answer to uploadResult.
 */
package com.example.sj.aobo.beginnerappasversion.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp
import com.example.sj.aobo.beginnerappasversion.net.Api
import com.example.sj.aobo.beginnerappasversion.net.send
import com.example.sj.aobo.beginnerappasversion.net.toJpegBody
import java.io.File

class MyPicViewModel : BaseViewModel() {
    val uploadResult = MutableLiveData<Resp<Any>>()

    fun uploadPhoto(file: File) = Api.instance.uploadPhoto(file.toJpegBody()).send(uploadResult::postValue)
}
