/*
 * Declares Retrofit calls for the SOS flow, shared-ride lookup by token, incoming SOS alerts,
 * driver document uploads and an emergency test. Starting an SOS returns a SosResult; location
 * updates and the stop call then name that SOS by the id in the path. Several calls return a raw
 * JsonObject, so callers read those fields by name. Each call returns a Response, so HTTP error
 * statuses come back as values for the caller to check rather than as exceptions.
 */
package sy.taxi.app.data.api

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import sy.taxi.app.data.model.EmergencyTestResponse
import sy.taxi.app.data.model.IncomingSosResponse
import sy.taxi.app.data.model.SosPlainResponse
import sy.taxi.app.data.model.SosResult

interface Safety414Api {
    // ── نظام SOS / طوارئ ──
    @POST("sos")                                    // بدء طلب SOS
    suspend fun sos(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<SosResult>

    @POST("sos/{id}/location")                      // تحديث الموقع أثناء الطوارئ
    suspend fun sosLocation(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<SosPlainResponse>

    /**
     * The body defaults to an empty map, so a stop can be sent with only the id.
     */
    @POST("sos/{id}/stop")                          // إيقاف الطوارئ
    suspend fun sosStop(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any> = emptyMap()): Response<SosPlainResponse>

    // ── الأمان ──
    /** بيانات رحلة مشاركة عبر رمز الرابط. */
    @GET("share/{token}")
    suspend fun share(@Path("token") token: String): Response<JsonObject>

    /** طلب SOS مرتبط برحلة. */
    @POST("rides/{id}/sos")
    suspend fun rideSos(@Path("id") rideId: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<SosResult>

    /** طلبات SOS الواردة. */
    @GET("sos/incoming")
    suspend fun incoming(): Response<IncomingSosResponse>

    /** ملف السائق كـ JSON خام. */
    @GET("driver/profile")
    suspend fun driverProfileRaw(): Response<JsonObject>

    @Multipart
    @POST("driver/docs/{kind}")                     // رفع وثيقة حسب نوعها
    suspend fun uploadDoc(@Path("kind") kind: String, @Part photo: MultipartBody.Part): Response<JsonObject>

    @DELETE("driver/docs/{kind}")
    suspend fun deleteDoc(@Path("kind") kind: String): Response<JsonObject>

    /**
     * Car photos use a fixed path and are deleted by number n, while other documents are uploaded
     * and deleted by kind.
     */
    @Multipart
    @POST("driver/docs/car")
    suspend fun uploadCar(@Part photo: MultipartBody.Part): Response<JsonObject>

    @DELETE("driver/docs/car/{n}")
    suspend fun deleteCar(@Path("n") n: Int): Response<JsonObject>

    // ── الطوارئ ──
    @POST("me/emergency/test")                      // تشغيل اختباري للطوارئ
    suspend fun emergencyTest(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<EmergencyTestResponse>
}
