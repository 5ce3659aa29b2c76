/*
 * Binds one push topic to a row with its name, an optional description and a subscribe switch that
 * a progress bar replaces while loading. bind detaches the switch listener, writes every view from
 * the topic, and only then reattaches the listener, so programmatic changes to the switch never
 * reach the callback. A user toggle passes the bound topic to the callback and then detaches
 * itself.
 */
package at.orf.android.push.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.push.models.PushTopic

class PushItemHolder(
    view: View,
    private val clickCallback: (PushTopic) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * Set by bind; the switch listener reads it, so bind must run before addListener.
     */
    private lateinit var pushTopic: PushTopic

    fun bind(pushTopic: PushTopic) {
        this.pushTopic = pushTopic

        // Must come before setSubscribed: setting isChecked while a listener is attached would
        // fire the callback as if the user had toggled.
        removeListener()

        setName()

        setDescription()

        setSubscribed()

        setLoading()

        addListener()
    }

    fun addListener() {
        itemView.findViewById<SwitchCompat>(R.id.subscribe).setOnCheckedChangeListener { _, _ ->
            clickCallback.invoke(pushTopic)
            // Detached after the first toggle, so further taps are not reported until the row is
            // bound again.
            removeListener()
        }
    }

    fun removeListener() {
        itemView.findViewById<SwitchCompat>(R.id.subscribe).setOnCheckedChangeListener(null)
    }

    private fun setDescription() {
        pushTopic.description.let { description ->
            if (description.isNullOrEmpty()) {
                // A null or empty description hides the view, so it takes no space in the row.
                itemView.findViewById<TextView>(R.id.description)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.description)?.text = pushTopic.description
                itemView.findViewById<TextView>(R.id.description)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setName() {
        itemView.findViewById<TextView>(R.id.name)?.text = pushTopic.name
    }

    private fun setSubscribed() {
        pushTopic.isSubscribed.let { isSubscribed ->
            if (isSubscribed != null) {
                itemView.findViewById<SwitchCompat>(R.id.subscribe)?.isChecked = isSubscribed
            }
        }
    }

    private fun setLoading() {
        if (pushTopic.isLoading) {
            // INVISIBLE keeps the switch's space, so the progress bar takes its place without
            // shifting the row.
            itemView.findViewById<SwitchCompat>(R.id.subscribe)?.visibility = View.INVISIBLE
            itemView.findViewById<ProgressBar>(R.id.loading)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<SwitchCompat>(R.id.subscribe)?.visibility = View.VISIBLE
            itemView.findViewById<ProgressBar>(R.id.loading)?.visibility = View.INVISIBLE
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickCallback: (PushTopic) -> Unit
        ): PushItemHolder {
            return PushItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_push_item, parent, false),
                clickCallback
            )
        }
    }
}
