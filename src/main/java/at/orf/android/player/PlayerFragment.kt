/*
 * Runs the player screen. onViewCreated gets three view models, wires the buttons and subscribes
 * observers to the player's LiveData. The current song sets the title, interpreter, broadcast item
 * list, scroll position and cover image. The player mode shows or hides the seek controls, and the
 * player time moves the seek bar. startMillis and endMillis, set by initSeekBar, are shared with
 * updateProgressBar and the drag handler, since seek bar progress is counted in milliseconds from
 * broadcast start. seekingInProgress stops time updates from moving the thumb while the user drags
 * it.
 */
package at.orf.android.player

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.alarm.ui.AlarmViewModel
import at.orf.android.api.Status
import at.orf.android.models.CurrentSong
import at.orf.android.oe3.oewa.OewaPath
import at.orf.android.oe3.oewa.OewaTracker
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType
import at.orf.android.player.ui.PlayerItemAdapter
import at.orf.android.player.ui.seekbar.IndicatorSeekBar
import at.orf.android.player.ui.seekbar.OnSeekChangeListener
import at.orf.android.player.ui.seekbar.SeekParams
import at.orf.android.service.media.PlayerMode

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

import kotlinx.android.synthetic.main.fragment_player.*

import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import timber.log.Timber

class PlayerFragment : Fragment() {

    /**
     * Set when a drag starts. Cleared when a seek is sent or the player mode changes. While true,
     * updateProgressBar leaves the thumb alone.
     */
    private var seekingInProgress: Boolean = false
    /**
     * Epoch millis of the broadcast start and end, or 0 when a bound is missing. The seek bar
     * range is 0 to endMillis minus startMillis.
     */
    private var startMillis: Long = 0
    private var endMillis: Long = 0
    /**
     * Copy of the last emitted song, read later by the title click handler and setImage.
     */
    private var currentSong: CurrentSong? = null
    /**
     * Fallback image taken from live radio info, used when the song has no item image of its own.
     */
    private var coverImageUrl: String? = null
    private val oewaTracker: OewaTracker by inject()

    lateinit var viewModel: PlayerViewModel
    lateinit var alarmViewModel: AlarmViewModel
    lateinit var liveRadioViewModel: LiveRadioViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These must be assigned before the observers and initSeekBar run, because those read the
        // lateinit properties and would throw otherwise.
        viewModel = getViewModel()
        alarmViewModel = getViewModel()
        liveRadioViewModel = getViewModel()

