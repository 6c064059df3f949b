package sy.taxi.app.ui

import sy.taxi.app.data.Ride
import sy.taxi.app.data.model.UnratedRide

/** Ouvre la popup de notation pour la dernière course non notée, si besoin. */
internal suspend fun RiderActivity.checkUnratedRide(fallback: Ride?) {
    val fromActive = fallback?.let { unratedFrom(it) }
    // La réponse du serveur remplace la course de repli quand elle aboutit.
    var ride: UnratedRide? = fromActive
    try {
        val r = rideApi.unrated()
        if (r.isSuccessful) r.body()?.takeIf { it.success }?.let { ride = it.ride }
    } catch (e: Exception) { /* réseau instable : on garde la course de repli */ }
    val u = ride ?: return
    // Ids of zero or less, rides the rider already skipped, or a closing activity end here without
    // a popup.
    if (u.id <= 0 || u.id in RiderActivity.ratingSkipped || isFinishing || isDestroyed) return
    // Never stacks a second rating popup over one already showing.
    if (ratingDialog?.isShowing == true) return
    showRating(u)
}
