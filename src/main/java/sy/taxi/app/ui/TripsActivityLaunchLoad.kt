package sy.taxi.app.ui

import java.util.concurrent.CancellationException
import sy.taxi.app.R

/** تحميل مع إظهار "إعادة المحاولة" عند فشل الشبكة/الخادم بدل بقاء مؤشر الدوران. */
internal suspend fun TripsActivity.launchLoad(block: suspend () -> Unit) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other failure clears the spinner and list and offers a retry.
        doneLoading(); clearList(); showRetry(getString(R.string.error_network))
    }
}
