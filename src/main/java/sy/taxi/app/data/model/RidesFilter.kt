package sy.taxi.app.data.model

/** Date range of a rides listing together with its fare and fee totals. */
data class RidesFilter(
    val preset: String? = null,
    val from: String? = null,
    val to: String? = null,
    val count: Int = 0,
    val fare: Double = 0.0,
    val fee: Double = 0.0,
    val billedFee: Double = 0.0,
    val openFee: Double = 0.0,
)
