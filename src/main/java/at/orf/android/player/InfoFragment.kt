/*
 * Shows details of the current song and lets the user vote, share it as text, or mark it as a
 * favorite. onViewCreated wires the button listeners, reads the song from the fragment arguments,
 * then fills the views, and song details are only shown for music items. Button icons switch
 * between outline and filled drawables to show state, and the favorite state is read from and
 * written to the repository.
 */
package at.orf.android.player

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import at.orf.android.R
import at.orf.android.favorites.model.FavoriteSong
import at.orf.android.favorites.repository.FavoritesRepository
import at.orf.android.models.CurrentSong
import at.orf.android.ondemand.model.ItemType

import com.bumptech.glide.Glide

import org.koin.android.ext.android.inject

class InfoFragment : Fragment() {

    /**
     * Koin's inject resolves the repository lazily, on first access.
     */
    private val favoritesRepository: FavoritesRepository by inject()

    var currentSong: CurrentSong? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    /**
     * This event is triggered immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) but
     * before any saved state has been restored in to the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClickListener()
        // This must run before setData, which reads currentSong; the listeners read it only when
        // clicked.
        arguments?.let { currentSong = InfoFragmentArgs.fromBundle(it).currentSong }
        setData()
    }

    private fun initClickListener() {
        // A vote only swaps the button icon to its filled version and is never reset here.
        requireView().findViewById<Button>(R.id.vote_up).setOnClickListener {
            requireView().findViewById<Button>(R.id.vote_up).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_thumbs_up_filled_3x,
                0,
                0,
                0
            )
        }
        requireView().findViewById<Button>(R.id.vote_down).setOnClickListener {
            requireView().findViewById<Button>(R.id.vote_down)
                .setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_thumbs_down_filled_3x,
                    0,
                    0,
                    0
                )
        }
        requireView().findViewById<Button>(R.id.share).setOnClickListener {
            // Shares the plain text "interpreter - title" through the system chooser.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "${currentSong?.interpreter} - ${currentSong?.title}")
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, getString(R.string.info_button_share))
            startActivity(shareIntent)
        }
        requireView().findViewById<Button>(R.id.favorite).setOnClickListener {
            currentSong?.item?.let {
                // The Boolean returned by addFavorite becomes the shown state: true gives the
                // filled icon.
                val on = favoritesRepository.addFavorite(FavoriteSong(it.id, it))
                toggleFavorite(on)
            }
        }
    }

    /**
     * Uses the filled drawable for a favorite and the outline drawable otherwise.
     */
    private fun toggleFavorite(isFavorite: Boolean) {
        if (isFavorite)
            requireView().findViewById<Button>(R.id.favorite)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_filled_3x, 0, 0, 0)
        else
            requireView().findViewById<Button>(R.id.favorite).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_3x, 0, 0, 0)
    }

    private fun setData() {
        // For any item type other than MUSIC, every view keeps what the layout gives it.
        if (currentSong?.item?.type == ItemType.MUSIC.id) {
            // The interpreter row is hidden when the value is null or empty, and it is made
            // visible again otherwise.
            if (currentSong?.interpreter.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.interpret).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.interpret).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.interpret).text =
                    currentSong?.interpreter
            }
            requireView().findViewById<TextView>(R.id.title).text = currentSong?.title
            // Glide shows the logo until the cover loads, and crops the image to fill the view.
            Glide.with(this)
                .load(currentSong?.itemImageUrl)
                .centerCrop()
                .placeholder(R.drawable.logo)
                .into(requireView().findViewById<ImageView>(R.id.cover))
            // Starts the favorite icon in the state saved in the repository, so it matches earlier
            // toggles.
            currentSong?.item?.let { toggleFavorite(favoritesRepository.hasFavoriteWithId(it.id)) }
        }
    }

}
