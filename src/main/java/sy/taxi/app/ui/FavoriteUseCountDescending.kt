/*
 * Sorts favorites by use count, highest first, by comparing b before a.
 */
package sy.taxi.app.ui

import sy.taxi.app.data.Favorite

val FavoriteUseCountDescending =
    Comparator<Favorite> { a, b -> compareValues(b.useCount, a.useCount) }
