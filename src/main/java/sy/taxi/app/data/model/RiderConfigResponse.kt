/*
 * Bundles rider settings; the service list and the nested cancel and emergency objects are
 * nullable, while the success flag, radius and payment switch default to false or zero.
 */
package sy.taxi.app.data.model

import sy.taxi.app.data.ServiceOption

data class RiderConfigResponse(
    val success: Boolean = false,
    val currency: String? = null,
    val searchRadiusKm: Double = 0.0,
    val services: List<ServiceOption>? = null,
    val cancelReasons: CancelReasons? = null,
    val customerPaymentEnabled: Boolean = false,
    val emergency: EmergencyNumbers? = null
)
