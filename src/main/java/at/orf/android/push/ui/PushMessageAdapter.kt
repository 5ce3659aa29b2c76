package at.orf.android.push.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.push.models.PushMessage

class PushMessageAdapter(
    private val dataSet: List<PushMessage>,
    private val clickCallback: (PushMessage) -> Unit
) : RecyclerView.Adapter<PushMessageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushMessageHolder =
        PushMessageHolder.create(parent, clickCallback)

    override fun onBindViewHolder(holder: PushMessageHolder, position: Int) {
        holder.bind(dataSet[position])
    }

    override fun getItemCount() = dataSet.size
}
