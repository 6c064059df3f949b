package sy.taxi.app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import sy.taxi.app.R
import sy.taxi.app.data.Offer
import sy.taxi.app.databinding.ItemOfferBinding
import sy.taxi.app.databinding.ItemOfferHeroBinding
import sy.taxi.app.util.ImageLoader
import sy.taxi.app.util.Ui

/**
 * List of received offers.
 *
 * The backend rank decides the order when an offer carries one. Without a rank
 * the offers are ordered locally: lowest price first, ETA as tie-break, rating
 * as final tie-break.
 *
 * Footer badges (cheapest / fastest / top-rated …) come from the backend when it
 * sends them; otherwise they are recomputed over the offers actually shown.
 */
class OfferAdapter(
    private val onAccept: (Offer) -> Unit,
    private val onReject: (Offer) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A value of 0 or less means the customer's price is unknown, and the locally computed
     * difference is then hidden.
     */
    var customerPrice: Double = 0.0
    /** Seat count used by the per-seat price labels. */
    var seats: Int = 1
    /** Per-seat vehicle: the driver's price is per seat, so the price labels
     *  show it multiplied by [seats]. Ordering and badges stay on the per-driver price. */
    var perSeat: Boolean = false
    /**
     * Passed to Ui.money for the price labels only. The difference tags are formatted with an
     * empty currency.
     */
    var currency: String = ""

    private val items = mutableListOf<Offer>()
    /**
     * Epoch-millisecond deadline per "id:revision". Entries are never removed here.
     */
    private val deadline = HashMap<String, Long>()
    /**
     * Countdown length in ms per "id:revision", the denominator for the timer bar.
     */
    private val total = HashMap<String, Long>()

    /** id → badges recomputed over the offers shown. Empty when fewer than two are shown. */
    private val localBadges = HashMap<Int, List<String>>()

    fun submit(list: List<Offer>) {
        val now = System.currentTimeMillis()
        list.forEach { o ->
            val key = "${o.id}:${o.revision}"
            val secs = o.secondsLeft
            if (secs >= 0) {
                // A negative secondsLeft means "no deadline"; keep the earliest
                // deadline seen for this offer revision.
                val dl = now + secs * 1000L
                // Keys are "id:revision", so a new revision of an offer starts a fresh deadline.
                // minOf keeps the earliest one, so resending the same revision can never extend
                // its countdown.
                deadline[key] = minOf(deadline[key] ?: dl, dl)
                // Full countdown length, used as the timer's denominator. It is ttlSeconds when
                // positive, otherwise the seconds left at first sight, at least 1. With ttl 0 and
                // secs 30 it is 30000 ms.
                total[key] = if (o.ttlSeconds > 0) o.ttlSeconds * 1000L else total[key] ?: (maxOf(secs, 1) * 1000L)
            }
        }
        // Drop expired offers and those whose deadline has already passed
        items.clear()
        // Offers without a deadline (-1) are kept. Only those at exactly 0 are dropped.
        items.addAll(sorted(list.filter { !it.expired && remaining(it) != 0L }))
        computeBadges()   // badges always derive from the shown set
        notifyDataSetChanged()
    }

    /** Backend rank wins when present (equal ranks fall back to the local order);
     *  otherwise order locally and cheapest-first. */
    private fun sorted(list: List<Offer>): List<Offer> =
        if (list.any { it.rank > 0 })
            /**
             * Ranked offers come first in ascending rank. Unranked ones get Int.MAX_VALUE so they
             * sort after every ranked offer, and LOCAL_ORDER then orders them among themselves.
             */
            list.sortedWith(compareBy<Offer> { if (it.rank > 0) it.rank else Int.MAX_VALUE }
                .then(LOCAL_ORDER))
        else list.sortedWith(LOCAL_ORDER)

    /**
     * An unrated driver gives null rather than 0, so a zero rating never competes for topRated.
     */
    private fun rated(o: Offer): Double? =
        o.driver?.takeIf { it.ratingCount > 0 }?.rating

    /**
     * Recompute the footer badges over the offers shown.
     * cheapest / fastest / topRated go to the offer holding the extreme, but only
     * when exactly one offer holds it (a tie shows nobody).
     * Nothing is computed when fewer than two offers are shown.
     */
    private fun computeBadges() {
        localBadges.clear()
        // The map was cleared above, so with fewer than two offers every lookup misses and
        // renderBadges shows only backend badges.
        if (items.size < 2) return                 // <2 shown → no footer
        val minPrice = items.minOf { it.price }
        // ETAs of 0 mean "unknown" and are left out, so an offer with no ETA never wins "fastest".
        val minEta = items.map { eta(it) }.filter { it > 0 }.minOrNull()
        val maxRating = items.mapNotNull { rated(it) }.maxOrNull()
        items.forEach { o ->
            val b = mutableListOf<String>()
            // A tie gives no badge. With prices 10, 10 and 12, nobody is "cheapest".
            if (o.price == minPrice && items.count { it.price == minPrice } == 1) b.add("cheapest")
            if (minEta != null && eta(o) == minEta && items.count { eta(it) == minEta } == 1) b.add("fastest")
            if (maxRating != null && rated(o) == maxRating && items.count { rated(it) == maxRating } == 1) b.add("topRated")
            localBadges[o.id] = b
        }
    }

    /**
     * Returns -1 when the offer has no deadline and 0 once its deadline has passed. Callers tell
     * "no timer" (-1) apart from "expired" (0), so the clamp to 0 must stay.
     */
    fun remaining(o: Offer): Long {
        val dl = deadline["${o.id}:${o.revision}"] ?: return -1L
        return maxOf(0L, dl - System.currentTimeMillis())
    }

    /** false ⇒ no offer was removed */
    fun tick(): Boolean {
        val before = items.size
        // Only offers whose countdown reached 0 are removed. Offers without a deadline (-1) stay.
        items.removeAll { remaining(it) == 0L }
        if (items.size != before) computeBadges()   // badges follow the shown set
        // The adapter is notified even when nothing was removed, so the timer bars of the
        // remaining offers redraw on every tick.
        notifyDataSetChanged()
        return items.size != before
    }

    override fun getItemCount() = items.size

    // Two layouts: the first offer is rendered as a hero card, the rest stay compact.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HERO) {
            // Hero holders are created only for viewType TYPE_HERO, that is, position 0.
            HeroHolder(ItemOfferHeroBinding.inflate(inf, parent, false)).also {
                // Clip the photo row to the frame's outline.
                it.binding.heroFrame.clipToOutline = true
            }
        } else {
            Holder(ItemOfferBinding.inflate(inf, parent, false))
        }
    }

    /**
     * Position 0 always gets the hero layout, so after re-sorting or removal the new first offer
     * becomes the hero.
     */
    override fun getItemViewType(position: Int) =
        if (position == 0) TYPE_HERO else TYPE_COMPACT

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val o = items[position]
        when (holder) {
            is HeroHolder -> bindHero(holder.binding, o)
            is Holder -> bindCompact(holder.binding, o)
        }
    }

    private fun bindHero(b: ItemOfferHeroBinding, o: Offer) {
        val ctx = b.root.context
        val d = o.driver

        // Driver portrait in the photo row, vehicle photo below it.
        RidePhoto.bind(b.heroPhoto, b.heroAvatar, d?.photoUrl, d?.name)
        // Applied on each bind so the car photo stays clipped to its outline whatever RidePhoto
        // sets.
        b.heroCar.clipToOutline = true
        RidePhoto.bindSingle(b.heroCar, d?.carPhotoUrl)

        b.offerDriver.text = d?.name?.takeIf { it.isNotBlank() } ?: ctx.getString(R.string.offer_driver)
        // Stars only for rated drivers, rides only when known; the line hides when empty.
        val ratingLine = ratingLine(ctx, o)
        b.offerRating.text = ratingLine
        // A driver with no ratings and no known rides gives an empty line, which is hidden rather
        // than left as a blank gap.
        b.offerRating.visibility = if (ratingLine.isBlank()) View.GONE else View.VISIBLE

        bindCommon(ctx, o, b.offerCar, b.offerMeta, b.offerPrice, b.offerTag, b.offerMessage,
            b.offerBadges, b.offerTimer, hero = true)

        b.acceptOffer.setOnClickListener { onAccept(o) }
        b.rejectOffer.setOnClickListener { onReject(o) }
    }

    private fun bindCompact(b: ItemOfferBinding, o: Offer) {
        val ctx = b.root.context
        val d = o.driver
        ImageLoader.circle(b.offerPhoto, d?.photoUrl, d?.name)
        b.offerDriver.text = d?.name?.takeIf { it.isNotBlank() } ?: ctx.getString(R.string.offer_driver)
        // Rating only when the driver has ratings.
        if (d != null && d.ratingCount > 0) {
            b.offerRating.text = "★ " + fmtRating(d.rating)
            b.offerRating.visibility = View.VISIBLE
        } else {
            b.offerRating.visibility = View.GONE
        }

        bindCommon(ctx, o, b.offerCar, b.offerMeta, b.offerPrice, b.offerTag, b.offerMessage,
            b.offerBadges, b.offerTimer, hero = false)

        // Per-seat vehicles show the multiplied total on the accept button.
        b.acceptOffer.text = ctx.getString(R.string.r413_accept_for, priceText(o))
        b.acceptOffer.setOnClickListener { onAccept(o) }
        b.rejectOffer.setOnClickListener { onReject(o) }
    }

    /** The pieces the two layouts share. Every visibility here follows the data,
     *  so nothing a previously bound offer showed survives a rebind. */
    private fun bindCommon(
        ctx: Context, o: Offer,
        car: TextView, meta: TextView, price: TextView, tag: TextView,
        message: TextView, badges: LinearLayout, timer: ProgressBar, hero: Boolean,
    ) {
        val d = o.driver
        // Car and plate as one line, hidden when both are empty.
        car.text = listOf(d?.car ?: "", d?.plate ?: "")
            .filter { it.isNotBlank() }.joinToString(" • ")
        // When both car and plate are blank the joined text is empty, so the line is hidden.
        car.visibility = if (car.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // ETA / distance / rides (compact only). Missing numbers are omitted,
        // never shown as "0".
        val meta2 = StringBuilder()
        eta(o).takeIf { it > 0 }?.let { meta2.append(ctx.getString(R.string.r413_eta_away, Ui.minutes(it))) }
        if (o.distanceKm > 0) {
            if (meta2.isNotEmpty()) meta2.append(" • ")
            meta2.append(Ui.km(o.distanceKm))
        }
        if (!hero) rides(o).takeIf { it > 0 }?.let {
            if (meta2.isNotEmpty()) meta2.append(" • ")
            meta2.append(ctx.getString(R.string.r413_rides_n, it))
        }
        meta.text = meta2.toString()
        meta.visibility = if (meta.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // Difference to the customer's price: the backend value when sent,
        // otherwise offer price minus customer price. Omitted when neither is known.
        price.text = priceText(o)
        // Example: price 12 with customerPrice 10 gives +2. A backend diff replaces this value
        // when sent.
        val diff = o.diff ?: (o.price - customerPrice)
        val diffText = when {
            // A customerPrice of 0 or less counts as unknown. With no backend diff either, no
            // difference is shown.
            customerPrice <= 0.0 && o.diff == null -> ""
            // Differences under half a unit count as "at your price". For example, 10.3 against 10
            // shows no "+0".
            kotlin.math.abs(diff) < 0.5 -> ctx.getString(R.string.offer_at_your_price)
            diff > 0 -> ctx.getString(R.string.r413_diff_up, Ui.money(diff, ""))
            else -> ctx.getString(R.string.r413_diff_down, Ui.money(-diff, ""))
        }
        val tagText = StringBuilder(diffText)
        // A revision above 1 marks an offer the driver has changed since first sending it.
        if (o.revision > 1) {
            if (tagText.isNotEmpty()) tagText.append(" • ")
            tagText.append(ctx.getString(R.string.offer_updated))
        }
        tag.text = tagText.toString()
        tag.visibility = if (tag.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // Driver message, quoted verbatim in guillemets.
        val msg = o.message
        // Text and visibility are both reset, so a recycled card never keeps an earlier offer's
        // message.
        message.text = if (msg.isNullOrBlank()) "" else "«$msg»"
        message.visibility = if (msg.isNullOrBlank()) View.GONE else View.VISIBLE

        renderBadges(ctx, o, badges, hero)

        val rem = remaining(o)
        val total = this.total["${o.id}:${o.revision}"] ?: 0L
        val shows = rem >= 0 && total > 0
        timer.visibility = if (shows) View.VISIBLE else View.GONE
        if (shows) {
            // Progress runs in per-mille, which assumes the bar's max is 1000. For example, 15000
            // ms left of 30000 gives 500.
            timer.progress = ((1000L * rem) / total).toInt().coerceIn(0, 1000)
            // Last 5 seconds → red, to show the deadline explicitly
            timer.progressTintList = ColorStateList.valueOf(
                if (rem < 5_000) attrColor(ctx, R.attr.tsDanger) else attrColor(ctx, R.attr.tsPrimary)
            )
        }
    }

    /**
     * The only place badges are printed: the backend badges when sent, otherwise
     * the ones recomputed in [localBadges]. The hero card leaves out "best".
     */
    private fun renderBadges(ctx: Context, o: Offer, box: LinearLayout, hero: Boolean) {
        // Backend badges replace the local ones entirely, even when the backend list is empty.
        val src: List<String> = o.badges ?: localBadges[o.id] ?: emptyList()
        // dedupe defensively (backend sent a duplicate, or the sets overlap)
        val ids = src.filter { !(hero && it == "best") }.distinct()
        val labels = ids.mapNotNull { id ->
            when (id) {
                "cheapest" -> R.string.r413_badge_cheapest
                "fastest" -> R.string.r413_badge_fastest
                "topRated" -> R.string.r413_badge_top_rated
                "best" -> R.string.r413_best_offer
                else -> null   // unknown badge → skipped
            }
        }.map { ctx.getString(it) }
        // Rebuild the tag row only when the set of labels actually changed, so
        // repeated rebinds cost a string compare.
        val sig = labels.joinToString("|")
        // box.tag caches the rendered label signature. Anything else that writes this view's tag
        // would force a rebuild or, on a match, skip one.
        if (box.tag == sig) return
        box.tag = sig
        box.removeAllViews()
        labels.forEach { l ->
            val chip = LayoutInflater.from(ctx).inflate(R.layout.item_r413_tag, box, false) as TextView
            chip.text = l
            box.addView(chip)
        }
        // Reached only after a rebuild. On a signature match the earlier visibility, set for the
        // same labels, stays valid.
        box.visibility = if (box.childCount > 0) View.VISIBLE else View.GONE
    }

    /** Price label. Per-seat vehicles show it explicitly as "each × seats = total";
     *  otherwise the bare money string is shown. */
    private fun priceText(o: Offer): String =
        if (perSeat)
            /**
             * Example: price 5 with 3 seats reads "5 × 3 = 15".
             */
            Ui.money(o.price, currency) + " × " + seats +
                " = " + Ui.money(o.price * seats, currency)
        else Ui.money(o.price, currency)

    private fun rides(o: Offer): Int {
        val d = o.driver ?: return 0
        // rides takes precedence. totalRides is used only when rides is not positive.
        return if (d.rides > 0) d.rides else d.totalRides
    }

    private fun ratingLine(ctx: Context, o: Offer): String {
        val d = o.driver ?: return ""
        val parts = mutableListOf<String>()
        if (d.ratingCount > 0) parts.add("★ " + fmtRating(d.rating))
        rides(o).takeIf { it > 0 }?.let { parts.add(ctx.getString(R.string.r413_rides_n, it)) }
        return parts.joinToString(" · ")
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale, so 4.75 prints as
     * "4.8".
     */
    private fun fmtRating(r: Double): String = String.format(Locale.US, "%.1f", r)

    private fun attrColor(ctx: Context, attr: Int): Int {
        val tv = TypedValue()
        // An attribute the theme does not define falls back to R.color.ok.
        if (!ctx.theme.resolveAttribute(attr, tv, true)) return ContextCompat.getColor(ctx, R.color.ok)
        // A resource reference is resolved through ContextCompat. Otherwise tv.data already holds
        // the colour value.
        return if (tv.resourceId != 0) ContextCompat.getColor(ctx, tv.resourceId) else tv.data
    }

    /** Compact card, used for every position but the first. */
    class Holder(val binding: ItemOfferBinding) : RecyclerView.ViewHolder(binding.root)

    /** Hero card, used for the first position. */
    class HeroHolder(val binding: ItemOfferHeroBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val TYPE_HERO = 1
        private const val TYPE_COMPACT = 2

        /** Local order used when the backend sent no rank: price, then ETA,
         *  then higher rating first. */
        val LOCAL_ORDER = compareBy<Offer>(
            { it.price },
            { eta(it) },
            { -(it.driver?.rating ?: 0.0) },
        )

        /**
         * etaMin wins when positive. Otherwise etaMinutes is used as is, which may be 0.
         */
        fun eta(o: Offer): Int = if ((o.etaMin ?: 0) > 0) o.etaMin ?: 0 else o.etaMinutes
    }
}
