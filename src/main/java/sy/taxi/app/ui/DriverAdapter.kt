/*
 * Shows a list of drivers, one row each with name, car details, arrival time, a status dot, a
 * price and one action button. The activity fills it through submit, which replaces the whole list
 * and redraws every row. It also sets preferredId, chooseEnabled, basePrice and currency, which
 * reach the rows only when they are next bound. Each row's button calls onAcceptOffer when the
 * driver has an open offer and onChoose otherwise.
 */
package sy.taxi.app.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import sy.taxi.app.R
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.databinding.ItemDriverBinding
import sy.taxi.app.util.Ui

class DriverAdapter(
    private val onChoose: (DriverInfo) -> Unit,
    private val onAcceptOffer: (DriverInfo) -> Unit,
) : RecyclerView.Adapter<DriverAdapter.Holder>() {

    private val items = ArrayList<DriverInfo>()
    /**
     * Id of the driver to mark as preferred. A value of 0 or less marks no one by id, but a
     * driver's own isPreferred flag still counts.
     */
    var preferredId: Int = 0
    var chooseEnabled: Boolean = true
    var basePrice: Double = 0.0
    var currency: String = ""

    fun submit(list: List<DriverInfo>) {
        items.clear(); items.addAll(list); notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val b = ItemDriverBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(b)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val d = items[position]
        val b = holder.binding
        val ctx = b.root.context
        // A driver is preferred by his own flag or by matching preferredId; with preferredId 7,
        // the driver with id 7 is marked even if his flag is false.
        val isPreferred = d.isPreferred || (preferredId > 0 && d.id == preferredId)

        b.nameText.text = if (isPreferred) ctx.getString(R.string.drv_preferred, d.name) else d.name

        // Builds e.g. "car • plate • ★ rating • distance", leaving out the plate when blank, the
        // rating when there are no ratings and the distance when it is zero.
        val details = StringBuilder()
        details.append(d.car)
        if (d.plate.isNotBlank()) details.append(" \u2022 ").append(d.plate)
        if (d.ratingCount > 0) details.append(" \u2022 \u2605 ").append(d.rating)
        if (d.distanceKm > 0) details.append(" \u2022 ").append(Ui.km(d.distanceKm))
        b.detailText.text = details.toString()

        b.etaText.text = if (d.etaMinutes > 0) Ui.minutes(d.etaMinutes) else ""

        b.statusDot.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(ctx, if (d.isGreen) R.color.ok else R.color.danger))

        val offer = d.offer
        // An open offer shows the driver's own price and turns the button into accepting it,
        // visible whatever chooseEnabled or availability say.
        if (offer != null && offer.isOpen()) {
            b.priceText.text = ctx.getString(R.string.drv_his_offer, Ui.money(offer.price, currency))
            b.chooseButton.text = ctx.getString(R.string.drv_accept_his_offer)
            b.chooseButton.visibility = View.VISIBLE
            b.chooseButton.setOnClickListener { onAcceptOffer(d) }
        } else {
            b.priceText.text = if (basePrice > 0) Ui.money(basePrice, currency) else ""
            b.chooseButton.text = ctx.getString(
                if (isPreferred) R.string.drv_unchoose else R.string.drv_choose_driver
            )
            // GONE rather than disabled, so the row keeps no empty button space when choosing is
            // off or the driver is unavailable.
            b.chooseButton.visibility =
                if (chooseEnabled && d.isAvailable) View.VISIBLE else View.GONE
            b.chooseButton.setOnClickListener { onChoose(d) }
        }
    }

    class Holder(val binding: ItemDriverBinding) : RecyclerView.ViewHolder(binding.root)
}
