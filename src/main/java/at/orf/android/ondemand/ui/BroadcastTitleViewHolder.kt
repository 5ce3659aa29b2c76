/*
 * Renders the date header row of a broadcast list. `bind` stores a Broadcast and writes its start
 * time into the title view as a short weekday plus a dd.MM.yyyy date. If the broadcast or its
 * start is null, the text is left as it was. Instances are inflated by the companion `create`.
 */
package at.orf.android.ondemand.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.Broadcast

class BroadcastTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var broadcast : Broadcast? = null

    fun bind(broadcast: Broadcast?) {
        this.broadcast = broadcast
        setTitle()
    }

    private fun setTitle() {
        broadcast?.startISO?.let {
            itemView.findViewById<TextView?>(R.id.title)?.let {
                it.text = String.format("%s %s",getDayNameWithMaxTwoChars(), broadcast!!.startISO!!.toString("dd.MM.yyyy"))
            }
        }
    }

    /**
     * Trims the abbreviated weekday from pattern EE to at most two characters, so a three-letter
     * form keeps only its first two. Returns an empty string when no start time is bound.
     */
    private fun getDayNameWithMaxTwoChars() : String {
        var dayName = broadcast?.startISO?.toString("EE") ?: ""
        if(dayName.length > 2) {
            dayName = dayName.substring(IntRange(start = 0, endInclusive = 1))
        }

        return dayName
    }

    companion object {
        fun create(parent: ViewGroup): BroadcastTitleViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_ondemand_title, parent, false)
            return BroadcastTitleViewHolder(view)
        }
    }
}
