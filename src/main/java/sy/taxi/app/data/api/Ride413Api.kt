/*
 * Retrofit calls for listing vouchers, and for sharing a ride or raising an SOS on it, with the
 * ride id placed in the path.
 */
package sy.taxi.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import sy.taxi.app.data.model.RideShareResponse
import sy.taxi.app.data.model.SosResponse
import sy.taxi.app.data.model.VouchersResponse

interface Ride413Api {
    @GET("vouchers")
    suspend fun vouchers(): Response<VouchersResponse>

    /**
     * The body defaults to an empty map, so share(rideId) alone is valid; sos has no default and
     * needs a body.
     */
    @POST("rides/{id}/share")
    suspend fun share(
        @Path("id") rideId: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any> = emptyMap()
    ): Response<RideShareResponse>

    @POST("rides/{id}/sos")
    suspend fun sos(
        @Path("id") rideId: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<SosResponse>
}
