package sy.taxi.app.data

/**
 * Server response to a fee payment report. `paid` tells whether the fees
 * are settled; `code`, when present, identifies the error alongside the
 * server's `message`.
 */
data class FeeReportResponse(
    val success: Boolean = false,
    val paid: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val code: String? = null,
    val fees: Fees? = null
)
