package com.meltevex.user.data.api

import com.meltevex.user.BuildConfig
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object ApiClient {
    // Keys the models lack are skipped, so a richer backend body still decodes.
    private val json = Json { ignoreUnknownKeys = true }

    // The system property "meltevex.backend_url" points the app at another server (tests and the
    // start use it); without it the build's BACKEND_URL is used.
    val api: PajakApi = Retrofit.Builder()
        .baseUrl(System.getProperty("meltevex.backend_url") ?: BuildConfig.BACKEND_URL)
        .client(OkHttpClient())
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(PajakApi::class.java)

    /** The proof image as the form part "file", with its own file name and content type. */
    fun proofPart(bytes: ByteArray, fileName: String, mime: String): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", fileName, bytes.toRequestBody(mime.toMediaType()))
}
