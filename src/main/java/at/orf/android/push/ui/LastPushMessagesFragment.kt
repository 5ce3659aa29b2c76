/*
 * Shows a list of recent push messages that is filled from a view model and can be reloaded with a
 * pull-to-refresh gesture. Each update from the view model's observed resource carries a status:
 * loading turns the refresh spinner on, error turns it off and reports a network error, and
 * success turns it off and rebuilds the list. Tapping an entry hands its topic key and URL to a
 * PushNavigationController for navigation.
 */
package at.orf.android.push.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.push.models.PushMessage
import at.orf.android.push.util.PushNavigationController
import at.orf.android.util.networkError
import org.koin.androidx.viewmodel.ext.android.viewModel

class LastPushMessagesFragment : Fragment() {
    private val viewModel by viewModel<LastPushTopicsViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_last_push_topics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLastPushMessages()
        initSwipeToRefresh()
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setOnRefreshListener {
                viewModel.refresh()
            }
    }

    private fun observeLastPushMessages() {
        // The observer is bound to the view lifecycle, so it is dropped when the view is destroyed
        // and a recreated view does not collect a second observer.
        viewModel.lastPushMessages.observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        hideLoading()
                        // A success with null data only stops the spinner and leaves the previous
                        // list on screen.
                        resource.data?.let { pushMessages ->
                            updateAdapter(pushMessages)
                        }
                    }
                    Status.LOADING -> showLoading()
                    Status.ERROR -> {
                        hideLoading()
                        networkError()
                    }
                }
            }
        }
    }

    private fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    private fun updateAdapter(pushMessages: List<PushMessage>) {
        // A new adapter is built for every result instead of updating the old one's data.
        val adapter = PushMessageAdapter(pushMessages, ::pushMessageClicked)

        // Passing false keeps the current item views so RecyclerView can reuse them with the new
        // adapter.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).swapAdapter(adapter, false)
    }

    private fun pushMessageClicked(pushMessage: PushMessage) {
        // A controller is created per click from the current activity, which can be null, and this
        // fragment's nav controller.
        val pushNavigationController = PushNavigationController(activity, findNavController())
        pushNavigationController.navigate(pushMessage.topicKey, pushMessage.url)
    }
}
