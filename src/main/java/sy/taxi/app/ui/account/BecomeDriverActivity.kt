/*
 * Shows the driver-upgrade page and runs the upgrade request. render builds an intro card and
 * picks one button from Session.isDriver. The upgrade button leads to confirm, then become, which
 * calls the server in lifecycleScope. A 404 reply opens the oldServer dialog, and any other
 * failure shows a toast. On success, Session.role and MeCache are updated before openDriver
 * replaces the task with the driver screens.
 */
package sy.taxi.app.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.DriverActivity
import sy.taxi.app.ui.DriverProfileActivity
import sy.taxi.app.ui.HelpActivity
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * Upgrade a rider account to a driver via `me/become-driver`. The user confirms first,
 * the role is taken from the reply, and the driver screens are opened.
 *
 * If [Session.isDriver] is already true the screen only offers a link into the driver side.
 */
class BecomeDriverActivity : Page413Activity() {

    companion object {
        fun intent(ctx: Context) = Intent(ctx, BecomeDriverActivity::class.java)
    }

    override val titleRes = R.string.u413_m_become_driver
    override val iconRes = R.drawable.ic_taxi

    /**
     * Set by become for the length of one request and cleared in its finally block, so repeated
     * confirmations send only one call.
     */
    private var busyNow = false

    override fun onReady(savedInstanceState: Bundle?) = render()

    private fun render() {
        // Clearing first lets render run again without stacking duplicate views.
        clear()
        val a: Context = this

        add(Kit.card(a, 20).apply {
            addView(ImageView(a).apply {
                setImageResource(R.drawable.ic_taxi)
                importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }, LinearLayout.LayoutParams(Kit.dp(a, 72), Kit.dp(a, 72)))
            addView(Kit.title(a, getString(R.string.u413_bd_title), 22f),
                Kit.lp(top = Kit.dp(a, 12)))
            addView(Kit.text(a, getString(R.string.u413_bd_intro), 15f, R.attr.tsMuted),
                Kit.lp(top = Kit.dp(a, 6)))
            // Each of the three bullet strings gets its own text view with a 12 dp top gap.
            for (b in listOf(R.string.u413_bd_b1, R.string.u413_bd_b2, R.string.u413_bd_b3)) {
                addView(Kit.text(a, getString(b), 16f), Kit.lp(top = Kit.dp(a, 12)))
            }
        }, 8)

        // Session.isDriver is read only when render runs, so the button shown does not change
        // until the page is rendered again.
        when {
            // Already a driver: offer the way to the driver side instead of the upgrade button.
            Session.isDriver -> {
                add(Kit.text(a, getString(R.string.u413_bd_already), 16f,
                    R.attr.tsOk, true), 16)
                // Passing false opens the driver home without the profile page on top.
                add(Kit.primary(a, getString(R.string.rd_back_driver)) { openDriver(false) })
            }
            else -> add(Kit.primary(a, getString(R.string.u413_bd_start)) { confirm() }, 8)
        }
    }

    // Always ask for confirmation before switching the account.
    private fun confirm() {
        AlertDialog.Builder(this)
            .setTitle(R.string.u413_bd_title)
            .setMessage(R.string.u413_bd_confirm)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.u413_bd_start) { _, _ -> become() }
            .show()
    }

    private fun become() {
        if (busyNow) return
        busyNow = true
        loading(true)
        lifecycleScope.launch {
            try {
                val api = ApiClient.service(Account413Api::class.java)
                val r = api.becomeDriver()
                val b = r.body()
                // A non-2xx status, an empty body and success=false all take this failure branch.
                if (!r.isSuccessful || b == null || !b.success) {
                    // A 404 is taken to mean the server has no such endpoint, so the user gets a
                    // dialog instead of a toast; finally still resets the busy state.
                    if (r.code() == 404) { oldServer(); return@launch }
                    val f = AccountUi.error(r, b?.error, b?.code, getString(R.string.u413_bd_failed),
                        "me/become-driver")
                    Ui.toast(this@BecomeDriverActivity, f.message)
                    return@launch
                }

                // Role comes from the reply body, falling back to "driver".
                Session.role = b.user?.role?.takeIf { it.isNotBlank() } ?: "driver"
                b.user?.let { MeCache.update(it) }
                // A blank server message falls back to the local success string.
                Ui.toast(this@BecomeDriverActivity, b.message?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.u413_bd_done))
                openDriver(true)
            } catch (e: Exception) {
                // Thrown exceptions are reported under the endpoint label, and the user sees a
                // generic connection error.
                Report.networkError("me/become-driver", e)
                Ui.toast(this@BecomeDriverActivity, getString(R.string.login_conn_error))
            } finally {
                // This runs after success, failure and every early return, which re-enables the
                // flow.
                busyNow = false; loading(false)
            }
        }
    }

    private fun oldServer() {
        AlertDialog.Builder(this)
            .setMessage(R.string.u413_old_server)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.u413_bd_contact) {
                _, _ -> startActivity(HelpActivity.intent(this)) }
            .show()
    }

    // Starts a fresh driver task, optionally with the profile page on top of the driver home.
    private fun openDriver(showProfile: Boolean) {
        // NEW_TASK with CLEAR_TASK drops the rider screens, so Back cannot return to them.
        val home = Intent(this, DriverActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Both intents are started as one back stack, so leaving the profile page lands on the
        // driver home.
        if (showProfile) startActivities(arrayOf(home, DriverProfileActivity.intent(this)))
        else startActivity(home)
        finish()
    }
}
