/*
 * Declares the app's backend endpoints as suspend functions, so each call must run from a
 * coroutine and returns its decoded response object. authGoogle or devLogin signs in and returns
 * an AuthResponse. Every other call takes the Authorization header value as an explicit argument,
 * so the caller supplies it on every request. Tax requests are created, listed, fetched and
 * cancelled, and a payment's proof upload, confirm link and delivery are addressed by the id path
 * segment.
 */
package com.meltevex.user.data.api

import com.meltevex.user.data.model.ApiResponse
import com.meltevex.user.data.model.AuthResponse
import com.meltevex.user.data.model.BankAccountListResponse
import com.meltevex.user.data.model.ConfirmLinkResponse
import com.meltevex.user.data.model.CreateTaxRequest
import com.meltevex.user.data.model.PaymentResponse
import com.meltevex.user.data.model.TaxRequestListResponse
import com.meltevex.user.data.model.TaxRequestResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface PajakApi {
    @POST("api/auth/google")
    suspend fun authGoogle(@Body body: GoogleAuthRequest): AuthResponse

    /**
     * Uses the same body shape as Google sign-in, plus a key sent in the x-dev-key header.
     */
    @POST("api/auth/dev-login")
    suspend fun devLogin(
        @Header("x-dev-key") key: String,
        @Body body: GoogleAuthRequest,
    ): AuthResponse

    /**
     * The auth string is sent exactly as given, so the caller must include any scheme prefix.
     */
    @GET("api/me")
    suspend fun getMe(@Header("Authorization") auth: String): ApiResponse

    @PATCH("api/me")
    suspend fun patchMe(
        @Header("Authorization") auth: String,
        @Body body: PatchMeRequest,
    ): ApiResponse

    @GET("api/bank-accounts")
    suspend fun getBankAccounts(@Header("Authorization") auth: String): BankAccountListResponse

    @POST("api/tax-request")
    suspend fun createTaxRequest(
        @Header("Authorization") auth: String,
        @Body body: CreateTaxRequest,
    ): TaxRequestResponse

    /**
     * Retrofit omits a null query value, so the default sends no status parameter at all.
     */
    @GET("api/tax-request")
    suspend fun listTaxRequests(
        @Header("Authorization") auth: String,
        @Query("status") status: String? = null,
    ): TaxRequestListResponse

    @GET("api/tax-request/{id}")
    suspend fun getTaxRequest(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
    ): TaxRequestResponse

    /**
     * The caller builds the part, including its form field name and content type.
     */
    @Multipart
    @POST("api/payment/{id}/upload")
    suspend fun uploadProof(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
        @Part part: MultipartBody.Part,
    ): PaymentResponse

    @GET("api/payment/{id}/confirm-link")
    suspend fun getConfirmLink(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
    ): ConfirmLinkResponse

    @POST("api/payment/{id}/deliver")
    suspend fun confirmDelivered(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
    ): PaymentResponse

    @POST("api/tax-request/{id}/cancel")
    suspend fun cancelTaxRequest(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
    ): TaxRequestResponse
}
