package sy.taxi.app.data.model

/** Social-media links; a null field means that platform is not set. */
data class Social413(
    val facebook: String? = null,
    val instagram: String? = null,
    val x: String? = null,
    val tiktok: String? = null,
)
