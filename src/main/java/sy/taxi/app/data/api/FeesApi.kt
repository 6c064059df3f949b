/*
 * Declares driver finance reads: live status returned as a raw Gson JsonObject, fees by preset or
 * from/to range, and a statement optionally for one settlement. Null arguments are dropped from
 * the query, so calls with no arguments hit the bare path.
 */
package sy.taxi.app.data.api

import com.google.gson.JsonObject

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

import sy.taxi.app.data.FeesResponse
import sy.taxi.app.data.model.StatementResponse

interface FeesApi {

    @GET("driver/live")
    suspend fun driverLiveRaw(
        @Query("lat") lat: Double? = null,
        @Query("lng") lng: Double? = null
    ): Response<JsonObject>

    // العمولة
    @GET("driver/fees")
    suspend fun fees(
        @Query("preset") preset: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): Response<FeesResponse>

    // كشف الحساب
    @GET("driver/statement")
    suspend fun statement(
        @Query("settlement") settlement: Int? = null
    ): Response<StatementResponse>
}
