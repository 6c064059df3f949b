/*
 * Groups endpoints for saving the map layer on the account and for voice clips on rides, favorites
 * and ride chat. Uploads are multipart: the clip is an unnamed MultipartBody.Part, so it must
 * carry its own form name and filename, and duration is a separate text part. Each clip endpoint
 * is keyed by the ride or favorite id in the path. Deletes use DELETE on the same path as the
 * matching upload.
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

import sy.taxi.app.data.ApiEnvelope
import sy.taxi.app.data.ChatSendResponse
import sy.taxi.app.data.ConfigResponse
import sy.taxi.app.data.LoginResponse
import sy.taxi.app.data.model.VoiceUploadResponse

/**
 * إعدادات الخريطة (حفظ الطبقة + جلبها) والرسائل الصوتية للرحلات والمفضّلة.
 */
interface MapVoiceApi {

    /** يجلب الإعدادات (فيها mapStyle). */
    @GET("me")
    suspend fun me(): Response<LoginResponse>

    /** حفظ الطبقة المختارة على الحساب. */
    @POST("me")
    suspend fun saveMapStyle(@Body body: Map<String, String>): Response<ApiEnvelope>

    /**
     * This reply is parsed as ConfigResponse, while the other interfaces map the same config path
     * to their own types.
     */
    @GET("config")
    suspend fun config(): Response<ConfigResponse>

    @Multipart
    @POST("rides/{id}/voice")
    suspend fun uploadRideVoice(
        @Path("id") rideId: Int,
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<VoiceUploadResponse>

    @Multipart
    @POST("favorites/{id}/voice")
    suspend fun uploadFavoriteVoice(
        @Path("id") favoriteId: Int,
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<VoiceUploadResponse>

    @DELETE("rides/{id}/voice")
    suspend fun deleteRideVoice(@Path("id") rideId: Int): Response<ApiEnvelope>

    @DELETE("favorites/{id}/voice")
    suspend fun deleteFavoriteVoice(@Path("id") favoriteId: Int): Response<ApiEnvelope>

    /** رسالة صوتية في محادثة رحلة. */
    @Multipart
    @POST("rides/{id}/chat")
    suspend fun sendChatVoice(
        @Path("id") rideId: Int,
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<ChatSendResponse>
}
