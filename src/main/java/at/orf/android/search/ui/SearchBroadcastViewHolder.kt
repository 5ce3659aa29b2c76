/*
 * Binds one search hit to a reusable list row and sends row clicks back to the caller. bind stores
 * the hit's broadcast and highlights, then toggleStates clears the content and time text views and
 * refills them according to the broadcast's one-letter state code. Completed, playing and
 * scheduled broadcasts all get a bold title, an optional plain-text subtitle and a short date
 * line, each built with TypoStringBuilder. The click listener reads whatever broadcast the row was
 * last bound to, so a row that was never bound ignores clicks.
 */
package at.orf.android.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.search.models.BroadcastSearch
import at.orf.android.search.models.Highlights
import at.orf.android.search.models.Hit
import at.orf.android.util.TypoStringBuilder

class SearchBroadcastViewHolder(
    view: View,
    private val clickCallback: (BroadcastSearch) -> Unit
) :
    RecyclerView.ViewHolder(view) {

    /**
     * The listener is set once per holder but reads broadcast at click time, so after the row is
     * reused it reports the newest bound broadcast.
     */
    init {
        itemView.setOnClickListener {
            broadcast?.let { clickCallback(it) }
        }
    }

    /**
     * Both fields belong to the current bind only and are overwritten on every call to bind.
     */
    private var broadcast: BroadcastSearch? = null
    private var highlights: Highlights? = null

    /**
     * State codes compared with broadcast.state in toggleStates; any other value falls through and
     * leaves the row empty.
     */
    val SCHEDULED = "S"
    val PLAYING = "P"
    val COMPLETED = "C"


    companion object {
        fun create(parent: ViewGroup, clickCallback: (BroadcastSearch) -> Unit): SearchBroadcastViewHolder {
            // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
            // only so the root's layout params are resolved.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
            return SearchBroadcastViewHolder(view, clickCallback)
        }
    }

    /**
     * Rows are recycled, so each bind replaces both fields and redraws, which clears text left
     * over from the previous item.
     */
    fun bind(data: Hit) {
        broadcast = data.data
        highlights = data.highlights
        toggleStates()
    }

    private fun toggleAlpha() {
        // If either value is null the method returns early, and the row keeps whatever alpha it
        // had before.
        if(broadcast?.startISO == null || broadcast?.isOnDemand == null) {
            return
        }

        val layout = itemView.findViewById<ConstraintLayout>(R.id.root_layout)
        // The row is dimmed to 0.5 unless the start lies in the past and the broadcast is on
        // demand; for example, a start in the future gives 0.5 even when isOnDemand is true.
        if(broadcast?.startISO?.isAfterNow != false || broadcast?.isOnDemand != true) {
            layout?.alpha = 0.5F
        } else {
            layout?.alpha = 1F
        }
    }

    /**
     * Both text views are emptied first, so a null state or any code other than the three above
     * leaves them empty instead of showing a previous bind's broadcast.
     */
    private fun toggleStates() {
        itemView.findViewById<TextView>(R.id.content)?.text = null
        itemView.findViewById<TextView>(R.id.time)?.text = null
        val state = broadcast?.state
        // "C" and "P" share one rendering path, and "S" uses the scheduled path.
        if (state == COMPLETED || state == PLAYING) {
            broadcastNormal()
        } else if (state == SCHEDULED) {
            broadcastScheduled()
        }
    }


    private fun broadcastNormal() {
        // If the title or subtitle is missing, both the content and the time stay empty.
        if (broadcast?.title == null || broadcast?.subtitle == null)
            return
        // The non-null assertions rely on the null check just above, since broadcast is only
        // reassigned in bind.
        setContent(broadcast!!.title!!, R.color.colorPrimaryText, broadcast!!.subtitle!!, R.color.colorPrimaryText)
        setTime()
    }

    private fun broadcastScheduled() {
        if (broadcast?.title == null || broadcast?.subtitle == null)
            return
        setContent(broadcast!!.title!!, R.color.colorPrimaryText, broadcast!!.subtitle!!, R.color.colorPrimaryText)
        // Same content as broadcastNormal; only the time line is requested with scheduled set to
        // true.
        setTime(true)
    }

    private fun setContent(title: String, resSubtitleColor: Int, subtitle: String, resTitleColor: Int) {
        val builder = TypoStringBuilder(itemView.context)
            .append(title)
            .color(resTitleColor)
            .bold()
            .fontSize(R.dimen.font_size_35)
            .fontSize(R.dimen.font_size_32)

        // The subtitle is shown only when the hit has highlights with no title highlight and the
        // subtitle is not empty; with no highlights at all, only the title appears.
        if (highlights != null && highlights?.title == null && subtitle != "") {
            builder.appendEmptyLine()
                .append(HtmlCompat.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim())
                .color(resSubtitleColor)
                .fontSize(R.dimen.font_size_24)
        }
        val view = itemView.findViewById<TextView>(R.id.content)
        view?.text = builder.build()
    }

    private fun setTime(scheduled: Boolean = false) {
        // The pattern gives an abbreviated weekday, the day without padding and a two-digit month,
        // each followed by a dot, in the default locale.
        val builder = TypoStringBuilder(itemView.context)
            .append(broadcast?.startISO?.toString("EE, d.MM."))
            .color(R.color.colorPrimaryText)
            .fontSize(R.dimen.font_size_28)

        val view = itemView.findViewById<TextView>(R.id.time)
        view?.text = builder.build()
    }
}
