/*
 * Declares the single interface through which the app drives the map: view access, lifecycle
 * forwarding, tap callbacks, drivers, ride requests, routes and positioned markers. Routes are
 * addressed by a string key and markers by a `kind` string, so setting the same key again targets
 * the same item. Start, stop, low-memory, long press and custom markers have empty default bodies,
 * so an engine may leave them unsupported.
 */
package sy.taxi.app.ui.map

import android.view.View

import org.osmdroid.util.GeoPoint

import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Ride

/**
 * Abstraction « moteur de carte » : l'app pilote la carte à travers cette interface.
 */
interface MapEngine {
    /** La vue de la carte. */
    val view: View

    /**
     * These three lifecycle calls have no default and must be implemented, unlike the hooks below.
     */
    fun onResume()
    fun onPause()
    fun onDestroy()

    fun onStart() {}

    fun onStop() {}

    fun onLowMemory() {}

    /** Taper sur la carte (coordonnées). */
    fun setOnTap(onTap: ((GeoPoint) -> Unit)?)

    /** Appui long sur la carte ; ignoré par défaut. */
    fun setOnLongPress(onLongPress: ((GeoPoint) -> Unit)?) {}

    /** (Re)place la liste des chauffeurs ; [onTap] quand l'un est tapé. */
    fun setDrivers(list: List<DriverInfo>, onTap: ((DriverInfo) -> Unit)?)

    /**
     * Unlike `setDrivers`, ride requests take no tap callback.
     */
    fun setRequests(list: List<Ride>)

    /** Marqueurs personnalisés ; ignorés par défaut. */
    fun setMarkers(list: List<MapMarker>, onTap: ((MapMarker) -> Unit)?) {}

    /** Trace le trajet nommé [key]. */
    fun setRoute(key: String, encoded: String?)

    /** Retire un trajet nommé. */
    fun removeRoute(key: String)

    /** Place le marqueur [kind], glissable ou non ; [onDrag] reçoit la nouvelle position. */
    fun setPoint(kind: String, p: GeoPoint, draggable: Boolean, onDrag: ((GeoPoint) -> Unit)?)

    /** Position actuelle du marqueur [kind]. */
    fun point(kind: String): GeoPoint?

    fun removePoint(kind: String)

    fun lockPoints()

    /**
     * Animation is on unless the caller passes false.
     */
    fun setLive(p: GeoPoint, title: String, animate: Boolean = true)

    fun removeLive()

    /** Réserve les gestes tactiles à la carte. */
    fun claimTouches()

    /**
     * Report the current viewport; together with `setCenter` they let a caller save and restore
     * the view.
     */
    fun center(): GeoPoint?
    fun zoom(): Double

    fun setCenter(p: GeoPoint, zoom: Double?)
    fun animateTo(p: GeoPoint, zoom: Double?)

    fun fitAll(extra: List<GeoPoint>, padTop: Int, padBottom: Int)
    fun focus(p: GeoPoint, zoom: Double, padTop: Int, padBottom: Int)

    fun lock()
}
