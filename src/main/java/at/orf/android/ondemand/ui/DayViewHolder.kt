/*
 * Renders one day cell of a day picker, showing a shortened weekday name and the day of month.
 * `bind` stores the day and fills both texts. `selectedBroadcastDay` marks the cell when its day
 * matches the selected one. A tap passes the last bound day, which may be null, to the callback.
 */
package at.orf.android.ondemand.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.sevendays.models.BroadcastDay

class DayViewHolder(view: View, private val clickCallback: (broadcastDay: BroadcastDay?) -> Unit) :
    RecyclerView.ViewHolder(view) {

    init {
        itemView.setOnClickListener {
            clickCallback.invoke(broadcastDay)
        }
    }

    private var broadcastDay : BroadcastDay? = null

    fun bind(broadcastDay: BroadcastDay?) {
        this.broadcastDay = broadcastDay
        setDayName()
        setDayDate()
    }

    /**
     * Days are compared by their day field. A null selection, or any mismatch, clears the selected
     * state, and background resource 0 removes the border. A match sets the selected state and
     * draws the border.
     */
    fun selectedBroadcastDay(selectedBroadcastDay: BroadcastDay?) {
        if(selectedBroadcastDay == null || broadcastDay?.day != selectedBroadcastDay.day) {
            itemView.isSelected = false
            itemView.setBackgroundResource(0)
        }else {
            itemView.isSelected = true
            itemView.setBackgroundResource(R.drawable.border)
        }
    }

    /**
     * The day of month is written without padding, so the fifth shows as 5.
     */
    private fun setDayDate() {
        broadcastDay?.dateISO?.let {
            itemView.findViewById<TextView?>(R.id.day_date)?.let {
                it.text = broadcastDay!!.dateISO!!.dayOfMonth.toString()
            }
        }
    }

    /**
     * The abbreviated weekday is cut to two characters and followed by a period. A three-letter
     * form thus becomes its first two letters plus ".", while shorter forms keep their full text
     * plus ".".
     */
    private fun setDayName() {
        broadcastDay?.dateISO?.let {
            var dayName = it.toString("EE")

            if(dayName.length > 2) {
                itemView.findViewById<TextView?>(R.id.day_name)?.let {
                    it.text = String.format("%s.",dayName.substring(IntRange(start = 0, endInclusive = 1)))
                }
            }else {
                itemView.findViewById<TextView?>(R.id.day_name)?.let {
                    it.text = String.format("%s.",dayName)
                }
            }

        }
    }

    companion object {
        fun create(parent: ViewGroup, clickCallback: (broadcastDay: BroadcastDay?) -> Unit): DayViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_ondemand_day, parent, false)
            return DayViewHolder(view, clickCallback)
        }
    }

}
