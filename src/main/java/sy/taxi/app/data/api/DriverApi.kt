/*
 * Declares driver endpoints for reading and saving the profile, reading visibility, posting
 * location and radius, and accepting or declining a ride. The ride id goes in the path. Location
 * and radius take free-form maps, so the callers choose the keys.
 */
package sy.taxi.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

import sy.taxi.app.data.ApiEnvelope
import sy.taxi.app.data.DriverProfileResponse
import sy.taxi.app.data.model.DriverAcceptResponse
import sy.taxi.app.data.model.DriverRadiusResponse
import sy.taxi.app.data.model.DriverVisibilityResponse

interface DriverApi {

    @GET("driver/profile")
    suspend fun profile(): Response<DriverProfileResponse>

    @POST("driver/profile")
    suspend fun saveProfile(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<DriverProfileResponse>

    @GET("driver/visibility")
    suspend fun visibility(): Response<DriverVisibilityResponse>

    @POST("driver/location")
    suspend fun location(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ApiEnvelope>

    @POST("driver/radius")
    suspend fun radius(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<DriverRadiusResponse>

    /**
     * The empty-map default means a call with only the id still posts an empty JSON object.
     * String? values let callers pass optional fields.
     */
    @POST("rides/{id}/accept")
    suspend fun accept(
        @Path("id") id: Int,
        @Body body: Map<String, String?> = emptyMap()
    ): Response<DriverAcceptResponse>

    @POST("rides/{id}/decline")
    suspend fun decline(
        @Path("id") id: Int,
        @Body body: Map<String, String?> = emptyMap()
    ): Response<ApiEnvelope>
}
