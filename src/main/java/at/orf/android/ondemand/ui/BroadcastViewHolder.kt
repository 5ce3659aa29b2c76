/*
 * Renders one broadcast row with its time, its title, a dimmed look for items that cannot be
 * played yet, and a Live or Playing label. `bind` stores the broadcast and then refreshes each of
 * these parts from it. A tap forwards the broadcast's id, program key, day and future flag to the
 * callback supplied through `create`.
 */
package at.orf.android.ondemand.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.Broadcast

class BroadcastViewHolder(
    view: View,
    private val clickCallback: (broadcastId: Int, programKey: String, day: Int, doShowToast: Boolean) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * The listener reads `broadcast` when the tap happens, so it sees whatever `bind` last stored.
     * Taps are ignored until a broadcast with a non-empty programKey is bound. The last argument
     * tells the receiver whether the item is not yet playable.
     */
    init {
        itemView.setOnClickListener {
            broadcast?.let {
                if(!it.programKey.isNullOrEmpty())
                    clickCallback.invoke(it.id, it.programKey, it.broadcastDay, isAfterNow(it))
            }
        }
    }

    private var broadcast : Broadcast? = null

    fun bind(broadcast: Broadcast?) {
        this.broadcast = broadcast
        setTime()
        setTitle()
        toggleAlpha()
        toggleLiveAndPlaying()
    }

    /**
     * Not-yet-playable rows are drawn at half opacity. Views are recycled, so the else branch must
     * restore full opacity.
     */
    private fun toggleAlpha() {
        if(isAfterNow(broadcast))  {
            itemView.findViewById<TextView>(R.id.time).alpha = .5f
            itemView.findViewById<TextView>(R.id.title).alpha = .5f
        } else {
            itemView.findViewById<TextView>(R.id.time).alpha = 1f
            itemView.findViewById<TextView>(R.id.title).alpha = 1f
        }
    }

    /**
     * True when the start lies in the future, or when the broadcast exists but is not on demand. A
     * null broadcast gives false.
     */
    private fun isAfterNow(broadcast: Broadcast?) : Boolean {
        return (broadcast?.startISO?.isAfterNow == true) || (broadcast != null && !broadcast.isOnDemand)
    }

    /**
     * Live takes precedence over Playing. A selected broadcast that is currently airing therefore
     * shows Live.
     */
    private fun toggleLiveAndPlaying() {
        val playingView = itemView.findViewById<TextView>(R.id.playing)

        if(isLive()) {
            playingView.visibility = View.VISIBLE
            playingView.text = "Live"
        }else{
            if(broadcast?.isSelected == true) {
                playingView.visibility = View.VISIBLE
                playingView.text = "Playing"
            }else{
               playingView.visibility = View.GONE
            }
        }
    }

    /**
     * Live means the start has passed and the end has not. Either time being null gives false.
     */
    private fun isLive() : Boolean {
        return broadcast?.startISO?.isBeforeNow == true && broadcast?.endISO?.isAfterNow == true
    }

    private fun setTitle() {
        itemView.findViewById<TextView?>(R.id.title)?.let {
            it.text = broadcast?.title
        }
    }

    private fun setTime() {
        itemView.findViewById<TextView?>(R.id.time)?.let {
            it.text = broadcast?.niceTimeISO?.toString("HH:mm")
        }
    }

    companion object {
        fun create(parent: ViewGroup, clickCallback: (broadcastId: Int, programKey: String, day: Int, doShowToast: Boolean) -> Unit): BroadcastViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_ondemand_broadcast, parent, false)
            return BroadcastViewHolder(view, clickCallback)
        }
    }
}
