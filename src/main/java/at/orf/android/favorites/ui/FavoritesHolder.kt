/*
 * Binds one favorite to a list row: it shows the interpreter and title, tints the background with
 * the item type's colour, and passes taps on the row and its delete button to the callbacks. The
 * listeners are set once in init but read the song only when clicked, so bind must have run before
 * any click.
 */
package at.orf.android.favorites.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.favorites.model.FavoriteSong
import at.orf.android.ondemand.model.ItemType

class FavoritesHolder(
    view: View,
    private val clickCallback: (FavoriteSong) -> Unit,
    private val clickRemoveCallback: (FavoriteSong) -> Unit
) : RecyclerView.ViewHolder(view) {

    init {
        itemView.setOnClickListener {
            clickCallback.invoke(song)
        }
        itemView.findViewById<ImageButton>(R.id.delete_button)?.setOnClickListener {
            clickRemoveCallback.invoke(song)
        }
    }

    /**
     * It has no initializer, so it is unset until bind; only the click lambdas and setData read
     * it.
     */
    private lateinit var song: FavoriteSong

    fun bind(song: FavoriteSong) {
        this.song = song
        setData()
    }

    private fun setData() {
        val broadcastItem = song.broadcastItem

        val interpreter = broadcastItem.interpreter
        itemView.findViewById<TextView>(R.id.interpret).text = interpreter

        // Hides the interpreter line when it is null or empty. The else branch matters because a
        // recycled row may still be GONE from an earlier item.
        if (interpreter.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.interpret).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.interpret).visibility = View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.title)?.text = broadcastItem.title


        val ctx = itemView.context
        // Requires exactly one ItemType whose id equals the item's type; single throws if none or
        // several match.
        itemView.setBackgroundColor(
            ContextCompat.getColor(
                ctx, ItemType.values().single { it.id == broadcastItem.type }.color
            )
        )
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickCallback: (FavoriteSong) -> Unit,
            clickRemoveCallback: (FavoriteSong) -> Unit
        ): FavoritesHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_favorites, parent, false)
            return FavoritesHolder(view, clickCallback, clickRemoveCallback)
        }
    }
}
