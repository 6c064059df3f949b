/*
 * Carries a single enabled switch, which is false unless set otherwise.
 */
package sy.taxi.app.data.model

data class Referral413Flag(val enabled: Boolean = false)
