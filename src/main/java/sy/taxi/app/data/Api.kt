/*
 * Declares the server's HTTP endpoints as a Retrofit interface of suspend functions. Each returns
 * a Retrofit Response instead of a bare body, so a non-2xx status comes back as a value that
 * callers check with isSuccessful() and errorBody(), not as a thrown exception. Paths have no
 * leading slash, so they resolve relative to the base URL the Retrofit instance was built with,
 * including any path prefix it has. Request bodies are plain maps that the Gson converter
 * serialises to JSON objects. Query and path arguments are encoded into the URL.
 */
package sy.taxi.app.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {
    @GET("cities")  suspend fun cities(): Response<CitiesResponse>

    // السوّاقون القريبون من نقطة ضمن نصف قطر بالكيلومتر
    @GET("drivers/nearby")
    suspend fun nearbyDrivers(
        @Query("lat") lat: Double, @Query("lng") lng: Double,
        @Query("radius") radiusKm: Double = 7.0,
    ): Response<NearbyResponse>

    @GET("config")        suspend fun config(): Response<ConfigResponse>      // إعدادات التطبيق العامة
    /**
     * When a caller omits after and limit, the defaults 0 and 30 are sent as ordinary query
     * parameters, so the server always receives both.
     */
    @GET("notices")       suspend fun notices(
        @Query("after") after: Int = 0,
        @Query("limit") limit: Int = 30,
    ): Response<NoticesResponse>   // صندوق الوارد = آخر الإشعارات
    @POST("notices/read") suspend fun markNoticesRead(@Body body: Map<String, Int>): Response<ApiEnvelope>   // تحديد الإشعارات كمقروءة
    @POST("devices")      suspend fun registerDevice(@Body body: Map<String, String>): Response<ApiEnvelope>   // تسجيل الجهاز
    @POST("log")          suspend fun reportLog(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ApiEnvelope>   // تقرير سجلّ/تعطّل

    @POST("auth/forgot")  suspend fun forgotPassword(@Body body: Map<String, String>): Response<ForgotResponse>
    @POST("auth/register") suspend fun register(@Body body: Map<String, String>): Response<LoginResponse>
    @POST("auth/login")   suspend fun login(@Body body: Map<String, String>): Response<LoginResponse>
    @GET("me")            suspend fun me(): Response<LoginResponse>
    /**
     * The token is taken as an explicit header argument from the caller, not only from whatever
     * token the shared client attaches. This lets a caller send a specific token.
     */
    @POST("auth/logout")  suspend fun logout(@Header("X-Auth-Token") token: String): Response<Map<String, Any>>
    @GET("ping")          suspend fun ping(): Response<ApiEnvelope>

    @GET("geo/search")    suspend fun searchPlaces(
        @Query("q") query: String,
        @Query("limit") limit: Int = 6,
        @Query("near_lat") nearLat: Double? = null,
        @Query("near_lng") nearLng: Double? = null,
    ): Response<GeoSearchResponse>

    @GET("geo/resolve")   suspend fun resolve(@Query("text") text: String): Response<GeoResponse>    // نص → إحداثيات
    @GET("geo/reverse")   suspend fun reverse(@Query("lat") lat: Double, @Query("lng") lng: Double): Response<GeoResponse>   // الإحداثيات→عنوان
    /**
     * service defaults to "taxi". A call that omits it still sends service=taxi, so the server
     * always gets an explicit service value.
     */
    @GET("geo/route")     suspend fun route(
        @Query("from_lat") fromLat: Double, @Query("from_lng") fromLng: Double,
        @Query("to_lat") toLat: Double, @Query("to_lng") toLng: Double,
        @Query("service") service: String = "taxi",
    ): Response<RouteResponse>   // مسار الطريق بين نقطتين
    /**
     * seats_needed defaults to 1. Passing seats = 3 sends seats_needed=3 along with the four
     * coordinates and the service.
     */
    @GET("rides/estimate") suspend fun estimate(
        @Query("pickup_lat") pickupLat: Double,
        @Query("pickup_lng") pickupLng: Double,
        @Query("dest_lat") destLat: Double,
        @Query("dest_lng") destLng: Double,
        @Query("service") service: String = "taxi",
        @Query("seats_needed") seats: Int = 1,
    ): Response<FareEstimate>

    @POST("rides")        suspend fun createRide(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RideResponse>
    @GET("rides/{id}")    suspend fun ride(@Path("id") id: Int): Response<RideResponse>
    @GET("rides/mine")    suspend fun myRides(): Response<RidesResponse>
    @GET("rides/active")  suspend fun activeRide(): Response<LiveResponse>             // الرحلة الحيّة
    /**
     * With sinceEvent at 0 the request asks for events after number 0. A poller can then pass the
     * highest event number it has seen, so later calls fetch only newer events.
     */
    @GET("rides/{id}/live") suspend fun live(
        @Path("id") id: Int,
        @Query("since_event") sinceEvent: Int = 0,   // يرجع الأحداث بعد هذا الرقم
    ): Response<LiveResponse>          // حالة الرحلة الحيّة
    /**
     * after works the same way as in notices. It defaults to 0, and a caller can pass the last
     * message id it already holds.
     */
    @GET("rides/{id}/chat") suspend fun chat(
        @Path("id") id: Int,
        @Query("after") after: Int = 0,
    ): Response<ChatResponse>
    @GET("wallet")          suspend fun wallet(): Response<WalletResponse>     // الرصيد + السجل
    @GET("favorites")       suspend fun favorites(): Response<FavoritesResponse> // الأماكن المحفوظة
    @POST("favorites")      suspend fun addFavorite(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<FavoritesResponse>  // حفظ/تحديث
    /**
     * The empty-map default makes this POST send the JSON body {} rather than no body at all. The
     * same pattern is used by useFavorite, acceptRide, withdrawOffer, markArrived, markOngoing and
     * payFromWallet.
     */
    @POST("favorites/{id}/delete") suspend fun deleteFavorite(
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<ApiEnvelope>  // حذف
    @POST("favorites/{id}/use") suspend fun useFavorite(
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<FavoritesResponse>  // تسجيل استخدام المكان

    @GET("driver/stats")  suspend fun driverStats(): Response<DriverStatsResponse>
    /**
     * Both coordinates are nullable and omitted when null. Calling driverLive() with no arguments
     * requests driver/live with no query string.
     */
    @GET("driver/live")   suspend fun driverLive(
        @Query("lat") lat: Double? = null,
        @Query("lng") lng: Double? = null,
    ): Response<DriverLiveResponse>

    @GET("driver/requests") suspend fun driverRequests(): Response<RequestsResponse>    // الطلبات المتاحة للسائق
    @GET("driver/fees")     suspend fun driverFees(): Response<FeesResponse>            // رسوم السائق
    @POST("driver/fees")    suspend fun reportFeePayment(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<FeeReportResponse> // بلاغ دفع رسم
    @POST("driver/profile") suspend fun saveDriverProfile(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<DriverProfileResponse>  // حفظ بيانات السائق
    @POST("driver/location") suspend fun updateLocation(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ApiEnvelope>  // إرسال الموقع الحي
    @POST("driver/availability") suspend fun setAvailability(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RideResponse> // وضع الأونلاين/الأوفلاين
    @POST("rides/{id}/auto") suspend fun setAutoAccept(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ApiEnvelope>  // قبول تلقائي
    @POST("rides/{id}/accept") suspend fun acceptRide(
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<RideResponse>
    @POST("rides/{id}/offers") suspend fun makeOffer(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OfferResponse>  // تقديم عرض
    @POST("rides/{id}/offers/withdraw") suspend fun withdrawOffer(
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<ApiEnvelope> // سحب عرض
    /**
     * Two path placeholders are filled in order from id and offerId. For example, id 12 and
     * offerId 5 produce rides/12/offers/5.
     */
    @POST("rides/{id}/offers/{offerId}") suspend fun answerOffer(                 // الرد على عرض
        @Path("id") id: Int, @Path("offerId") offerId: Int, @Body body: Map<String, String>,
    ): Response<RideResponse>
    @POST("rides/{id}/choose") suspend fun chooseDriver(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OfferResponse>   // الراكب يختار سائقاً
    @POST("rides/{id}/price") suspend fun setPrice(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RideResponse>  // الراكب يغيّر السعر المعروض
    @POST("rides/{id}/arrived") suspend fun markArrived(
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<RideResponse>  // وصلت
    @POST("rides/{id}/ongoing") suspend fun markOngoing(
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<RideResponse>  // بدأت الرحلة
    /**
     * This body's values are Any?, unlike the String-only bodies of the other ride-state POSTs.
     * Non-string values such as numbers therefore serialise as JSON numbers, not strings.
     */
    @POST("rides/{id}/completed") suspend fun markCompleted(
        @Path("id") id: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any?> = emptyMap(),
    ): Response<RideResponse>  // خلصت الرحلة
    @POST("rides/{id}/cancel")  suspend fun cancelRide(@Path("id") id: Int, @Body body: Map<String, String>): Response<PayResponse>
    @POST("rides/{id}/rate")    suspend fun rateRide(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ApiEnvelope>     // التقييم
    @POST("rides/{id}/gender")  suspend fun genderDecision(@Path("id") id: Int, @Body body: Map<String, String>): Response<RideResponse>  // قبول سائق بخلاف الجنس المفضّل
    @POST("rides/{id}/chat")    suspend fun sendChat(@Path("id") id: Int, @Body body: Map<String, String>): Response<ChatSendResponse>

    /**
     * code is inserted as a path segment and URL-encoded by Retrofit. A code containing a slash or
     * space is escaped instead of adding extra path segments.
     */
    @GET("pay/{code}")          suspend fun paymentInfo(@Path("code") code: String): Response<PayResponse>
    @POST("pay/{code}/wallet")  suspend fun payFromWallet(
        @Path("code") code: String,
        @Body body: Map<String, String> = emptyMap(),
    ): Response<PayResponse>
    /**
     * This POST's body has no default, so each call to payShamCash must supply one explicitly.
     */
    @POST("pay/{code}/shamcash") suspend fun payShamCash(@Path("code") code: String, @Body body: Map<String, String>): Response<PayResponse>
}
