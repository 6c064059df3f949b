/*
 * Describes one profile field, by key and label, that ProfileGateInfo.missingFields lists.
 */
package sy.taxi.app.data.model

data class ProfileGateField(val key: String? = null, val label: String? = null)
