/*
 * Declares favorites endpoints: list, create, update by id and delete. The list call sends since
 * only when it is non-null. Create and update return the FavoritesResponse shape. Delete is a POST
 * to a /delete subpath, with an empty-map body by default.
 */
package sy.taxi.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import sy.taxi.app.data.ApiEnvelope
import sy.taxi.app.data.FavoritesResponse

interface MyMapApi {

    @GET("favorites")
    suspend fun favorites(@Query("since") since: Long? = null): Response<FavoritesResponse>

    @POST("favorites")
    suspend fun create(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<FavoritesResponse>

    @POST("favorites/{id}")
    suspend fun update(
        @Path("id") id: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<FavoritesResponse>

    @POST("favorites/{id}/delete")
    suspend fun delete(
        @Path("id") id: Int,
        @Body body: Map<String, String?> = emptyMap()
    ): Response<ApiEnvelope>
}
