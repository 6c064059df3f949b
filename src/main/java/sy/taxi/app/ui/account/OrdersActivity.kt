package sy.taxi.app.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.data.model.Order413
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/** Ride history from `rides/mine`, paged by the id of the last loaded ride. */
class OrdersActivity : Page413Activity() {

    override val titleRes = R.string.u413_orders_title
    override val iconRes = R.drawable.ic_route

    /**
     * Rides in the order they arrived, with no repeated ids; the id of the last one is the cursor
     * sent to fetch the next page.
     */
    private val items = ArrayList<Order413>()
    private var hasMore = false
    private var loadingNow = false
    private var failed = false
    /**
     * Raised on each reload; a request remembers the value it started with, and a response
     * carrying an older value changes nothing.
     */
    private var generation = 0

    override fun onReady(savedInstanceState: Bundle?) {
        enableRefresh { reload() }
        reload()
    }

    private fun reload() {
        items.clear(); hasMore = false
        // Clearing loadingNow lets the new load start even while an older request is still
        // running; that older request then fails the generation check, so its finally block leaves
        // the flag alone.
        generation++; loadingNow = false
        load(null)
    }

    private fun load(before: Int?) {
        // Ignores a second request while one is in flight, so a repeated tap on the more button
        // does nothing; a reload starts a new generation and an older response is dropped.
        if (loadingNow) return
        loadingNow = true; failed = false
        val gen = generation
        loading(true)
        // Only the first page clears the screen here, and render then returns early, so the list
        // stays blank while it loads; later pages keep the shown cards until the response arrives.
        if (items.isEmpty()) render()
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(Account413Api::class.java).orders(PAGE, before)
                if (gen != generation) return@launch
                val body = resp.body()
                if (resp.isSuccessful && body != null) {
                    val received = body.rides
                    // Drops rides whose id is already listed, for example when pages shift between
                    // requests: if 20 come back and 3 are known, 17 are added.
                    val fresh = received.filter { r -> items.none { it.id == r.id } }
                    items.addAll(fresh)
                    // If the server sends no hasMore flag, more pages are assumed only when a full
                    // page of 20 came back and at least one ride was new; 20 rides that were all
                    // known give false, so the button cannot fetch the same page again and again.
                    hasMore = body.hasMore ?: (received.size >= PAGE && fresh.isNotEmpty())
                } else {
                    // The full-screen error with a retry button appears only when nothing is
                    // loaded yet; with rides already shown, a toast is used instead and the list
                    // stays in place.
                    failed = items.isEmpty()
                    if (!failed) Ui.toast(
                        this@OrdersActivity,
                        ApiClient.reportedError(resp, getString(R.string.u413_load_failed))
                    )
                    else ApiClient.reportedError(resp, "")
                }
            } catch (e: Exception) {
                // The error is reported before the generation check, so a failure is logged even
                // if its response is then dropped.
                Report.networkError("rides/mine", e)
                if (gen != generation) return@launch
                failed = items.isEmpty()
                if (!failed) Ui.toast(this@OrdersActivity, getString(R.string.login_conn_error))
            } finally {
                // Runs on success, error and exception alike, so for the current request the
                // loading flag and spinner always reset and the screen always redraws.
                if (gen == generation) { loadingNow = false; loading(false); render() }
            }
        }
    }

    private fun render() {
        clear()
        when {
            items.isEmpty() && loadingNow -> return // still loading
            items.isEmpty() && failed -> add(
                Kit.empty(this, "📡", getString(R.string.u413_load_failed), getString(R.string.u413_retry)) { reload() }
            )
            items.isEmpty() -> add(
                Kit.empty(this, "🚕", getString(R.string.u413_orders_empty))
            )
            else -> {
                items.forEach { add(card(it), 12) }
                if (hasMore) add(Kit.ghost(this, getString(R.string.u413_orders_more)) {
                    // The last loaded id is the paging cursor; the button only appears when items
                    // is non-empty, so this is not null here.
                    load(items.lastOrNull()?.id)
                }, 12)
            }
        }
    }

    private fun card(o: Order413): View {
        val ctx = this
        return Kit.card(ctx, 14).apply {
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                addView(Kit.text(ctx, Fmt413.dateTime(Fmt413.millis(o.createdAt)), 13f, R.attr.tsMuted, true),
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(statusPill(o))
            })
            addView(place(R.attr.tsPrimary, o.pickup?.address), Kit.lp(top = Kit.dp(ctx, 10)))
            addView(place(R.attr.tsText, o.to?.address), Kit.lp(top = Kit.dp(ctx, 6)))
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                // Service label and driver name are each dropped when null or blank; if both are
                // missing the line is empty.
                addView(Kit.muted(ctx, listOfNotNull(
                    o.serviceLabel?.takeIf { it.isNotBlank() },
                    o.driver?.name?.takeIf { it.isNotBlank() },
                ).joinToString(" · "), 13f), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                // The price is shown only when the amount is positive.
                if (o.amount > 0) addView(Kit.text(ctx, Ui.money(o.amount, o.currency.orEmpty()),
                    18f, R.attr.tsPrimaryDeep, true))
            }, Kit.lp(top = Kit.dp(ctx, 10)))
            isClickable = true; isFocusable = true
            // A fill colour of 0 is fully transparent, so the foreground draws only the press
            // feedback, clipped to the card's corner radius.
            foreground = Kit.pressable(ctx, Kit.shape(ctx, R.attr.tsSurface,
                Kit.radius(ctx, R.attr.tsCardRadius, 20)).apply { setColor(0) })
            // Sends the whole order as Gson JSON along with its id.
            setOnClickListener { startActivity(OrderDetailActivity.intent(ctx, o.id, Gson().toJson(o))) }
        }
    }

    private fun place(dotAttr: Int, address: String?) = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        addView(View(context).apply { background = Kit.shape(context, dotAttr, 99f) },
            LinearLayout.LayoutParams(Kit.dp(context, 10), Kit.dp(context, 10)))
        // A missing or blank address is shown as a dash.
        addView(Kit.text(context, address?.takeIf { it.isNotBlank() } ?: "—", 15f).apply {
            maxLines = 2; ellipsize = TextUtils.TruncateAt.END
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = Kit.dp(context, 10) })
    }

    fun statusPill(o: Order413): View {
        // A non-blank label from the server wins; otherwise the label comes from the raw status
        // code.
        val label = o.statusLabel?.takeIf { it.isNotBlank() } ?: Ui.rideStatus(o.status)
        // Colours follow the raw status, not the label: completed is shown as success, cancelled
        // or expired as danger, and any other status in the primary colours.
        return when (o.status) {
            "completed" -> Kit.pill(this, label, R.attr.tsOkBg, R.attr.tsOk)
            "cancelled", "expired" -> Kit.pill(this, label, R.attr.tsDangerBg, R.attr.tsDanger)
            else -> Kit.pill(this, label, R.attr.tsPrimaryWash, R.attr.tsPrimaryDeep)
        }
    }

    companion object {
        /**
         * Used both as the requested page size and as the full-page test in the hasMore fallback.
         */
        private const val PAGE = 20
        fun intent(ctx: Context) = Intent(ctx, OrdersActivity::class.java)
    }
}
