/*
 * Sends the edited profile map to the driver API's saveProfile call and updates the activity's
 * driver, missing-field and allowed-service state from the reply. On success it sets RESULT_OK. It
 * then closes the screen when the profile is complete and the service keys are non-empty and
 * unchanged; otherwise it redraws through fill, or through the services, banner and validation
 * helpers. Failures show the payload error, the reported HTTP error or a connection message. The
 * finally block always clears saving and restores the save button.
 */
package sy.taxi.app.ui

import android.app.Activity
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.DriverApi
import sy.taxi.app.util.Ui

@Suppress("UNCHECKED_CAST")
internal suspend fun DriverProfileActivity.saveDriverProfile(body: MutableMap<String, Any?>) {
            try {
                // The cast only changes the static type for the API call, so the same map instance
                // is sent.
                val response = ApiClient.service(DriverApi::class.java).saveProfile(body as Map<String, Any?>)
                val payload = response.body()
                if (response.isSuccessful && payload?.success == true) {
                    // مفاتيح الخدمات قبل الحفظ للمقارنة بعده.
                    val before = allowed.map { it.key }
                    driver = payload.driver ?: driver
                    // Server-sent missingFields take priority; otherwise the driver's own list is
                    // used only when profileCompleteFlag is set, and it is null otherwise.
                    missing = payload.missingFields ?: payload.driver?.takeIf { it.profileCompleteFlag != null }?.missingFields
                    // An empty service list replaces the old one only when a driver also came
                    // back, so an empty reply with no driver keeps the current services.
                    if (payload.allowedServices.isNotEmpty() || payload.driver != null) allowed = payload.allowedServices
                    Ui.buzz(this)
                    setResult(Activity.RESULT_OK)
                    val stillMissing = currentMissing()
                    val complete = stillMissing.isEmpty() && (driver?.profileComplete ?: true)
                    // Keys [a,b] before and [a,b] after count as unchanged; an empty list never
                    // does.
                    val unchanged = allowed.map { it.key } == before && allowed.isNotEmpty()
                    if (complete) {
                        // الملف مكتمل: رسالة النجاح، ويُغلق إن لم تتغير الخدمات.
                        Ui.toast(this,
                            missing?.let { getString(R.string.p49_saved_complete) }
                                ?: payload.message?.takeIf { it.isNotBlank() }
                                ?: getString(R.string.d48_profile_saved))
                        if (unchanged) { finish(); return }
                        justSaved = true
                        fill()
                    } else {
                        // ناقص بعد: ابقَ على الشاشة لإكمال الباقي،
                        // وارسم الحقول المتبقية بقائمة صريحة.
                        Ui.toast(this,
                            if (stillMissing.isNotEmpty()) getString(R.string.p49_saved_missing, joinLabels(stillMissing))
                            else payload.message?.takeIf { it.isNotBlank() } ?: getString(R.string.d48_profile_saved))
                        if (!unchanged) renderServices()
                        renderBanner()
                        validate()
                        binding.profileScroll.smoothScrollTo(0, 0)
                    }
                } else {
                    val message = payload?.error ?: ApiClient.reportedError(response, getString(R.string.drv_err_save))
                    Ui.toast(this, message)
                }
            } catch (e: Exception) {
                Ui.toast(this, getString(R.string.drv_err_connection))
            } finally {
                saving = false
                binding.saveButton.isEnabled = true
                binding.saveButton.text = getString(R.string.d48_save_data)
            }
}
