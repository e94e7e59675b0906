package com.example.sj.aobo.beginnerappasversion.model.entity

import java.util.Date

/**
 * A server answer: resCode 0 is success, 401 asks for a new login, any other is a failure whose
 * resMsg is shown.
 */
class Resp<T>(val resCode: Int, val resMsg: String?, val result: T?) {
    val isSuccess get() = resCode == 0
    val isNeedLogin get() = resCode == 401

    fun toResult() = ApiResult(isSuccess, result, resMsg)
}

/**
 * A server answer as the Kotlin screens read it.
 */
class ApiResult<T>(val success: Boolean, val data: T?, val message: String?) {
    val isSuccess get() = success
}

class Admin(val userId: String, val name: String, val token: String?)

class User(val idNo: String, val name: String, val userType: String, val hasPhoto: Boolean, val token: String?)

/**
 * An entry of a drop-down: the name is shown, the id is sent.
 */
class Item(val id: String, val name: String) {
    override fun toString() = name
}

class StudyRecord(val subject: String, val date: String, val hours: String)

class TrainRecord(
    val username: String?, val sex: String?, val sfzmhm: String?, val createDate: Date,
    val personalPhotoPath: String?, val zsdz: String?, val lxdh: String?, val zjcx: String,
    val userType: String?, val coachPath: String?, val shyPath: String?, val legalPath: String?,
    val shoolPath: String?
)

/**
 * The train record in the form with embedded photo and full sign URLs.
 */
class TrainRecordDetail(
    val realName: String?, val sex: String?, val idNumber: String?, val applyDate: String?,
    val headPhotoBase64: String?, val linkAddress: String?, val linkPhone: String?, val driverType: String?,
    val coachSignUrl: String?, val auditorSignUrl: String?, val schoolAdminSignUrl: String?,
    val schoolSignUrl: String?
)
