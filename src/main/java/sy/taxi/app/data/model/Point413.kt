package sy.taxi.app.data.model

/** نقطة بإحداثيات. `valid` عندما إحداثياتها ليست (0,0). */
data class Point413(val lat: Double = 0.0, val lng: Double = 0.0, val address: String? = null) {
    /**
     * A point at exactly (0,0) counts as unset, since both coordinates default to zero.
     */
    val valid: Boolean get() = lat != 0.0 || lng != 0.0
}
