/*
 * Shows a compact player bar. Once the view exists, it wires click handlers and LiveData observers
 * that read from two view models. A tap on the bar opens the live destination. Play/pause and live
 * taps are first reported to the tracker and then passed to the player view model. The observers
 * redraw the play button, the live badge, the broadcast and song text, the progress bar and the
 * cover image. The progress bar draws nothing until a current song with start and end times is
 * present, because it reads those times from the song's broadcast.
 */
package at.orf.android.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.oe3.oewa.OewaPath
import at.orf.android.oe3.oewa.OewaTracker
import at.orf.android.service.media.PlayerMode

import android.support.v4.media.session.PlaybackStateCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

import kotlinx.android.synthetic.main.fragment_mini_player.*

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import timber.log.Timber

class MiniPlayerFragment : Fragment() {
    lateinit var viewModel: PlayerViewModel
    lateinit var liveRadioViewModel: LiveRadioViewModel
    private val oewaTracker: OewaTracker by inject()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mini_player, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models come from Koin and must be assigned before the observe calls below,
        // since those read these lateinit fields and would throw if the fields were still unset.
        viewModel = getViewModel()
        liveRadioViewModel = getViewModel()
        initClickListener()
        observePlayerState()
        observePlayerMode()
        observeCurrentSong()
        observeCurrentPlayerTime()
        observeLiveRadioInfo()
        // Safe calls mean this logs "null" when no nowPlaying bundle or song entry exists yet.
        Timber.d("PlayerFragment CurrentBroadcast: ${viewModel.nowPlaying.value?.getString("KEY_BUNDLE_CURRENT_SONG")}")
    }
    private fun initClickListener() {
        mini_player_root.setOnClickListener {
            findNavController().navigate(R.id.live_dest)
        }
        play_button.setOnClickListener {
            // Tracking runs before the view model call, so a tap is recorded even if the playback
            // action fails.
            oewaTracker.trackCategory(OewaPath.Builder()
                    .category(OewaPath.Categories.playerBar())
                    .action(OewaPath.Actions.playPause())
                    .build())
            viewModel.playPauseButtonPressed()
        }
        mp_live_button.setOnClickListener {
            oewaTracker.trackCategory(OewaPath.Builder()
                    .category(OewaPath.Categories.playerBar())
                    .action(OewaPath.Actions.live())
                    .build())
            viewModel.playLiveStream()
        }
    }

    private fun observePlayerState() {
        viewModel.playerState.observe(viewLifecycleOwner,  {
            // Null states are skipped entirely. The string is only used for logging, so any
            // unlisted state logs UNKNOWN_STATE and still reaches the button.
            it?.let { playbackState ->
                val state: String = when (playbackState.state) {
                    PlaybackStateCompat.STATE_NONE ->  "STATE_NONE"
                    PlaybackStateCompat.STATE_STOPPED ->  "STATE_STOPPED"
                    PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
                    PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
                    PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
                    PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
                    PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
                    PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
                    else -> "UNKNOWN_STATE"
                }
                Timber.d("PlayerFragment playerState: ${state}")
                play_button.updatePlayerState(playbackState)
            }
        })
    }
    private fun observePlayerMode() {
        viewModel.currentPlayerMode.observe(viewLifecycleOwner,  {
            it?.let {
                play_button.updatePlayerMode(playerMode = it)
                // LIVE hides the jump-to-live button and shows the live title. ON_DEMAND and
                // PODCAST do the reverse, but use INVISIBLE for the title so its layout space is
                // kept, unlike GONE.
                when (it) {
                    PlayerMode.LIVE -> {
                        mp_live_button.visibility = View.GONE
                        mp_title_live.visibility = View.VISIBLE
                    }
                    PlayerMode.ON_DEMAND, PlayerMode.PODCAST -> {
                        mp_live_button.visibility = View.VISIBLE
                        mp_title_live.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }
    private fun observeCurrentSong() {
        viewModel.currentSong.observe(viewLifecycleOwner, {
            val broadcast = it?.broadcast
            // An empty or missing broadcast title leaves the previous title text and visibility in
            // place.
            if (!broadcast?.title.isNullOrEmpty()) {
                var broadcastTitle = broadcast?.title
                when (viewModel.currentPlayerMode.value) {
                    PlayerMode.LIVE -> {
                        // In live mode only the separator is appended. PODCAST or an unset mode
                        // leaves the title as is.
                        broadcastTitle += " • "
                    }
                    PlayerMode.ON_DEMAND -> {
                        val dtf = DateTimeFormat.forPattern("yyyyMMdd")
                        // The day is expected as an eight-digit yyyyMMdd value and is shown as day
                        // and month with a trailing dot. A value of 0 means no day is shown.
                        val broadcastDay = broadcast?.broadcastDay.toString()
                        if (broadcastDay != "0") {
                            broadcastTitle += " • ${dtf.parseDateTime(broadcastDay).toString("dd.MM.")}"
                        }
                    }
                }
                mp_broadcast_title.text = broadcastTitle
                mp_broadcast_title.visibility = View.VISIBLE
            }
            // A null or empty interpreter collapses the view with GONE, so it takes no space.
            if (it?.interpreter.isNullOrEmpty()) {
                interpret.visibility = View.GONE
            } else {
                interpret.visibility = View.VISIBLE
                interpret.text = it?.interpreter
            }
            // The title is assigned even when null, which clears the text.
            title.text = it?.title
        })
    }
    private fun observeCurrentPlayerTime() {
        viewModel.currentPlayerTime.observe(viewLifecycleOwner, {
            updateProgressBar(it)
        })
    }

    /**
     * Maps the player timestamp to a percentage of the current broadcast. For example, start 1000
     * ms, end 5000 ms and timestamp 2000 ms give (2000−1000)/4000×100 = 25. Results are not
     * clamped here, so timestamps outside the broadcast give values below 0 or above 100.
     */
    private fun updateProgressBar(
            playerTimeStamp: DateTime?,
    ) {
        val broadcast = viewModel.currentSong.value?.broadcast
        val startTime = broadcast?.startISO?.millis
        val endTime = broadcast?.endISO?.millis
        if (playerTimeStamp == null || startTime == null || endTime == null) {
            return
        }
        val duration = endTime.minus(startTime)
        // A zero or negative duration leaves the bar unchanged and avoids dividing by zero.
        if (duration > 0) {
            val progress: Int = playerTimeStamp.minus(startTime).millis
                    .toDouble()
                    .div(duration)
                    .times(100).toInt()
            progress_bar.progress = progress
        }
    }

    private fun observeLiveRadioInfo() {
        liveRadioViewModel.liveRadioInfo.observe(viewLifecycleOwner) {
            // Loading or error results leave the current cover untouched. Only a successful result
            // with data triggers a new load.
            if (it != null && it.status == Status.SUCCESS) {
                it.data?.let { radioInfo ->
                    val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
                    // Glide.with(this) ties the request to this fragment's lifecycle. The
                    // cross-fade factory enables fading out the previous image while the new one
                    // appears.
                    Glide.with(this).load(radioInfo.coverImageUrl)
                            .centerCrop()
                            .transition(DrawableTransitionOptions.withCrossFade(factory))
                            .into(cover)
                }
            }
        }
    }
}
