package sy.taxi.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import sy.taxi.app.data.model.TripBookingResponse
import sy.taxi.app.data.model.TripBookingsResponse
import sy.taxi.app.data.model.TripListResponse
import sy.taxi.app.data.model.TripMessageResponse
import sy.taxi.app.data.model.TripResponse

/**
 * Trip API — رحلات بين المدن: بحث وحجز للراكب، ونشر وإلغاء للسائق.
 */
interface TripApi {
    /** بحث في الرحلات العامة — المعايير الفارغة تُترك بقيمها الافتراضية. */
    @GET("trips")
    suspend fun search(
        @Query("from") from: String = "",
        @Query("to") to: String = "",
        @Query("date") date: String = "",
        @Query("type") type: String = "",
        @Query("seats") seats: Int = 1
    ): Response<TripListResponse>

    /**
     * Returns a single trip by id, while publish also returns TripResponse for the newly created
     * trip.
     */
    @GET("trips/{id}")
    suspend fun trip(@Path("id") tripId: Int): Response<TripResponse>

    /** حجز مقعد في رحلة. */
    @POST("trips/{id}/book")
    suspend fun book(@Path("id") tripId: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<TripBookingResponse>

    /**
     * This takes a booking id, not a trip id; cancelTrip below cancels the whole published trip.
     */
    @POST("bookings/{id}/cancel")
    suspend fun cancelBooking(@Path("id") bookingId: Int, @Body body: Map<String, String> = emptyMap()): Response<TripMessageResponse>

    /** رحلاتي كراكب. */
    @GET("bookings/mine")
    suspend fun myBookings(): Response<TripBookingsResponse>

    // ── جهة السائق ──

    /** نشر رحلة جديدة. */
    @POST("trips")
    suspend fun publish(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<TripResponse>

    /** إلغاء رحلة منشورة. */
    @POST("trips/{id}/cancel")
    suspend fun cancelTrip(@Path("id") tripId: Int, @Body body: Map<String, String> = emptyMap()): Response<TripMessageResponse>

    /** رحلاتي كسائق. */
    @GET("driver/trips")
    suspend fun driverTrips(): Response<TripListResponse>
}
