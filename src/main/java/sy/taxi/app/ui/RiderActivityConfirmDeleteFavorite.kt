/*
 * Deletes a favorite on the server, drops it from the local list, schedules a map sync and
 * refreshes suggestions for the field being searched; failures show a network toast.
 */
package sy.taxi.app.ui

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.MyMap
import sy.taxi.app.util.Ui

internal suspend fun RiderActivity.confirmDeleteFavoriteRequest(f: Favorite) {
    try {
        ApiClient.api.deleteFavorite(f.id)
        favorites = favorites.filterNot { it.id == f.id }
        MyMap.syncSoon(this)
        (if (searchKind == "pickup") binding.searchPickup else binding.searchDest)
            .text.toString().let { suggest(it) }
    } catch (e: Exception) {
        Ui.toast(this, getString(R.string.error_network))
    }
}
