/*
 * Shows the episodes of one podcast whose feed URL comes from the navigation arguments, keeps the
 * list in step with the shared player, and offers menu actions to copy, open or share the feed.
 * onViewCreated sets up swipe-to-refresh, starts the load, then subscribes to three LiveData
 * streams. Podcast detail results drive the refresh spinner and rebuild the adapter. Song and
 * player-state changes push the playing title and a pause flag into the detail view model and
 * redraw the list. Tapping an episode adds the podcast's title and image to it, asks the view
 * model for a start offset and hands both to the player.
 */
package at.orf.android.podcasts.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.player.PlayerViewModel
import at.orf.android.podcasts.models.Episode
import at.orf.android.podcasts.models.PodcastDetail
import at.orf.android.service.media.PlayerMode
import at.orf.android.util.networkError

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PodcastDetailFragment : Fragment() {

    private val podcastDetailViewModel: PodcastDetailViewModel by viewModel()
    /**
     * Assigned in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playerViewModel: PlayerViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_podcast_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observers below and before any episode tap, since all of them read
        // playerViewModel.
        playerViewModel = getViewModel()
        initSwipeToRefresh()
        loadPodcastDetail()
        observePodcastDetail()
        observeCurrentSong()
        observePlayerState()
    }

    /**
     * Also called by swipe-to-refresh, so each pull requests the same feedXmlUrl again; with no
     * arguments nothing is loaded.
     */
    private fun loadPodcastDetail() {
        arguments?.let {
            val args = PodcastDetailFragmentArgs.fromBundle(it)
            podcastDetailViewModel.refreshPodcasts(args.feedXmlUrl)
        }
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            loadPodcastDetail()
        }
    }

    private fun observePodcastDetail() {
        podcastDetailViewModel.podcastDetail.observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored.
            it ?: return@Observer

            when (it.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    // A SUCCESS with null data only stops the spinner and leaves the current list
                    // as it is.
                    it.data?.let { data -> updateUi(data) }
                }
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    networkError()
                }
            }
        })
    }

    private fun observeCurrentSong() {
        playerViewModel.currentSong.observe(viewLifecycleOwner, Observer {
            // Song changes while the player is in another mode are ignored, so the playing mark
            // only follows podcast playback.
            if (playerViewModel.currentPlayerMode.value == PlayerMode.PODCAST) {
                podcastDetailViewModel.setPlayingEpisode(it.title)
                val adapter = requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter
                // Redraws every row after the playing episode title changes.
                adapter?.notifyDataSetChanged()
            }
        })
    }

    private fun observePlayerState() {
        playerViewModel.playerState.observe(viewLifecycleOwner, Observer { playerState ->
            val isPlaying = (playerState.state == PlaybackStateCompat.STATE_BUFFERING) || (playerState.state == PlaybackStateCompat.STATE_PLAYING)
            // Buffering counts as playing: BUFFERING or PLAYING in PODCAST mode gives false;
            // PAUSED in any mode, or PLAYING in another mode, gives true.
            val episodePaused = if (isPlaying && playerViewModel.currentPlayerMode.value == PlayerMode.PODCAST)
                false
            else
                true
            podcastDetailViewModel.toggleEpsiodePause(episodePaused)
            val adapter = requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter
            adapter?.notifyDataSetChanged()
        })
    }

    private fun updateUi(podcastDetail: PodcastDetail) {
        val episodes = podcastDetail.episodes
        if (episodes != null) {
            // Player state is read once at load time; if playerState has no value yet, isPlaying
            // is false.
            podcastDetailViewModel.setCurrentEpisode(
                    isPlaying = playerViewModel.playerState.value?.let {
                        it.state == PlaybackStateCompat.STATE_BUFFERING || it.state == PlaybackStateCompat.STATE_PLAYING
                    } ?: false,
                    isPodcastMode = if (playerViewModel.currentPlayerMode.value == PlayerMode.PODCAST) true else false
            )
            // When episodes is null the adapter is not rebuilt and the previous list stays.
            updateAdapter(episodes)
        }
    }

    private fun updateAdapter(episodes: List<Episode>) {
        // Reads the podcast from the LiveData rather than from the caller, and returns without
        // building an adapter if its data is null.
        val podcast = podcastDetailViewModel.podcastDetail.value?.data ?: return
        val info = arguments?.let { PodcastDetailFragmentArgs.fromBundle(it).info }
        val adapter = PodcastDetailAdapter(podcast, info, episodes) { episode ->
            episode.podcastTitle = podcast.title
            episode.imageUrl = podcast.image?.src
            // The offset is fetched before playback starts, and that call also marks this episode
            // as current in the view model.
            val startOffset = podcastDetailViewModel.checkAndSetCurrentEpisode(episode)
            playerViewModel.playPodcastEpisode(episode, startOffset)
        }
        // Each successful load builds a fresh adapter and swaps it in, rather than updating the
        // old one's data.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.swapAdapter(adapter, false)
    }

    private fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_podcast_detail, menu)
        return super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The three checks are independent and none returns true, so every selection still reaches
        // super.onOptionsItemSelected.
        if (item.itemId == R.id.action_copy_xml) {
            arguments?.let { args ->
                context?.let {
                    val feedXmlUrl = PodcastDetailFragmentArgs.fromBundle(args).feedXmlUrl
                    // The cast fails with an exception if the clipboard service is not available.
                    val clipboard = ContextCompat.getSystemService(it, ClipboardManager::class.java) as ClipboardManager
                    val clip = ClipData.newPlainText("FeedXML", feedXmlUrl)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(it, R.string.podcast_url_copied, Toast.LENGTH_SHORT).show()
                }
            }
        }
        if (item.itemId == R.id.action_open_spotify) {
            arguments?.let { args ->
                val feedSpotifyUrl = PodcastDetailFragmentArgs.fromBundle(args).feedSpotifyUrl
                // With a null feedSpotifyUrl this menu item does nothing.
                if (feedSpotifyUrl != null) {
                    val uri = Uri.parse(feedSpotifyUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    val extras = Bundle()
                    // Adds the boolean extra "new_window" to the view intent.
                    extras.putBoolean("new_window", true)
                    intent.putExtras(extras)
                    context?.startActivity(intent)
                }
            }
        }
        if (item.itemId == R.id.action_share) {
            arguments?.let { args ->
                val feedXmlUrl = PodcastDetailFragmentArgs.fromBundle(args).feedXmlUrl
                val podcastDetail = podcastDetailViewModel.podcastDetail.value?.data
                // Sharing works only after the detail has loaded; before that, tapping does
                // nothing.
                if (podcastDetail != null) {
                    val message = "${podcastDetail.title} | Hitradio Ö3\n\n${feedXmlUrl}"
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Hitradio Ö3 Podcast")
                    intent.putExtra(Intent.EXTRA_TEXT, message)
                    // The chooser lets the user pick the target app, and its title comes from
                    // R.string.info_button_share.
                    startActivity(Intent.createChooser(intent, getString(R.string.info_button_share)))
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
