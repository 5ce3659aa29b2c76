/*
 * Binds a playable broadcast row showing the start time and title. It colours the background by
 * item type, then picks one text colour and applies it to the time, the title and the play icon
 * tint. Like the plain row, it stores the item in a field during `bind`, and the click listener
 * set once in `init` reads that field when tapped.
 */
package at.orf.android.player.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType

class PlayerPlayableItemViewHolder(
    view: View,
    private val clickCallback: (BroadcastItem) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * Set only by `bind`; a tap before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: BroadcastItem

    init {
        itemView.setOnClickListener { clickCallback(item) }
    }

    fun bind(item: BroadcastItem) {
        this.item = item
        setData()
    }

    private fun setData() {
        val context = itemView.context

        itemView.findViewById<TextView>(R.id.time).apply {
            // With no start time, the text is set to null and the time shows empty.
            text = item.startISO?.toString("HH:mm")
        }
        itemView.findViewById<TextView>(R.id.title).apply {
            text = item.title
        }
        itemView.findViewById<TextView>(R.id.playing).isVisible = false

        // CONTRIBUTION, PR, SPORT and DJ rows get the secondary text colour. All other types, and
        // a null type, get the primary text colour.
        val colorOnPrimary: Int = if (item.type != null) {
            // `single` throws unless exactly one ItemType has this id.
            val type = ItemType.values().single { it.id == item.type }
            itemView.setBackgroundColor(ContextCompat.getColor(context, type.color))

            if (
                item.type == ItemType.CONTRIBUTION.id
                || item.type == ItemType.PR.id
                || item.type == ItemType.SPORT.id
                || item.type == ItemType.DJ.id
            ) {
                ContextCompat.getColor(context, R.color.colorSecondaryText)
            } else {
                ContextCompat.getColor(context, R.color.colorPrimaryText)
            }
        } else {
            ContextCompat.getColor(context, R.color.colorPrimaryText)
        }
        // One colour for time, title and icon keeps all three consistent against the type's
        // background.
        itemView.findViewById<TextView>(R.id.time).setTextColor(colorOnPrimary)
        itemView.findViewById<TextView>(R.id.title).setTextColor(colorOnPrimary)
        itemView.findViewById<ImageView>(R.id.play_button).setTint(colorOnPrimary)

    }

    /**
     * Declared as a member extension, so it is only callable inside this holder.
     */
    fun ImageView.setTint(color: Int) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
    }

    companion object {

        fun create(
            parent: ViewGroup,
            clickCallback: (BroadcastItem) -> Unit
        ) = PlayerPlayableItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_player_playable_item, parent, false),
            clickCallback
        )
    }
}
