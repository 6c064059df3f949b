/*
 * Declares Retrofit endpoints for account info, config, profile and phone updates, password
 * recovery and the registration steps. Each step is its own POST. Most bodies are Map<String,
 * String>, which needs no wildcard suppression because String is final. Only registerComplete
 * takes Any? values.
 */
package sy.taxi.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import sy.taxi.app.data.LoginResponse
import sy.taxi.app.data.model.AccountConfig
import sy.taxi.app.data.model.AccountMessageResponse
import sy.taxi.app.data.model.AccountUserResponse
import sy.taxi.app.data.model.ForgotResult
import sy.taxi.app.data.model.InfoResponse
import sy.taxi.app.data.model.RegisterGroupsResponse
import sy.taxi.app.data.model.RegisterStartResponse
import sy.taxi.app.data.model.RegisterVerifyResponse

interface AccountApi {

    /**
     * This uses the same path as Account413Api.me but parses the reply as LoginResponse.
     */
    @GET("me")
    suspend fun me(): Response<LoginResponse>

    @GET("info")
    suspend fun info(): Response<InfoResponse>

    @GET("config")
    suspend fun config(): Response<AccountConfig>

    @POST("me")
    suspend fun updateMe(@Body body: Map<String, String>): Response<AccountUserResponse>

    /**
     * Phone change is split into a start call and a separate confirm call, and both return
     * AccountUserResponse.
     */
    @POST("me/phone/start")
    suspend fun phoneStart(@Body body: Map<String, String>): Response<AccountUserResponse>

    @POST("me/phone/confirm")
    suspend fun phoneConfirm(@Body body: Map<String, String>): Response<AccountUserResponse>

    @POST("auth/forgot")
    suspend fun forgot(@Body body: Map<String, String>): Response<ForgotResult>

    // ── التسجيل ──
    @GET("auth/register/groups")
    suspend fun registerGroups(): Response<RegisterGroupsResponse>

    @POST("auth/register/start")
    suspend fun registerStart(@Body body: Map<String, String>): Response<RegisterStartResponse>

    @POST("auth/register/resend")
    suspend fun registerResend(@Body body: Map<String, String>): Response<AccountMessageResponse>

    @POST("auth/register/verify")
    suspend fun registerVerify(@Body body: Map<String, String>): Response<RegisterVerifyResponse>

    /**
     * The Any? map lets non-string values through, and the reply has the same LoginResponse shape
     * as me().
     */
    @POST("auth/register/complete")
    suspend fun registerComplete(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<LoginResponse>
}
