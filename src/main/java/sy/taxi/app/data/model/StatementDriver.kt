package sy.taxi.app.data.model

/** معلومات السائق المختصرة داخل كشف الرحلة. */
data class StatementDriver(
    val name:  String? = null,
    val phone: String? = null
)
