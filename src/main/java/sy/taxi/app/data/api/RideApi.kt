package sy.taxi.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import sy.taxi.app.data.ApiEnvelope
import sy.taxi.app.data.FavoritesResponse
import sy.taxi.app.data.NearbyResponse
import sy.taxi.app.data.PayResponse
import sy.taxi.app.data.model.RiderConfigResponse
import sy.taxi.app.data.model.RiderMeResponse
import sy.taxi.app.data.model.UnratedResponse

/**
 * Rider-side ride endpoints; every call returns Response so callers check the HTTP status before
 * reading the body.
 */
interface RideApi {

    /** السائقون القريبون من موقع الراكب ضمن نصف القطر المطلوب ولنوع الخدمة المطلوبة. */
    @GET("drivers/nearby")
    suspend fun nearby(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radiusKm: Double,
        /** 1 لطلب سائقات نساء فقط. */
        @Query("female_only") femaleOnly: Int,
        /** نوع الخدمة المطلوبة. */
        @Query("service") service: String
    ): Response<NearbyResponse>

    /** إعدادات يرسلها السيرفر للراكب. */
    @GET("config")
    suspend fun config(): Response<RiderConfigResponse>

    /** رحلة الراكب الحالية. */
    @GET("me")
    suspend fun me(): Response<RiderMeResponse>

    /** رحلات مكتملة غير مقيّمة. */
    @GET("rides/unrated")
    suspend fun unrated(): Response<UnratedResponse>

    /**
     * JvmSuppressWildcards keeps the map type as plain Any for Java reflection, which Retrofit's
     * converter needs to serialize mixed values.
     */
    @POST("rides/{id}/rate")
    suspend fun rate(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiEnvelope>

    /** إلغاء رحلة. */
    @POST("rides/{id}/cancel")
    suspend fun cancel(@Path("id") id: Int, @Body body: Map<String, String>): Response<PayResponse>

    /**
     * The id is a path segment; the body decides what changes, and the reply carries the favorites
     * list.
     */
    @POST("favorites/{id}")
    suspend fun updateFavorite(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<FavoritesResponse>
}
