package sy.taxi.app.data

import sy.taxi.app.data.model.BlockedRequest
import sy.taxi.app.data.model.DriverReadiness
import sy.taxi.app.data.model.DriverSettlementSummary

data class DriverLiveResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val driver: DriverInfo? = null,
    val active: LiveResponse? = null,
    val requests: List<Ride> = emptyList(),
    // يبقى خاماً ويُفسَّر عند الطلب عبر getFees() و getSummary().
    val settlement: com.google.gson.JsonElement? = null,
    val readiness: DriverReadiness? = null,
    val blocked: List<BlockedRequest> = emptyList(),
    val serverTime: Long = 0L
) {
    // قراءة متسامحة: أي قيمة ليست كائناً أو صيغة مشوّهة ⇒ null.
    fun getFees(): Fees? = try {
        // Only a JSON object is parsed; a primitive, array or null settlement yields null without
        // calling Gson, so callers must handle a missing Fees.
        settlement?.takeIf { it.isJsonObject }?.let { com.google.gson.Gson().fromJson(it, Fees::class.java) }
    } catch (e: Exception) {
        // Any parse failure, such as a field of the wrong type, is swallowed here and reported as
        // null rather than thrown.
        null
    }

    // مشتق من الحقل نفسه بالقراءة المتسامحة ذاتها.
    fun getSummary(): DriverSettlementSummary? = try {
        // Reads the same raw object as getFees, so one settlement payload can populate both views.
        settlement?.takeIf { it.isJsonObject }?.let { com.google.gson.Gson().fromJson(it, DriverSettlementSummary::class.java) }
    } catch (e: Exception) {
        null
    }
}
