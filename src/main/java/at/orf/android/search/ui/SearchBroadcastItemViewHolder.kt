/*
 * Renders one broadcast-item search hit as styled title and subtitle text plus a start time,
 * dimmed unless it can already be played on demand. bind stores the hit's data first, then chooses
 * a layout by item type and sets the alpha; every later step and the click listener read that
 * stored item. The type decides the title format, whether a music icon leads it, and whether the
 * clock time appears above the date.
 */
package at.orf.android.search.ui

import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.ItemType
import at.orf.android.search.models.BroadcastSearch
import at.orf.android.search.models.Hit
import at.orf.android.util.TypoStringBuilder

class SearchBroadcastItemViewHolder constructor(
    view: View,
    private val clickCallback: (broadcastItem: BroadcastSearch) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * Null until bind runs, so clicks before the first bind do nothing.
     */
    private var broadcastItem: BroadcastSearch? = null

    init {
        itemView.setOnClickListener {
            broadcastItem?.let { item ->
                clickCallback.invoke(item)
            }
        }
    }

    companion object {

        /**
         * Inflates without attaching to the parent, because RecyclerView attaches the view itself.
         */
        fun create(
            parent: ViewGroup,
            clickCallback: (broadcastItem: BroadcastSearch) -> Unit
        ): SearchBroadcastItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_search_result, parent, false)
            return SearchBroadcastItemViewHolder(view = view, clickCallback = clickCallback)
        }
    }

    fun bind(data: Hit) {
        // Must be set before the two calls below, which read this field instead of taking
        // arguments.
        broadcastItem = data.data
        toggleTypes()
        toggleAlpha()
    }

    private fun toggleAlpha() {
        val startISO = broadcastItem?.startISO
        val isOnDemand = broadcastItem?.isOnDemand
        // If either value is missing, the alpha is left as it is.
        if (startISO != null && isOnDemand != null) {
            // Full opacity only when the start is not in the future and isOnDemand is true; a
            // future start or isOnDemand false gives 0.5.
            if (!startISO.isAfterNow && isOnDemand) {
                itemView.findViewById<ConstraintLayout>(R.id.root_layout)?.let {
                    it.alpha = 1.0f
                }
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.root_layout)?.let {
                    it.alpha = 0.5f
                }
            }
        }
    }

    private fun toggleTypes() {
        val type = broadcastItem?.type
        when {
            (type == ItemType.NEWS.id || type == ItemType.NEWS_EASY.id || type == ItemType.CONTRIBUTION.id || type == ItemType.PR.id || type == ItemType.SPORT.id) && type != ItemType.DJ.id -> {
                broadcastItemContribution()
            }
            type == ItemType.MUSIC.id -> {
                broadcastItemMusic()
            }
            else -> {
                broadcastItemOther()
            }
        }
    }

    private fun broadcastItemContribution() {
        val title = broadcastItem?.title
        val broadcastTitle = broadcastItem?.broadcast?.title
        // Nothing is set, not even the time, unless both the title and the broadcast title are
        // non-null.
        title?.let { t ->
            broadcastTitle?.let { bT ->
                setContent(
                    title = t,
                    resTitleColor = R.color.colorPrimaryText,
                    subtitle = bT,
                    resSubtitleColor = R.color.colorPrimaryText,
                    addMusicIcon = false
                )
                setTime()
            }
        }
    }

    private fun broadcastItemMusic() {
        val interpreter = broadcastItem?.interpreter
        val title = broadcastItem?.title
        val broadcastTitle = broadcastItem?.broadcast?.title
        // Needs interpreter, title and broadcast title; for example, interpreter "A" and title "B"
        // give the title "A - B" with the music icon and the date only.
        interpreter?.let { i ->
            title?.let { t ->
                broadcastTitle?.let { bT ->
                    setContent(
                        title = "$i - $t",
                        resTitleColor = R.color.colorPrimaryTextTransparent,
                        subtitle = bT,
                        resSubtitleColor = R.color.colorPrimaryText,
                        addMusicIcon = true
                    )
                    setTime(withTime = false)
                }
            }
        }
    }

    private fun broadcastItemOther() {
        val title = broadcastItem?.title
        val broadcastTitle = broadcastItem?.broadcast?.title
        title?.let { t ->
            broadcastTitle?.let { bT ->
                setContent(
                    title = t,
                    resTitleColor = R.color.colorPrimaryText,
                    subtitle = bT,
                    resSubtitleColor = R.color.colorPrimaryText,
                    addMusicIcon = false
                )
                setTime()
            }
        }
    }

    private fun setContent(
        title: String,
        resTitleColor: Int,
        subtitle: String,
        resSubtitleColor: Int,
        addMusicIcon: Boolean
    ) {
        val context = itemView.context
        val builder = TypoStringBuilder(context)
        // The leading space is the placeholder character that the ImageSpan over index 0 to 1
        // replaces with the icon.
        val text = if (addMusicIcon) " $title" else title
        builder.append(text).color(resTitleColor).fontSize((R.dimen.font_size_28))
        // An empty subtitle adds neither the blank line nor the bold subtitle.
        if ("" != subtitle) {
            builder.appendEmptyLine().append(subtitle).color(resSubtitleColor).bold()
                    .fontSize(R.dimen.font_size_32)
        }
        val sb = builder.build()
        if (addMusicIcon) {
            sb.setSpan(
                ImageSpan(context, R.drawable.ic_music_note_yellow_18dp, ImageSpan.ALIGN_BASELINE),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        itemView.findViewById<TextView>(R.id.content)?.let {
            it.text = sb
        }
    }

    private fun setTime(withTime: Boolean = true) {
        val builder = TypoStringBuilder(itemView.context)
        if (withTime) {
            // Time and date both come from startISO; with withTime, "HH:mm " and a blank line come
            // before the "EE, d.MM." date, so a start at 14:05 shows 14:05 above the weekday and
            // day.month.
            builder.append(broadcastItem?.startISO?.toString("HH:mm "))
                .color(R.color.colorPrimaryText).fontSize(R.dimen.font_size_28).appendEmptyLine()
        }
        builder
            .append(broadcastItem?.startISO?.toString("EE, d.MM."))
            .color(R.color.colorPrimaryText)
            .fontSize(R.dimen.font_size_28)
        itemView.findViewById<TextView>(R.id.time)?.let {
            it.text = builder.build()
        }
    }

}
