/*
 * Declares Retrofit suspend endpoints for the account: reading and updating the profile, becoming
 * a driver, deleting the account, uploading and removing the photo, ride history, referrals,
 * vouchers, feedback and config. Every call returns a Retrofit Response, so callers must check the
 * status and body themselves. HTTP errors do not arrive as exceptions. Map bodies carry
 * @JvmSuppressWildcards so that Retrofit sees Map<String, Object>. Without it Kotlin emits a
 * wildcard type, which Retrofit rejects when it builds the method.
 */
package sy.taxi.app.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import sy.taxi.app.data.model.Config413
import sy.taxi.app.data.model.Me413Response
import sy.taxi.app.data.model.Order413Response
import sy.taxi.app.data.model.Orders413Response
import sy.taxi.app.data.model.Photo413Response
import sy.taxi.app.data.model.Plain413Response
import sy.taxi.app.data.model.Referral413Response
import sy.taxi.app.data.model.Vouchers413Response

interface Account413Api {

    @GET("me")
    suspend fun me(): Response<Me413Response>

    @POST("me")
    suspend fun updateMe(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Me413Response>

    /**
     * The empty-map default lets callers invoke it with no arguments and still send an empty JSON
     * object.
     */
    @POST("me/become-driver")
    suspend fun becomeDriver(@Body body: Map<String, @JvmSuppressWildcards Any?> = emptyMap()): Response<Me413Response>

    @POST("me/delete")
    suspend fun deleteAccount(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Plain413Response>

    @Multipart @POST("me/photo")
    suspend fun uploadPhoto(@Part photo: MultipartBody.Part): Response<Photo413Response>

    @DELETE("me/photo")
    suspend fun deletePhoto(): Response<Photo413Response>

    /**
     * Retrofit omits null query values, so a call with no arguments sends only limit=20 and no
     * before parameter.
     */
    @GET("rides/mine")
    suspend fun orders(@Query("limit") limit: Int = 20, @Query("before") before: Int? = null): Response<Orders413Response>

    @GET("rides/{id}")
    suspend fun order(@Path("id") id: Int): Response<Order413Response>

    @GET("referral")
    suspend fun referral(): Response<Referral413Response>

    @POST("referral/claim")
    suspend fun claimReferral(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Plain413Response>

    @GET("vouchers")
    suspend fun vouchers(): Response<Vouchers413Response>

    @POST("vouchers/redeem")
    suspend fun redeem(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Vouchers413Response>

    /**
     * Retrofit skips a null photo or voice part, so feedback can go as text only. Duration is
     * always sent as its own part.
     */
    @Multipart @POST("feedback")
    suspend fun feedback(
        @Part("type") type: RequestBody,
        @Part("message") message: RequestBody,
        @Part("appVersion") appVersion: RequestBody,
        @Part("platform") platform: RequestBody,
        @Part("device") device: RequestBody,
        @Part photo: MultipartBody.Part?,
        @Part voice: MultipartBody.Part?,
        @Part("duration") duration: RequestBody
    ): Response<Plain413Response>

    @GET("config")
    suspend fun config(): Response<Config413>
}
