/*
 * Inflates a row for the last push message and passes any tap on it to the callback. No data is
 * bound to the row.
 */
package at.orf.android.push.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R

class LastPushMessageHolder(view: View, private val clickCallback: () -> Unit) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, clickCallback: () -> Unit): LastPushMessageHolder {
            // The parent gives the row its layout params, and attachToRoot is false so the
            // RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_last_push_message, parent,
                false
            )
            return LastPushMessageHolder(view, clickCallback)
        }
    }

    init {
        itemView.setOnClickListener {
            clickCallback()
        }
    }
}
