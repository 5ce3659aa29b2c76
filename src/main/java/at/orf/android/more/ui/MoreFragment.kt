/*
 * Shows a two-column menu screen and turns taps into navigation. onViewCreated builds the item
 * list, wraps it in MoreAdapter with menuItemSelected as the callback, and installs a
 * GridLayoutManager whose span lookup asks the adapter for each position's view type. Taps are
 * dispatched on the item's type string, so the strings in getMenuItems and the branches in
 * menuItemSelected must match; a type with no branch is ignored.
 */
package at.orf.android.more.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.more.models.MoreMenuItem
import timber.log.Timber

class MoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because initMoreItems reads the fragment's view through view!!, which is only
        // set once onCreateView has returned.
        initMoreItems()
    }

    private fun initMoreItems() {
        // Two spans per row: grid items take one span each, so the seven grid items fill three
        // rows and leave the seventh alone, since the next full-row item needs both spans.
        val gridLayoutManager = GridLayoutManager(activity, 2)
        val moreAdapter = MoreAdapter(getMenuItems(), ::menuItemSelected)
        // full-row items span both grid columns
        val itemsSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Asking the adapter rather than the list keeps the span width tied to the same
                // fullRow rule that picks the layout; e.g. position 7 (the about entry) returns 2.
                return if (moreAdapter.getItemViewType(position) == R.layout.item_more_full_row) 2 else 1
            }
        }
        gridLayoutManager.spanSizeLookup = itemsSpanSizeLookup
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = moreAdapter
    }

    /**
     * List order is display order; titles come from getString, which needs the fragment attached
     * to a context, as it is when called from onViewCreated.
     */
    private fun getMenuItems(): List<MoreMenuItem> {
        return listOf(
                MoreMenuItem(fullRow = false, type = "TYPE_PODCASTS", title = getString(R.string.podcasts), iconResId = R.drawable.podcasts),
                MoreMenuItem(fullRow = false, type = "TYPE_TRAFFIC", title = getString(R.string.traffic), iconResId = R.drawable.traffic),
                MoreMenuItem(fullRow = false, type = "TYPE_ALARM_CLOCK", title = getString(R.string.alarm_clock), iconResId = R.drawable.alarm),
                MoreMenuItem(fullRow = false, type = "TYPE_SLEEP_TIMER", title = getString(R.string.sleep_timer), iconResId = R.drawable.sleeptimer),
                MoreMenuItem(fullRow = false, type = "TYPE_PUSH", title = getString(R.string.push), iconResId = R.drawable.push),
                MoreMenuItem(fullRow = false, type = "TYPE_FAVORITES", title = getString(R.string.favorites), iconResId = R.drawable.favorites),
                MoreMenuItem(fullRow = false, type = "TYPE_MESSAGE", title = getString(R.string.message_to_oe3), iconResId = R.drawable.message),
                MoreMenuItem(fullRow = true, type = "TYPE_ABOUT", title = getString(R.string.about), iconResId = null),
                MoreMenuItem(fullRow = true, type = "TYPE_RATE_US", title = getString(R.string.rate_us), iconResId = null)
        )
    }

    /**
     * Each type string maps to a navigation action; TYPE_PUSH also passes a title string and null
     * as a second argument, and TYPE_RATE_US only writes the title to the debug log.
     */
    private fun menuItemSelected(moreMenuItem: MoreMenuItem) {
        when (moreMenuItem.type) {
            "TYPE_PODCASTS" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToPodcastsFragment())
            "TYPE_TRAFFIC" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToTrafficMapFragment())
            "TYPE_ALARM_CLOCK" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToAlarmFragment())
            "TYPE_SLEEP_TIMER" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToSleepTimerDest())
            "TYPE_PUSH" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToPushTopicsFragment(getString(R.string.push_title), null))
            "TYPE_FAVORITES" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToFavoritesFragment())
            "TYPE_MESSAGE" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToMessageToOe3Fragment())
            "TYPE_ABOUT" -> findNavController().navigate(MoreFragmentDirections.actionMoreDestToAboutDest())
            "TYPE_RATE_US" -> Timber.d(moreMenuItem.title)
        }
    }
}
