/*
 * Shows all podcasts as a two-column grid and opens the detail screen when one is tapped. The
 * fragment does not start a load itself: it observes the podcasts LiveData, and the status of each
 * result drives the refresh spinner. A successful result rebuilds the grid. Swiping asks the view
 * model to refresh.
 */
package at.orf.android.podcasts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.podcasts.models.Podcast
import at.orf.android.util.networkError

import org.koin.androidx.viewmodel.ext.android.viewModel

class PodcastsFragment : Fragment() {

    private val podcastsViewModel: PodcastsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_podcasts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSwipeToRefresh()
        observePodcasts()
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The new result comes back through the podcasts observer, not through this callback.
            podcastsViewModel.refreshPodcasts()
        }
    }

    private fun observePodcasts() {
        podcastsViewModel.podcasts.observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored.
            it ?: return@Observer

            when (it.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    // SUCCESS with null data only stops the spinner.
                    it.data?.let { data -> updateAdapter(data) }
                }
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    networkError()
                }
            }
        })
    }

    private fun updateAdapter(podcasts: List<Podcast>) {
        // A new two-span layout manager is created on every successful load, together with a new
        // adapter.
        val manager = GridLayoutManager(activity, 2)
        // The three values become the PodcastDetailFragmentArgs that the detail fragment reads for
        // loading, copying, opening and sharing.
        val adapter = PodcastsAdapter(podcasts) { feedXmlUrl, feedSpotifyUrl, info ->
            findNavController().navigate(PodcastsFragmentDirections.actionPodcastsDestToPodcastsDetailDest(feedXmlUrl, feedSpotifyUrl, info))
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        // swapAdapter replaces the adapter in one step, so a refresh shows the new list without
        // keeping the old adapter.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.swapAdapter(adapter, false)
    }

    private fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

}
