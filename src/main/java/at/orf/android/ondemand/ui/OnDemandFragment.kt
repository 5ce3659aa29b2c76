/*
 * Shows the on-demand screen: a highlight entry and a row of broadcast days above one RecyclerView
 * that lists either highlights or the broadcasts of the selected day. onViewCreated sets click and
 * refresh listeners and then registers observers on OnDemandViewModel and PlayerViewModel, and
 * LiveData changes drive every later update. Each list update builds a new adapter and swaps it
 * into the same RecyclerView, after checking isModeHighlight() so only the list for the current
 * mode is shown. Starting playback from either list passes a tracking path to oewaTracker, tells
 * the view model which broadcast plays and navigates to the live destination.
 */
package at.orf.android.ondemand.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.oe3.oewa.OewaPath
import at.orf.android.oe3.oewa.OewaTracker
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.models.Highlight
import at.orf.android.player.PlayerViewModel
import at.orf.android.service.media.PlayerMode
import at.orf.android.sevendays.models.BroadcastDay
import at.orf.android.util.networkError

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class OnDemandFragment : Fragment() {

    private val onDemandViewModel: OnDemandViewModel by viewModel()
    private val oewaTracker: OewaTracker by inject()
    /**
     * Assigned in onViewCreated before any observer is registered; observers and click handlers
     * read it, so they must not run before that assignment.
     */
    private lateinit var playerViewModel: PlayerViewModel

    /**
     * Replaced by updateDays on every successful day load; dayMenuSelected pushes each selection
     * to every holder in the current list.
     */
    private var dayViewHolders = mutableListOf<DayViewHolder>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_on_demand, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must come before the observe calls, because observeBroadcasts and observePlayerMode
        // read playerViewModel.
        playerViewModel = getViewModel()

        // These look the views up through view, which exists here because onCreateView has
        // returned it; initSwipeToRefresh uses view!! and would throw without it.
        initSearchClick()
        initSwipeToRefresh()
        initHighlightClick()

        observeBroadcastDays()
        observeSelectedBroadcastDays()
        observeBroadcasts()
        observeHighlights()
        observePlayerMode()
    }

    private fun initSearchClick() {
        view?.findViewById<ImageView?>(R.id.search)?.let {
            it.setOnClickListener {
                findNavController().navigate(OnDemandFragmentDirections.actionOnDemandDestToSearchDest())
            }
        }
    }

    private fun initHighlightClick() {
        view?.findViewById<LinearLayout>(R.id.highlight)?.let {
            it.setOnClickListener {
                // A null day clears the selection. Highlights and days are then reloaded, and
                // their observers rebuild the list and the day row.
                onDemandViewModel.selectBroadcastDay(null)
                onDemandViewModel.refreshHighlight()
                onDemandViewModel.refreshBroadcastDays()
                oewaTracker.trackCategory(
                    OewaPath.Builder()
                        .category(OewaPath.Categories.onDemand())
                        .action(OewaPath.Actions.sevenDaysFeatured())
                        .build()
                )
            }
        }
    }

    private fun initSwipeToRefresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setOnRefreshListener {
                // A pull reloads both highlights and days; their observers turn the spinner on for
                // LOADING and off for SUCCESS or ERROR.
                onDemandViewModel.refreshHighlight()
                onDemandViewModel.refreshBroadcastDays()
            }
        }
    }

    private fun observeBroadcastDays() {
        // This observer and observeHighlights drive one shared spinner, and each status change
        // sets it directly.
        onDemandViewModel.broadcastDays.observe(viewLifecycleOwner) { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.LOADING -> showLoading()
                    Status.SUCCESS -> {
                        hideLoading()
                        // A SUCCESS with null data only hides the spinner and keeps the old day
                        // row.
                        resource.data?.let { updateDays(it) }
                    }
                    Status.ERROR -> {
                        hideLoading()
                        networkError()
                    }
                }
            }
        }
    }

    private fun observeSelectedBroadcastDays() {
        // Runs on every selection change, null included, so both the highlight entry and the day
        // holders follow the current selection.
        onDemandViewModel.selectedBroadcastDay.observe(viewLifecycleOwner) { selectedBroadcastDay ->
            highlightMenuSelected()
            dayMenuSelected(selectedBroadcastDay)
        }
    }

    private fun highlightMenuSelected() {
        // In highlight mode the entry is marked selected and given a border; otherwise background
        // resource 0 removes the border.
        if (onDemandViewModel.isModeHighlight()) {
            view?.findViewById<LinearLayout>(R.id.highlight)?.let {
                it.isSelected = true
                it.setBackgroundResource(R.drawable.border)
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.highlight)?.let {
                it.isSelected = false
                it.setBackgroundResource(0)
            }
        }
    }

    private fun dayMenuSelected(selectedBroadcastDay: BroadcastDay?) {
        dayViewHolders.forEach {
            it.selectedBroadcastDay(selectedBroadcastDay)
        }
        // Only a non-null day with a non-null day field is tracked here; clearing the selection
        // through the highlight entry is tracked in initHighlightClick.
        selectedBroadcastDay?.day?.let {
            oewaTracker.trackCategory(
                OewaPath.Builder()
                    .category(OewaPath.Categories.onDemand())
                    .action(OewaPath.Actions.sevenDays(it))
                    .build()
            )
        }
    }

    private fun observeBroadcasts() {
        onDemandViewModel.broadcasts.observe(viewLifecycleOwner) { broadcasts ->
            broadcasts?.let {
                // During on-demand playback the list is rebuilt through setSelectedBroadcast,
                // using the current song's broadcast id. That call sets the playing broadcast and
                // then redraws from broadcasts.value, so the playing item stays marked.
                if (playerViewModel.currentPlayerMode.value == PlayerMode.ON_DEMAND) {
                    setSelectedBroadcast(
                        playerViewModel.currentSong.value?.broadcast?.id,
                        false
                    )
                } else {
                    updateBroadcastAdapter(broadcasts)
                }
            }
        }
    }

    private fun observeHighlights() {
        onDemandViewModel.highlight.observe(viewLifecycleOwner) { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.LOADING -> showLoading()
                    Status.SUCCESS -> {
                        hideLoading()
                        resource.data?.let { updateHighlightAdapter(it) }
                    }
                    Status.ERROR -> {
                        hideLoading()
                        networkError()
                    }
                }
            }
        }
    }

    private fun observePlayerMode() {
        playerViewModel.currentPlayerMode.observe(viewLifecycleOwner) { playerMode ->
            if (playerMode == PlayerMode.LIVE) {
                setSelectedBroadcast(0, true)
            }
        }
    }

    private fun observeCurrentSong() {
        playerViewModel.currentSong.observe(viewLifecycleOwner) { currentSongResource ->
            currentSongResource?.let {
                it.broadcast
            }
        }
    }

    private fun updateDays(broadcastDays: List<BroadcastDay>) {
        // The old day views are removed and the holder list is replaced, so holders from an
        // earlier load stop receiving selections.
        view!!.findViewById<LinearLayout>(R.id.day_container).removeAllViews()
        dayViewHolders = mutableListOf()
        broadcastDays.forEach { day ->
            val dayViewHolder = DayViewHolder.create(view!!.findViewById<LinearLayout>(R.id.day_container)) { selectedBroadcastDay ->
                    selectedBroadcastDay?.let {
                        // A null from a holder is ignored, so tapping a day can only set a
                        // selection, never clear it.
                        onDemandViewModel.selectBroadcastDay(it)
                    }
            }.apply {
                bind(day)
            }
            view!!.findViewById<LinearLayout>(R.id.day_container).addView(dayViewHolder.itemView)
            dayViewHolders.add(dayViewHolder)
        }
        // The new holders show the current selection; later selections reach them through the one
        // observer added in onViewCreated, so each selection is tracked once.
        dayViewHolders.forEach { it.selectedBroadcastDay(onDemandViewModel.selectedBroadcastDay.value) }
    }

    private fun updateBroadcastAdapter(broadcasts: List<Broadcast>) {
        // In highlight mode this returns without changes, so a broadcasts update cannot replace
        // the highlights on screen.
        if (!onDemandViewModel.isModeHighlight()) {
            val adapter = BroadcastsAdapter(broadcasts) { id, program, broadcastDay, notPlayable ->
                Timber.d("BROADCAST CLICKED $program $broadcastDay")
                // A click on a broadcast that has not started yet or is not on demand does nothing:
                // no playback, no tracking and no navigation.
                if (!notPlayable) {
                    playerViewModel.playOnDemandStream(program, broadcastDay)
                    // This calls updateBroadcastAdapter again through setSelectedBroadcast, which
                    // builds a fresh adapter from broadcasts.value.
                    setSelectedBroadcast(id, false)
                    oewaTracker.trackCategory(
                        OewaPath.Builder()
                            .category(OewaPath.Categories.onDemand())
                            .action(OewaPath.Actions.sevenDaysSelectFeatured(program))
                            .build()
                    )
                    findNavController().navigate(R.id.live_dest) // Open live screen
                }
            }
            (view?.findViewById(R.id.recycler_view) as? RecyclerView)?.swapAdapter(adapter, false)
        }
    }

    private fun updateHighlightAdapter(highlights: List<Highlight>) {
        // Outside highlight mode this returns without changes, so a late highlight load cannot
        // replace the broadcast list.
        if (onDemandViewModel.isModeHighlight()) {
            val adapter = HighlightsAdapter(highlights) { program, broadcastDay, itemId ->
                Timber.d("BROADCAST CLICKED $program $broadcastDay")
                playerViewModel.playOnDemandStream(program, broadcastDay, itemId)
                // Uses the same id 0 and forceActive true that observePlayerMode uses for LIVE,
                // then redraws the broadcast list if it has a value.
                setSelectedBroadcast(0, true)
                oewaTracker.trackCategory(
                    OewaPath.Builder()
                        .category(OewaPath.Categories.onDemand())
                        .action(OewaPath.Actions.sevenDaysSelectBroadcast(program))
                        .build()
                )
                findNavController().navigate(R.id.live_dest) // Open live screen
            }
            (view?.findViewById(R.id.recycler_view) as? RecyclerView)?.swapAdapter(adapter, false)
        }
    }

    private fun showLoading() {
        // The safe call makes a status change that arrives without a view do nothing.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    private fun setSelectedBroadcast(id: Int?, forceActive: Boolean) {
        // The list is rebuilt only when broadcasts already holds a value, and
        // updateBroadcastAdapter itself skips the rebuild in highlight mode.
        onDemandViewModel.setPlayingBroadcast(id, forceActive)
        onDemandViewModel.broadcasts.value?.let {
            updateBroadcastAdapter(it)
        }
    }
}
