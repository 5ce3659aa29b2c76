/*
 * Feeds a list with a description row, an optional last-messages row, and then one row per topic.
 * Position 0 is always the description. When addLastMessages is set, position 1 is the
 * last-messages row and topics start at 2; otherwise they start at 1. showLoading and hideLoading
 * change the shared topic objects and redraw the whole list.
 */
package at.orf.android.push.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.push.models.PushTopic

class PushTopicsAdapter(
    private val addLastMessages: Boolean,
    private val description: String?,
    private val dataSet: List<PushTopic>,
    private val topicItemClicked: (PushTopic) -> Unit,
    private val topicGroupClicked: (PushTopic) -> Unit,
    private val lastMessagesClicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Maps a list position to a dataSet index. For example, with the header on, position 4
        // maps to dataSet[2]. The index is only used for topic rows.
        val itemPosition =
            if (hasLastMessagesHeader()) {
                position - 2
            } else {
                position - 1
            }

        when (getItemViewType(position)) {
            // The description may be null and is passed on as it is.
            R.layout.item_push_description -> (holder as PushDescriptionHolder).bind(description)

            R.layout.item_push_group -> (holder as PushGroupHolder).bind(dataSet[itemPosition])

            R.layout.item_push_item -> (holder as PushItemHolder).bind(dataSet[itemPosition])

            R.layout.item_last_push_message ->
                (holder as LastPushMessageHolder) // nothing to bind actually
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =

        when (viewType) {
            R.layout.item_push_description -> PushDescriptionHolder.create(parent)
            R.layout.item_push_group -> PushGroupHolder.create(parent, topicGroupClicked)
            R.layout.item_push_item -> PushItemHolder.create(parent, topicItemClicked)
            R.layout.item_last_push_message -> LastPushMessageHolder.create(parent, lastMessagesClicked)

            else -> throw IllegalArgumentException("unknown view type $viewType")
        }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> R.layout.item_push_description
            position == 1 && hasLastMessagesHeader() -> R.layout.item_last_push_message
            else -> {
                val itemPosition = if (hasLastMessagesHeader()) {
                    position - 2
                } else {
                    position - 1
                }

                // Null or empty childTopics gives a plain switch row; any children give a group
                // row.
                if (dataSet[itemPosition].childTopics.isNullOrEmpty()) {
                    R.layout.item_push_item
                } else {
                    R.layout.item_push_group
                }
            }
        }
    }

    /**
     * Adds one row for the description and one more for the last-messages row. For example, three
     * topics with the header give five rows.
     */
    override fun getItemCount(): Int = if (hasLastMessagesHeader()) {
        dataSet.size + 2
    } else {
        dataSet.size + 1
    }

    private fun hasLastMessagesHeader(): Boolean = addLastMessages

    fun showLoading(topicId: String, isSubscribed: Boolean) {
        // Every dataSet entry with a matching id is updated; child topics nested inside groups are
        // not searched.
        dataSet.forEach {
            if (it.id == topicId) {
                it.isLoading = true
                it.isSubscribed = isSubscribed
            }
        }

        // Redraws the full list because the position of the changed topic is not tracked.
        notifyDataSetChanged()
    }

    fun hideLoading(topicId: String, isSubscribed: Boolean) {
        dataSet.forEach {
            if (it.id == topicId) {
                it.isLoading = false
                it.isSubscribed = isSubscribed
            }
        }

        notifyDataSetChanged()
    }
}
