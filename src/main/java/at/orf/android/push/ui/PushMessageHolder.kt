/*
 * Binds one push message to a row with its title, text, date, an optional image and an arrow that
 * shows only when the message carries a URL. The click listener is installed once in init and
 * reads whichever message the last bind stored, so a recycled row reports its current message.
 */
package at.orf.android.push.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.push.models.PushMessage

import com.bumptech.glide.Glide

class PushMessageHolder(
    view: View,
    private val clickCallback: (PushMessage) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * Must be set by bind before the row can be clicked, because the click listener reads it.
     */
    private lateinit var pushMessage: PushMessage

    init {
        itemView.setOnClickListener {
            clickCallback.invoke(pushMessage)
        }
    }

    fun bind(pushMessage: PushMessage) {
        this.pushMessage = pushMessage

        setTitle()

        setMessage()

        setDate()

        setImage()

        toggleArrow()
    }

    private fun setTitle() {
        itemView.findViewById<TextView>(R.id.title)?.text = pushMessage.title
    }

    private fun setMessage() {
        itemView.findViewById<TextView>(R.id.message)?.text = pushMessage.content
    }

    /**
     * A null date writes null, which a TextView shows as empty; otherwise the pattern gives a
     * two-digit day and month and a four-digit year, joined by dots.
     */
    private fun setDate() {
        itemView.findViewById<TextView>(R.id.date)?.text =
            pushMessage.creationDate?.toString("dd.MM.yyyy")
    }

    private fun toggleArrow() {
        pushMessage.url.let { url ->
            if (url.isNullOrEmpty()) {
                // With no URL there is nothing to open, so the arrow is removed from the layout.
                itemView.findViewById<ImageView>(R.id.arrow)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.arrow)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setImage() {
        pushMessage.imageUrl.let { imageUrl ->
            if (imageUrl.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.image)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.image)?.visibility = View.VISIBLE

                // Only reached for a non-empty URL; Glide loads the image asynchronously into the
                // view.
                Glide.with(itemView.context)
                    .load(pushMessage.imageUrl)
                    .into(itemView.findViewById<ImageView>(R.id.image))
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickCallback: (PushMessage) -> Unit
        ): PushMessageHolder =
            PushMessageHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_push_message, parent, false),
                clickCallback
            )
    }
}
