/*
 * Reports a favorite's use to the server and ignores any failure.
 */
package sy.taxi.app.ui

import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite

internal suspend fun sendFavoriteUse(f: Favorite) {
    try {
        ApiClient.api.useFavorite(f.id)
    } catch (_: Exception) {
        // عداد لا يُكسر الحجز.
    }
}