        initClickListener()
        observePlayerState()
        observePlayerMode()
        observeCurrentSong()
        observeCurrentPlayerTime()
        observeLiveRadioInfo()
        // Configures the seek bar only if a song with a broadcast is already present. A later
        // forced, non-live song re-runs it from observeCurrentSong.
        initSeekBar()
    }

    private fun initClickListener() {
        play_pause_button.setOnClickListener {
            oewaTracker.trackCategory(
                OewaPath.Builder().category(OewaPath.Categories.player())
                    .action(OewaPath.Actions.playPause()).build()
            )
            viewModel.playPauseButtonPressed()
        }

        live_button.setOnClickListener {
            oewaTracker.trackCategory(
                OewaPath.Builder().category(OewaPath.Categories.player())
                    .action(OewaPath.Actions.live()).build()
            )
            viewModel.playLiveStream()
        }

        fast_rewind_button.setOnClickListener {
            // The fast and normal button pairs differ only in the amount passed to the view model,
            // 60 versus 10.
            viewModel.rewind(60)
        }
        rewind_button.setOnClickListener {
            viewModel.rewind(10)
        }
        forward_button.setOnClickListener {
            viewModel.forward(10)
        }
        fast_forward_button.setOnClickListener {
            viewModel.forward(60)
        }
        title.setOnClickListener {
            // Only a current song whose item is of music type opens the info screen. With no song
            // or any other type, the click does nothing.
            currentSong?.takeIf { it.item?.type == ItemType.MUSIC.id }?.let {
                findNavController().navigate(R.id.info_dest, InfoFragmentArgs(it).toBundle())
            }
        }
    }

    private fun observePlayerState() {
        viewModel.playerState.observe(viewLifecycleOwner, Observer { playerState ->
            playerState?.let {
                // The readable name is used only in the debug log. Codes not listed map to
                // UNKNOWN_STATE.
                val stateString: String = when (playerState.state) {
                    PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
                    PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
                    PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
                    PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
                    PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
                    PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
                    PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
                    PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
                    else -> "UNKNOWN_STATE"
                }

                Timber.d("PlayerFragment playerState: $stateString")
                play_pause_button.updatePlayerState(it)
            }
        })
    }

    private fun observePlayerMode() {
        viewModel.currentPlayerMode.observe(viewLifecycleOwner, Observer { playerMode ->

            playerMode?.let {
                // Clearing the flag here lets progress updates resume after a mode switch,
                // including after a drag that jumped to live, which returns before clearing it.
                seekingInProgress = false

                play_pause_button.updatePlayerMode(playerMode)

                // Only these three modes are handled. Any other mode leaves the controls as they
                // were.
                when (playerMode) {
                    PlayerMode.ON_DEMAND, PlayerMode.PODCAST -> {
                        live_button.visibility = View.VISIBLE
                        fast_rewind_button.visibility = View.VISIBLE
                        rewind_button.visibility = View.VISIBLE
                        forward_button.visibility = View.VISIBLE
                        fast_forward_button.visibility = View.VISIBLE
                        start_time.visibility = View.VISIBLE
                        end_time.visibility = View.VISIBLE
                        seek_bar.visibility = View.VISIBLE
                    }
                    PlayerMode.LIVE -> {
                        live_button.visibility = View.GONE
                        // INVISIBLE keeps the skip buttons' layout space, while GONE below removes
                        // the live button, times and seek bar from the layout.
                        fast_rewind_button.visibility = View.INVISIBLE
                        rewind_button.visibility = View.INVISIBLE
                        forward_button.visibility = View.INVISIBLE
                        fast_forward_button.visibility = View.INVISIBLE
                        start_time.visibility = View.GONE
                        end_time.visibility = View.GONE
                        seek_bar.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun observeCurrentSong() {
        viewModel.currentSong.observe(viewLifecycleOwner, Observer { currentSong ->
            this.currentSong = currentSong
            val broadcast = currentSong?.broadcast

            // The seek bar bounds are rebuilt only for a non-live song flagged forced. Other
            // emissions keep the current range.
            if (viewModel.currentPlayerMode.value != PlayerMode.LIVE && currentSong?.forced == true) {
                initSeekBar()
            }

            broadcast?.title?.let {
                // The broadcast title is followed by a middle dot and the broadcast day and month.
                broadcast_cover_title.text = "$it · ${broadcast.niceTimeISO?.toString("dd.MM.")}"
            }

            if (currentSong?.interpreter.isNullOrEmpty()) {
                interpret.visibility = View.GONE
            } else {
                interpret.visibility = View.VISIBLE
                interpret.text = currentSong?.interpreter
            }

            title.text = currentSong?.title


            // The adapter is replaced on every emission that has items. If the broadcast has no
            // item list, the previous adapter stays.
            broadcast?.items?.let { updatePlayerItemAdapter(it) }
            // Runs after the adapter swap so the scroll position refers to the new list.
            scrollToItem(currentSong)

            setImage()
            setMaxLinesForTitle()
        })
    }

    private fun setImage() {
        // Use a crossFadeFactory to make the images crossfade from one to the other
        val crossFadeFactory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build()

        // The item image wins. A null or empty item image falls back to coverImageUrl, which stays
        // null until live radio info has supplied one.
        val imageUrl = if (currentSong?.itemImageUrl.isNullOrEmpty()) {
            coverImageUrl
        } else {
            currentSong?.itemImageUrl
        }

        Glide.with(this)
            .load(imageUrl)
            .centerCrop()

            // Attach the crossFadeFactory to the image load
            .transition(withCrossFade(crossFadeFactory))

            .into(image)
    }

    private fun scrollToItem(currentSong: CurrentSong?) {
        currentSong?.let {
            // Marks every item's isPlaying flag by id match with the current item, even when no
            // scroll follows. The position defaults to 0.
            var position = 0

            var playingItem: BroadcastItem? = null
            val items = it.broadcast?.items
            items?.forEach { item ->
                if (item.id == it.item?.id) {
                    // indexOf returns the first equal element, so a match at the third item gives
                    // position 2.
                    position = items.indexOf(item)
                    playingItem = item
                    item.isPlaying = true
                } else {
                    item.isPlaying = false
                }
            }

            // No scroll while the user drags or flings the list, so the list does not jump under
            // their finger.
            if (recycler_view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (playingItem == null) {
                    // With no id match, the position falls back to the broadcast item nearest
                    // before the current item's start time.
                    position = 0
                    it.broadcast?.let { broadcast ->
                        position = broadcast.getNearestPreviousBroadcastItem(it.item?.startISO)
                    }
                }

                recycler_view.scrollToPosition(position)
            }
        }
    }

    private fun setMaxLinesForTitle() {
        // The one-shot listener waits for a layout so the title has a real height, then removes
        // itself. Each song emission adds a fresh one.
        title.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The synthetic view accessor can yield null once the view is gone, so the
                // callback then does nothing.
                if (title != null) {
                    // Integer division truncates, so a height of 100 with a line height of 40
                    // gives 2. Any result below 3 gets one more line, making it 3 here, while 120
                    // over 40 stays 3.
                    var maxLines: Int = title.height / title.lineHeight
                    if (maxLines < 3) {
                        maxLines += 1
                    }

                    title.maxLines = maxLines
                    title.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    private fun observeCurrentPlayerTime() {
        viewModel.currentPlayerTime.observe(viewLifecycleOwner, Observer { scrollTime ->
            updateProgressBar(scrollTime)
        })
    }

    private fun updatePlayerItemAdapter(items: List<BroadcastItem>) {
        // The click callback decides playability. The item's start must be unknown or more than
        // two minutes in the past, and the item must be on demand and of one of the listed types.
        // An item that started one minute ago is therefore not playable.
        val adapter = PlayerItemAdapter(items) { item ->

            val itemStart = item.startISO
            val itemType = item.type

            val playableItem = if (itemStart == null || itemStart.isBefore(
                    DateTime().minusMinutes(2)
                )
            ) {
                if (item.isOnDemand &&
                    (itemType == ItemType.BP.id
                            || itemType == ItemType.CONTRIBUTION.id
                            || itemType == ItemType.PR.id
                            || itemType == ItemType.NEWS.id
                            || itemType == ItemType.NEWS_EASY.id
                            || itemType == ItemType.WEATHER.id
                            || itemType == ItemType.TRAFFIC.id
                            || itemType == ItemType.SPORT.id
                            || itemType == ItemType.DJ.id
                            || itemType == ItemType.COMEDY.id)
                ) {
                    true
                } else {
                    false
                }
            } else {
                false
            }

            // Playable items start playback, and are tracked only when they have a program key.
            // Unplayable music items show the music popup instead. All other unplayable items are
            // ignored.
            if (playableItem) {
                viewModel.playItem(item = item)
                item.programKey?.let {
                    oewaTracker.trackCategory(
                        OewaPath.Builder().category(OewaPath.Categories.player())
                            .action(OewaPath.Actions.timelineSelectItem(it)).build()
                    )
                }
            } else if (item.type == ItemType.MUSIC.id) {
                // The popup needs a context, so it is skipped when the fragment has no view.
                view?.context?.let {
                    viewModel.showMusicPopup(
                        context = it,
                        showAlways = false,
                        text = R.string.music_popup_text
                    )
                }
            }
        }

        // Decorations survive adapter swaps, so the divider is added only on the first call.
        // Adding it again would stack dividers.
        if (recycler_view.itemDecorationCount == 0) {
            context?.let { context ->
                val dividerItemDecoration =
                    DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                ContextCompat.getDrawable(context, R.drawable.player_item_divider)
                    ?.let { drawable ->
                        dividerItemDecoration.setDrawable(drawable)
                    }
                recycler_view.addItemDecoration(dividerItemDecoration)
            }
        }

        // Unlike setAdapter, swapAdapter keeps using the same view pool for the new adapter.
        recycler_view?.swapAdapter(adapter, false)
    }

    private fun initSeekBar() {
        // Without a broadcast, nothing changes and the seek bar keeps its previous range and
        // listener.
        val broadcast = viewModel.currentSong.value?.broadcast

        if (broadcast != null) {

            startMillis = broadcast.startISO?.millis ?: 0
            endMillis = broadcast.endISO?.millis ?: 0

            seek_bar.isEnabled = true

            // Example: a broadcast from 10:00 to 12:00 gives 7,200,000 ms as the seek bar maximum.
            val duration = endMillis - startMillis

            val playerMode = viewModel.currentPlayerMode.value
            // Podcasts show minutes and seconds, while other modes show the clock time of the
            // broadcast bounds.
            val timeFormat = if (playerMode == PlayerMode.PODCAST) {
                "mm:ss"
            } else {
                "HH:mm"
            }
            start_time.text = broadcast.startISO?.toString(timeFormat)
            end_time.text = broadcast.endISO?.toString(timeFormat)

            seek_bar.timeFormat = timeFormat


            seek_bar.startTime = broadcast.startISO

            // The live part of the track is drawn only while the broadcast end lies in the future.
            // An unknown end counts as not live.
            seek_bar.isDrawLiveTrack = broadcast.endISO?.isAfter(DateTime.now()) ?: false

            seek_bar.min = 0f
            seek_bar.max = duration

            // The listener captures playerMode as it was when initSeekBar ran, not as it is at
            // drag time.
            seek_bar.onSeekChangeListener = object : OnSeekChangeListener {
                override fun onSeeking(seekParams: SeekParams) {}
                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                    seekingInProgress = true
                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                    seekBar.let { it ->
                        // Anything later than two minutes before now counts as live
                        val currentMillis = DateTime().millis - 120000

                        // Progress value that corresponds to two minutes before now.
                        val currentProgress = (currentMillis - startMillis).toFloat()

                        // Example: a broadcast from 10:00 to 12:00 at 11:00 gives currentMillis of
                        // 10:58 and currentProgress of 3,480,000. Releasing beyond that switches
                        // to the live stream, and the return skips the seek and leaves
                        // seekingInProgress set.
                        if (endMillis > currentMillis) {
                            if (it.progress > currentProgress) {
                                viewModel.playLiveStream()
                                return
                            }
                        }

                        val seekTime = (it.progress + startMillis).toLong()

                        // The seek target is clamped to two minutes before now, so a past
                        // broadcast is never sought past the live margin.
                        var playbackTime =
                            if (seekTime > currentMillis) DateTime(currentMillis) else DateTime(
                                seekTime
                            )

                        if (playerMode == PlayerMode.PODCAST) {
                            // For podcasts, the time sent is the progress value alone, taken as
                            // millis from the epoch, rather than startMillis plus progress.
                            playbackTime = DateTime(it.progress.toLong())
                        }

                        viewModel.seekTo(playbackTime)
                        seekingInProgress = false
                    }
                }
            }
        }

    }

    private fun updateProgressBar(scrollTime: DateTime?) {
        scrollTime?.let {
            // Converts the player time to a millisecond offset from broadcast start. Only values
            // strictly inside the range move the thumb, so times at or before the start, or at or
            // after the end, are ignored.
            val progress = (it.millis - startMillis).toFloat()

            if (progress > 0 && progress < seek_bar.max && !seekingInProgress) {
                seek_bar.setProgress(progress)
            }
        }
    }

    private fun observeLiveRadioInfo() {
        liveRadioViewModel.liveRadioInfo.observe(viewLifecycleOwner, Observer {
            // Only a successful load with a non-empty cover URL replaces the fallback image.
            // Errors and empty URLs keep the previous one.
            if (it?.status == Status.SUCCESS) {
                it.data?.let { liveRadioInfo ->
                    if (liveRadioInfo.coverImageUrl?.isNotEmpty() == true) {
                        coverImageUrl = liveRadioInfo.coverImageUrl
                        setImage()
                    }
                }
            }
        })
    }
}
