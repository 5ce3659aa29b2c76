/*
 * Renders one highlight row with its title, its text with HTML stripped, and the time left until
 * expiry. The expiry time is shown as a pluralised count of days, hours or minutes. A tap forwards
 * the program key, broadcast day and id to the callback given to `create`.
 */
package at.orf.android.ondemand.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.models.Highlight
import at.orf.android.util.stripHTML
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes

class HighlightViewHolder(
    view: View,
    private val clickCallback: (programKey: String, broadcastDay: Int, itemId: Int) -> Unit
) :
    RecyclerView.ViewHolder(view) {

    private var highlight: Highlight? = null

    /**
     * Taps are ignored unless a highlight is bound with a non-empty programKey and a non-null
     * broadcastDay.
     */
    init {
        itemView.setOnClickListener {
            highlight?.let {
                if(!it.programKey.isNullOrEmpty() && it.broadcastDay != null) {
                    clickCallback.invoke(it.programKey, it.broadcastDay, it.id)
                }
            }
        }
    }

    fun bind(highlight: Highlight?) {
        this.highlight = highlight
        setText()
        setTitle()
        setExpiryTime()
    }

    private fun setTitle() {
        itemView.findViewById<TextView?>(R.id.title)?.let {
            it.text = highlight?.title
        }
    }

    private fun setText() {
        itemView.findViewById<TextView?>(R.id.description)?.let {
            it.text = highlight?.text?.stripHTML()
        }
    }

    private fun setExpiryTime() {
        itemView.findViewById<TextView?>(R.id.time)?.let {
            it.text = getFormattedDateString()
        }
    }

    /**
     * Chooses the largest unit that has at least one whole step before expiry. For example, 30
     * hours away gives 1 day, 90 minutes gives 1 hour, and 20 minutes gives 20 minutes. Each check
     * and count calls `DateTime.now()` again.
     */
    private fun getFormattedDateString(): String {
        return when {
            isInDays() -> createInDaysString()
            isInHours() -> createInHoursString()
            else -> createInMinutesString()
        }
    }

    /**
     * Used once fewer than one whole hour is left. An expiry in the past yields zero or a negative
     * count.
     */
    private fun createInMinutesString(): String {
        val minutes = Minutes.minutesBetween(DateTime.now(), highlight?.expiryISO).minutes
        // The count is used twice: it selects the plural form and fills the format argument.
        return itemView.resources.getQuantityString(R.plurals.minutes, minutes, minutes)
    }

    private fun createInDaysString(): String {
        // Only whole days are counted, so 47 hours gives 1.
        val days = Days.daysBetween(DateTime.now(), highlight?.expiryISO).days
        return itemView.resources.getQuantityString(R.plurals.days, days, days)
    }

    private fun createInHoursString(): String {
        val hours = Hours.hoursBetween(DateTime.now(), highlight?.expiryISO).hours
        return itemView.resources.getQuantityString(R.plurals.hours, hours, hours)
    }

    /**
     * Becomes true only after a full 24 hours remain.
     */
    private fun isInDays(): Boolean {
        return Days.daysBetween(DateTime.now(), highlight?.expiryISO)
            .isGreaterThan(Days.ZERO)
    }

    private fun isInHours(): Boolean {
        return Hours.hoursBetween(DateTime.now(), highlight?.expiryISO)
            .isGreaterThan(Hours.ZERO)
    }

    companion object {
        fun create(parent: ViewGroup, clickCallback: (programKey: String, broadcastDay: Int, itemId: Int) -> Unit): HighlightViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_highlight, parent, false)
            return HighlightViewHolder(view, clickCallback)
        }
    }
}
