/*
 * Binds a non-playable broadcast row. It sets the interpreter and title, hides the playing marker,
 * shows or hides the start time, colours the background by item type, and finally picks how many
 * lines the title may use, based on the interpreter's length. `bind` stores the item in a field
 * before `setData` reads it. The click listener, attached once in `init`, reads the same field at
 * tap time, so a tap reports whichever item was bound last.
 */
package at.orf.android.player.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType

class PlayerItemViewHolder(view: View, private val clickCallback: (BroadcastItem) -> Unit) :
    RecyclerView.ViewHolder(view) {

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

        itemView.findViewById<TextView>(R.id.interpret).apply {
            text = item.interpreter
        }

        itemView.findViewById<TextView>(R.id.title).apply {
            text = item.title
        }
        // This row never shows the playing marker.
        itemView.findViewById<TextView>(R.id.playing).isVisible = false

        // With a null type, the time field is hidden and the background cleared, so nothing of the
        // previous bind stays on this recycled view.
        item.type?.let { type ->
            val playable = item.isOnDemand
                    && (type == ItemType.BP.id
                    || type == ItemType.CONTRIBUTION.id
                    || type == ItemType.PR.id
                    || type == ItemType.NEWS.id
                    || type == ItemType.NEWS_EASY.id
                    || type == ItemType.WEATHER.id
                    || type == ItemType.TRAFFIC.id
                    || type == ItemType.SPORT.id
                    || type == ItemType.DJ.id
                    || type == ItemType.COMEDY.id)


            if (playable) {
                itemView.findViewById<TextView>(R.id.time).isVisible = true
                itemView.findViewById<TextView>(R.id.time).text =
                    item.startISO?.toString("HH:mm")
            } else {
                itemView.findViewById<TextView>(R.id.time).isVisible = false
            }

            // `single` throws if no ItemType, or more than one, has this id.
            val itemType = ItemType.values().single { it.id == item.type }
            itemView.setBackgroundColor(ContextCompat.getColor(context, itemType.color))
        } ?: run {
            itemView.findViewById<TextView>(R.id.time).isVisible = false
            itemView.setBackgroundResource(0)
        }

        // Runs after the type handling whatever the type was, because title lines depend only on
        // the interpreter.
        setInterpretLineHeight()
    }

    private fun setInterpretLineHeight() {
        // Without an interpreter, the title takes its line as well, for three in total.
        if (item.interpreter.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.interpret).isVisible = false
            itemView.findViewById<TextView>(R.id.title).maxLines = 3
        } else {
            val textView = itemView.findViewById<TextView>(R.id.interpret)
            textView.isVisible = true
            // rough estimate of how many characters fit on one line
            val maxCharCount = textView.measuredWidth / 27
            val interpreter = item.interpreter.toString()
            if (interpreter.length > maxCharCount) {
                itemView.findViewById<TextView>(R.id.title).maxLines = 1
            } else {
                itemView.findViewById<TextView>(R.id.title).maxLines = 2
            }
        }
    }

    companion object {

        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        fun create(
            parent: ViewGroup,
            clickCallback: (BroadcastItem) -> Unit
        ) = PlayerItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_player_item, parent, false),
            clickCallback
        )
    }
}
