/*
 * Displays the stored favorites in a swipe-to-refresh list. The user can remove entries, tap music
 * items, and share the whole list as plain text from the options menu. Every change reloads the
 * list from FavoritesRepository and swaps a freshly built FavoritesAdapter into the RecyclerView.
 * The player view model is fetched in onViewCreated, so item clicks rely on the view having been
 * created.
 */
package at.orf.android.favorites.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.orf.android.R
import at.orf.android.favorites.model.FavoriteSong
import at.orf.android.favorites.repository.FavoritesRepository
import at.orf.android.ondemand.model.ItemType
import at.orf.android.player.PlayerViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import timber.log.Timber

class FavoritesFragment : Fragment() {
    private val favoritesRepository: FavoritesRepository by inject()

    /**
     * Empty placeholder until onViewCreated; updateAdapter replaces it on every load.
     */
    private var adapter = FavoritesAdapter(emptyList(), ::itemClicked, ::clickRemoveCallback)

    /**
     * Assigned in onViewCreated and read by itemClicked.
     */
    lateinit var playerViewModel: PlayerViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed so the system calls onCreateOptionsMenu and the share action appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playerViewModel = getViewModel()

        initSwipeToRefresh()
        updateAdapter(favoritesRepository.getFavorites())
    }

    private fun initSwipeToRefresh() {
        // A pull reloads synchronously from preferences, so the spinner is switched off straight
        // after.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            updateAdapter(favoritesRepository.getFavorites())

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
        }
    }

    private fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    private fun enableRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = true
    }

    private fun disableRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = false
    }

    private fun updateAdapter(favoriteSongs: List<FavoriteSong>) {
        adapter = FavoritesAdapter(
            favoriteSongs,
            ::itemClicked,
            ::clickRemoveCallback
        )

        // The decoration count check keeps a second divider from stacking on each reload, because
        // the RecyclerView outlives every adapter swap.
        if (requireView().findViewById<RecyclerView>(R.id.recycler_view).itemDecorationCount == 0) {
            val divider = DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
            val divideDrawable = ContextCompat.getDrawable(
                context!!,
                R.drawable.player_item_favorites_divider
            )

            if (divideDrawable != null) divider.setDrawable(divideDrawable)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(divider)
        }

        // Passing false tells RecyclerView to keep the existing row views rather than removing and
        // recycling them first, which suits a new adapter that uses the same single view type.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).swapAdapter(adapter, false)
    }

    private fun itemClicked(favoriteSong: FavoriteSong) {
        // Only music items respond to a tap. The popup also needs a context, so nothing happens
        // once the view is gone.
        if (favoriteSong.broadcastItem.type == ItemType.MUSIC.id) {
            view?.context?.let {
                playerViewModel.showMusicPopup(it, true, R.string.music_favorites_popup_text)
            }
        }
    }

    private fun clickRemoveCallback(favoriteSong: FavoriteSong) {
        Timber.d("Remove or unsubscribe")
        // The return value is ignored; the list is reloaded either way, so the screen matches
        // storage.
        favoritesRepository.removeFavoriteById(favoriteSong.id)
        updateAdapter(favoritesRepository.getFavorites())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_favorites, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_favorites -> {
                var message = ""

                // Builds one line per favorite as interpreter, dash, title, dropping the
                // interpreter part when it is blank. For example, interpreter A and title B give
                // "A - B" plus a newline, and one extra newline ends the whole text.
                favoritesRepository.getFavorites().forEach {
                    if (!it.broadcastItem.interpreter.isNullOrEmpty()) {
                        message += "${it.broadcastItem.interpreter} - "
                    }

                    message += "${it.broadcastItem.title}\n"
                }
                message += "\n"

                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, message)
                    type = "text/plain"
                }

                // The chooser lets the user pick the receiving app and is titled with the share
                // string.
                val shareIntent = Intent.createChooser(
                    sendIntent,
                    getString(R.string.info_button_share)
                )
                startActivity(shareIntent)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
