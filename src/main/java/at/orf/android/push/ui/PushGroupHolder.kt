/*
 * Inflates a topic row and shows the topic's name and optional description. When the row is
 * tapped, the bound topic is passed back through the callback. bind must run before any tap, since
 * the click listener reads pushTopic.
 */
package at.orf.android.push.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.push.models.PushTopic

class PushGroupHolder(view: View, private val clickCallback: (topic: PushTopic) -> Unit) :
    RecyclerView.ViewHolder(view) {

    /**
     * bind sets this and the click listener reads it. A tap before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pushTopic: PushTopic

    companion object {
        fun create(parent: ViewGroup, clickCallback: (topic: PushTopic) -> Unit): PushGroupHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_push_group, parent,
                false
            )
            return PushGroupHolder(view, clickCallback)
        }
    }

    init {
        itemView.setOnClickListener {
            clickCallback(pushTopic)
        }
    }

    fun bind(pushTopic: PushTopic) {
        this.pushTopic = pushTopic
        setName()
        setDescription()
    }

    private fun setName() {
        itemView.findViewById<TextView>(R.id.name)?.text = pushTopic.name
    }

    private fun setDescription() {
        // A null or empty description hides the view. Both branches set visibility because holders
        // are recycled across topics.
        if (pushTopic.description.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.description)?.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.description)?.text = pushTopic.description
            itemView.findViewById<TextView>(R.id.description)?.visibility = View.VISIBLE
        }
    }
}
