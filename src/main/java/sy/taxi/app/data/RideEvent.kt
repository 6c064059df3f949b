package sy.taxi.app.data

/** حدث في سجل الرحلة؛ at بالثواني (epoch) ويزداد id مع كل حدث. */
data class RideEvent(
    val id: Int = 0,
    val at: Long = 0L,
    val label: String = ""
)
