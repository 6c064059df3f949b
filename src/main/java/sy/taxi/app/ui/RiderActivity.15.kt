/*
 * Shows a list of suggestion rows in a RecyclerView. Each row carries its own click, delete and
 * voice callbacks, so all behaviour comes from the data. Callers pass a list to submit, which
 * replaces the adapter's rows and redraws them all.
 */
package sy.taxi.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import sy.taxi.app.R
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.databinding.ItemSuggestionBinding

class RiderActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRiderBinding

    /**
     * lat and lng are never read by the adapter; onClick is required, while the delete and voice
     * actions are optional.
     */
    data class Suggestion(
        val icon: Int,
        val title: String,
        val sub: String,
        val lat: Double? = null,
        val lng: Double? = null,
        val onDelete: (() -> Unit)? = null,
        val onVoice: (() -> Unit)? = null,
        val hasVoice: Boolean = false,
        val onClick: () -> Unit
    )

    /**
     * It is declared inner so that binding can call the activity's getString.
     */
    inner class SuggestionAdapter : RecyclerView.Adapter<SuggestionAdapter.Holder>() {
        private val items = mutableListOf<Suggestion>()
        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * do not show until submit is called again.
         */
        fun submit(list: List<Suggestion>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = ItemSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Holder(v)
        }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val s = items[position]
            holder.b.sugIcon.setImageResource(s.icon)
            holder.b.sugTitle.text = s.title
            holder.b.sugSub.text = s.sub
            // A blank subtitle, such as one made only of spaces, hides the view.
            holder.b.sugSub.isVisible = s.sub.isNotBlank()
            holder.b.sugDelete.isVisible = s.onDelete != null
            // Recycled holders keep their old listeners, so every listener is set again on each
            // bind.
            holder.b.sugDelete.setOnClickListener { s.onDelete?.invoke() }
            // Mic button to attach/replace the stored voice label, dimmed when
            // none exists yet. Hidden for rows without a voice action.
            holder.b.sugVoice.isVisible = s.onVoice != null
            holder.b.sugVoice.alpha = if (s.hasVoice) 1f else 0.55f
            holder.b.sugVoice.contentDescription = getString(
                if (s.hasVoice) R.string.v411_fav_has_voice else R.string.v411_fav_add_voice
            )
            holder.b.sugVoice.setOnClickListener { s.onVoice?.invoke() }
            // A tap anywhere on the row runs that row's onClick.
            holder.b.root.setOnClickListener { s.onClick() }
        }
        inner class Holder(val b: ItemSuggestionBinding) : RecyclerView.ViewHolder(b.root)
    }

}
