/*
 * Declares one Retrofit call that posts a single multipart part, built by the caller, to
 * driver/photo and returns the wrapped response.
 */
package sy.taxi.app.data.api

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import sy.taxi.app.data.model.DriverPhotoResponse

interface ProfileApi {
    /** رفع صورة الملف الشخصي للسائق (multipart). */
    @Multipart
    @POST("driver/photo")
    suspend fun uploadPhoto(@Part photo: MultipartBody.Part): Response<DriverPhotoResponse>
}
