package sy.taxi.app.ui.map

import android.graphics.drawable.Drawable

import org.osmdroid.util.GeoPoint

/** Marqueur personnalisé posé sur la carte ; [icon] construit son dessin à la demande. */
class MapMarker(
    val id: String,
    val p: GeoPoint,
    val iconKey: String,
    val title: String,
    val icon: () -> Drawable
)
