/*
 * Declares the server's endpoints and builds the one Retrofit client they all run on. Every call
 * reads the login token when it is made. A view model queues a call with send, which always ends
 * in exactly one Resp for the callback, whether the answer arrived or not. File.toJpegBody and
 * Bitmap.toPngBody turn photos and signatures into request bodies.
 */
package com.example.sj.aobo.beginnerappasversion.net

import android.graphics.Bitmap
import com.example.sj.aobo.beginnerappasversion.App
import com.example.sj.aobo.beginnerappasversion.R
import com.example.sj.aobo.beginnerappasversion.model.entity.Admin
import com.example.sj.aobo.beginnerappasversion.model.entity.Item
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp
import com.example.sj.aobo.beginnerappasversion.model.entity.StudyRecord
import com.example.sj.aobo.beginnerappasversion.model.entity.TrainRecord
import com.example.sj.aobo.beginnerappasversion.model.entity.User
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import util.KeyValueStore
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The server's calls. Images go as the raw request body.
 */
interface Api {
    /**
     * Form-encoded: userId and password go as fields of the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("admin/login")
    fun adminLogin(@Field("userId") userId: String, @Field("password") password: String): Call<Resp<Admin>>

    @GET("admin/info")
    fun adminInfo(): Call<Resp<Admin>>

    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("idNo") idNo: String, @Field("password") password: String): Call<Resp<User>>

    @POST("user/photo")
    fun uploadPhoto(@Body photo: RequestBody): Call<Resp<Any>>

    @GET("study/{kind}")
    fun study(@Path("kind") kind: String): Call<Resp<List<StudyRecord>>>

    @FormUrlEncoded
    @POST("code/send")
    fun sendCode(@Field("idNo") idNo: String): Call<Resp<Any>>

    @FormUrlEncoded
    @POST("password/reset")
    fun resetPassword(
        @Field("idNo") idNo: String, @Field("password") password: String, @Field("code") code: String
    ): Call<Resp<Any>>

    @GET("dict/{name}")
    fun dict(@Path("name") name: String): Call<Resp<List<Item>>>

    /**
     * The text fields go as URL query parameters because the body holds the JPEG. The answer's
     * list has the new id first and the pay link second.
     */
    @POST("user/register")
    fun register(@QueryMap fields: Map<String, String>, @Body avatar: RequestBody): Call<Resp<List<String?>>>

    @GET("trainRecord")
    fun trainRecord(): Call<Resp<TrainRecord>>

    @POST("signature")
    fun uploadSignature(@Body png: RequestBody): Call<Resp<Any>>

    @GET("signature/url")
    fun signatureUrl(): Call<Resp<String>>

    /**
     * Retrofit leaves out a null query parameter, so a null signatureUrl sends no such parameter.
     */
    @POST("trainRecord/submit")
    fun submitTrainRecord(@Query("signatureUrl") signatureUrl: String?, @Body png: RequestBody): Call<Resp<Any>>

    companion object {
        // The same Gson parses answers, such as TrainRecord.createDate in this format, and writes
        // the accounts that saveLogin stores.
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

        /**
         * The one client: calls go to server_url, each with the stored login token.
         */
        val instance: Api by lazy {
            // The token is read on each request, not when the client is built, so a login saved
            // later applies at once. With no stored token the request goes out unchanged.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = KeyValueStore.getInstance().get("token")
                val request = chain.request()
                chain.proceed(if (token == null) request else request.newBuilder().header("token", token).build())
            }.build()
            // Retrofit requires this base URL to end in "/", so relative paths like "admin/login"
            // append to it.
            Retrofit.Builder().baseUrl(App.context.getString(R.string.server_url)).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(Api::class.java)
        }
    }
}

/**
 * Runs the call in the background. done gets the answer, or a failed one carrying the reason when
 * the server can't be reached.
 */
fun <T> Call<Resp<T>>.send(done: (Resp<T>) -> Unit) = enqueue(object : Callback<Resp<T>> {
    // A non-2xx or empty answer has no parsed body. Its HTTP status becomes resCode, so an HTTP
    // 401 gives resCode 401 and isNeedLogin is true.
    override fun onResponse(call: Call<Resp<T>>, response: Response<Resp<T>>) =
        done(response.body() ?: Resp(response.code(), response.message(), null))

    // resCode -1 matches neither success (0) nor need-login (401), so screens treat it as a plain
    // failure and show the message.
    override fun onFailure(call: Call<Resp<T>>, t: Throwable) = done(Resp(-1, "网络连接失败：${t.message}", null))
})

fun File.toJpegBody(): RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), this)

/**
 * PNG is lossless, and Android ignores the quality value 100 for it. The whole image is held in
 * memory as bytes.
 */
fun Bitmap.toPngBody(): RequestBody = ByteArrayOutputStream().let {
    compress(Bitmap.CompressFormat.PNG, 100, it)
    RequestBody.create(MediaType.parse("image/png"), it.toByteArray())
}
