/*
 * Shows a list of ride requests as RecyclerView rows for the driver. `submit` replaces the whole
 * list, and `onBindViewHolder` turns each `Ride` into the row's texts, tags and button labels. It
 * also wires the four buttons to the constructor callbacks. `commissionPercent` and `currency` are
 * plain properties read only during binding, so changing them affects rows only when they are next
 * bound.
 */
package sy.taxi.app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sy.taxi.app.R
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ItemRequestBinding
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui

/** قائمة طلبات الركاب المتاحة — عرض واحد يدعم التسعير الثابت والسعر المقترح مع الحجز. */
class RequestAdapter(
    private val onAccept: (Ride) -> Unit,
    private val onOffer: (Ride) -> Unit,
    private val onNavigate: (Ride) -> Unit,
    private val onDecline: (Ride) -> Unit = {}
) : RecyclerView.Adapter<RequestAdapter.Holder>() {

    // Owned by the adapter and only ever replaced as a whole by `submit`.
    private val items = mutableListOf<Ride>()

    /** عمولة المنصّة بالنسبة المئوية (0 = لا تُعرض). */
    var commissionPercent: Double = 0.0

    // Fallback currency, used whenever a ride's own currency is blank.
    var currency: String = ""

    fun submit(list: List<Ride>) {
        // The caller's elements are copied into `items`, and every row is rebound afterwards.
        items.clear(); items += list; notifyDataSetChanged()
    }

    /** المعرّفات الظاهرة الحالية. */
    fun ids(): Set<Int> = items.map { it.id }.toSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    // Each optional view gets its visibility and text set in both branches, because recycled
    // holders would otherwise keep the previous ride's state.
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val r = items[position]
        val b = holder.binding
        val ctx = b.root.context
        val cur = r.currency.ifBlank { currency }

        b.customerText.text = buildString {
            // The service label prefix is skipped for plain "taxi" rides.
            if (r.serviceLabel.isNotBlank() && r.service != "taxi") append("[${r.serviceLabel}] ")
            append(r.customerName.ifBlank { ctx.getString(R.string.drv_customer) })
            // Distance and ETA appear only when positive, and the ETA only alongside a distance.
            if (r.distanceToPickupKm > 0.0) {
                append(" — ").append(ctx.getString(R.string.drv_away, Ui.km(r.distanceToPickupKm)))
                if (r.etaToPickupMinutes > 0)
                    append(" (").append(Ui.minutes(r.etaToPickupMinutes)).append(")")
            }
        }
        b.fareText.text = when {
            // Per-seat rides show the unit price times the seats needed, for example a price of 50
            // with 3 seats reads as 50 × 3.
            r.perSeat -> "${Ui.money(r.price, cur)} × ${r.seatsNeeded}"
            else -> Ui.money(r.price, cur)
        }
        b.reservedTag.visibility = if (r.reservedForMe) View.VISIBLE else View.GONE

        // عمولة المنصّة — المبلغ = الإجمالي × النسبة / 100 مقرّبًا، بعملة الرحلة.
        if (commissionPercent > 0) {
            // The fee is based on `total`, not `price`. For example, a total of 12,345 at 10%
            // gives 1234.5, which rounds to 1235.
            val fee = Math.round(r.total * commissionPercent / 100.0).toDouble()
            b.feeText.text = ctx.getString(R.string.d48_fee_line, Ui.money(fee, cur))
            b.feeText.visibility = View.VISIBLE
        } else {
            b.feeText.visibility = View.GONE
        }

        b.routeText.text = buildString {
            append(
                ctx.getString(
                    R.string.drv_route,
                    r.pickup?.address?.ifBlank { ctx.getString(R.string.drv_pickup_point) } ?: "—",
                    r.destination?.address?.ifBlank { ctx.getString(R.string.drv_destination) } ?: "—"
                )
            )
            append("\n").append(ctx.getString(R.string.drv_trip_km, Ui.km(r.distanceKm)))
            append(" • ")
                .append(ctx.getString(if (r.paymentMethod == "wallet") R.string.drv_wallet else R.string.drv_cash))
            if (r.isIntercity) {
                append("\n🧳 ")
                append(
                    if (r.departAt > 0)
                        SimpleDateFormat("EEE dd/MM HH:mm", Locale(Lang.current()))
                            .format(Date(r.departAt * 1000))
                    else ctx.getString(R.string.drv_asap)
                )
                append(" • ")
                    .append(
                        if (r.wholeCar) ctx.getString(R.string.drv_whole_car)
                        else ctx.getString(R.string.drv_seats_n, r.seatsNeeded)
                    )
                append(" • ").append(ctx.getString(R.string.drv_total, Ui.money(r.total, cur)))
            }
            if (r.cargoKg > 0) append("\n📦 ").append(ctx.getString(R.string.drv_cargo_load, r.cargoKg))
            if (r.femaleOnlyActive) append("\n👩 ").append(ctx.getString(R.string.drv_female_only))
            // The driver's own open offer is not counted. For example, 3 open offers including
            // mine shows 2, and 1 offer that is mine shows nothing.
            val others = r.openOffers - (if (r.myOffer?.isOpen() == true) 1 else 0)
            // Appended with " • " to whatever line came last, not on a new line.
            if (others > 0) append(" • ").append(ctx.getString(R.string.drv_other_offers, others))
            if (r.notes.isNotBlank()) append("\n📝 ${r.notes}")
        }
        // رسالة الراكب الصوتية.
        b.voiceNote.bindNote("ride:${r.id}", r.voiceNote, ctx.getString(R.string.v411_rider_voice))

        val mine = r.myOffer
        // Only an open offer of my own switches the button to edit mode and shows the waiting
        // price.
        if (mine != null && mine.isOpen()) {
            b.myOfferText.visibility = View.VISIBLE
            b.myOfferText.text = ctx.getString(
                R.string.drv_my_offer_waiting,
                Ui.money(mine.price, cur)
            )
            b.offerButton.text = ctx.getString(R.string.drv_edit_my_offer)
        } else {
            b.myOfferText.visibility = View.GONE
            b.offerButton.text = ctx.getString(R.string.drv_make_offer)
        }

        // The price here is formatted with an empty currency, and the label is trimmed of
        // surrounding whitespace.
        b.acceptButton.text = (if (r.perSeat)
            ctx.getString(R.string.drv_accept_for_seat, Ui.money(r.price, ""))
        else
            ctx.getString(R.string.drv_accept_for, Ui.money(r.price, ""))).trim()

        // Each listener captures this bind's ride, so rebinding a holder replaces them.
        b.acceptButton.setOnClickListener { onAccept(r) }
        b.offerButton.setOnClickListener { onOffer(r) }
        b.navButton.setOnClickListener { onNavigate(r) }
        // By default decline does nothing unless a callback is given.
        b.declineButton.setOnClickListener { onDecline(r) }
    }

    class Holder(val binding: ItemRequestBinding) : RecyclerView.ViewHolder(binding.root)
}
