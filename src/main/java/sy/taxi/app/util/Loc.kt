/*
 * Reads the device position straight from the platform LocationManager, without Google services.
 * Every call first checks for fine or coarse permission. lastKnown takes the newest cached fix.
 * current waits in a coroutine for the first live fix, from GPS or network, and gives up after a
 * timeout. startUpdates registers a long-lived listener that the caller keeps and later passes to
 * stopUpdates. All listeners deliver on the main looper, and the functions that produce a fix
 * return null instead of throwing when permission or providers are missing.
 */
package sy.taxi.app.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.osmdroid.util.GeoPoint
import kotlin.coroutines.resume

/** الموقع من LocationManager مباشرة (دون خدمات Google). */
object Loc {
    /**
     * The cast assumes the location system service is present on the device.
     */
    private fun lm(ctx: Context) = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Either permission is enough, so with coarse only the fixes returned are coarser.
     */
    fun hasPermission(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Only GPS and network are asked for live fixes; a provider whose isProviderEnabled throws is
     * treated as disabled and dropped.
     */
    private fun providers(m: LocationManager): List<String> =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { try { m.isProviderEnabled(it) } catch (_: Exception) { false } }

    /** Newest cached fix of any provider, or null (no permission / none yet). */
    @SuppressLint("MissingPermission")
    fun lastKnown(ctx: Context): GeoPoint? {
        if (!hasPermission(ctx)) return null
        val m = lm(ctx)
        // The passive provider is included here because this only reads caches; maxByOrNull on
        // time picks the newest, e.g. GPS at time 1000 and network at 5000 gives the network fix,
        // and providers that throw are skipped.
        val best = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .mapNotNull { try { m.getLastKnownLocation(it) } catch (_: Exception) { null } }
            .maxByOrNull { it.time } ?: return null
        return GeoPoint(best.latitude, best.longitude)
    }

    /** A fresh fix from the first provider that answers, or null after [timeoutMs]. */
    @SuppressLint("MissingPermission")
    suspend fun current(ctx: Context, timeoutMs: Long = 12_000): GeoPoint? {
        if (!hasPermission(ctx)) return null
        val m = lm(ctx)
        val names = providers(m)
        // With no enabled provider this returns null at once instead of waiting out the whole
        // timeout.
        if (names.isEmpty()) return null
        // When timeoutMs passes, withTimeoutOrNull cancels the inner suspension, which runs
        // invokeOnCancellation below, and current then returns null.
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine { cont ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(l: Location) {
                        // The same listener is registered on every provider, so removing it here
                        // stops the other provider too; the isActive check keeps a late or second
                        // fix from resuming twice.
                        m.removeUpdates(this)
                        if (cont.isActive) cont.resume(GeoPoint(l.latitude, l.longitude))
                    }
                    @Deprecated("old API") override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
                    override fun onProviderEnabled(p: String) {}
                    override fun onProviderDisabled(p: String) {}
                }
                // A zero interval and zero distance ask for a fix as soon as any provider has one;
                // delivery on the main looper means the callback runs on the main thread.
                names.forEach { m.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
                // On timeout or caller cancellation the listener is unregistered, so no provider
                // keeps running for a result nobody waits for.
                cont.invokeOnCancellation { m.removeUpdates(listener) }
            }
        }
    }

    /** Continuous fixes to [onFix] on the main thread; null without permission. Stop with [stopUpdates]. */
    @SuppressLint("MissingPermission")
    fun startUpdates(ctx: Context, minTimeMs: Long, minDistM: Float, onFix: (GeoPoint) -> Unit): LocationListener? {
        if (!hasPermission(ctx)) return null
        val m = lm(ctx)
        val names = providers(m)
        if (names.isEmpty()) return null
        val listener = object : LocationListener {
            override fun onLocationChanged(l: Location) = onFix(GeoPoint(l.latitude, l.longitude))
            @Deprecated("old API") override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
            override fun onProviderEnabled(p: String) {}
            override fun onProviderDisabled(p: String) {}
        }
        // One listener serves both providers, so onFix can get interleaved GPS and network fixes,
        // each throttled by minTimeMs and minDistM.
        names.forEach { m.requestLocationUpdates(it, minTimeMs, minDistM, listener, Looper.getMainLooper()) }
        // The returned listener is the only handle for stopping these updates; callers must keep
        // it for stopUpdates.
        return listener
    }

    fun stopUpdates(ctx: Context, listener: LocationListener?) {
        if (listener == null) return
        // A null listener is ignored and any exception from removeUpdates is swallowed, so
        // stopping needs no permission check by the caller.
        try { lm(ctx).removeUpdates(listener) } catch (_: Exception) { }
    }
}
