/*
 * Lists the traffic reports from TrafficViewModel. Pulling down calls refresh, and each Resource
 * that the trafficItems LiveData emits sets the view state: LOADING turns the spinner on, SUCCESS
 * turns it off and shows the items, and ERROR turns it off and calls networkError. The observer is
 * tied to viewLifecycleOwner, so it stops with the view.
 */
package at.orf.android.traffic.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.traffic.models.TrafficItem
import at.orf.android.util.networkError
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The traffic reports as a list; pulling down loads them again.
 */
class TrafficFragment : Fragment() {

    private val viewModel: TrafficViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_traffic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { viewModel.refresh() }
        observeTrafficItems()
    }

    private fun observeTrafficItems() {
        viewModel.trafficItems.observe(viewLifecycleOwner, {
            // A null Resource goes to the null branch and leaves the screen as it is.
            when (it?.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    // SUCCESS without data only stops the spinner; the previous list stays.
                    it.data?.let { items -> updateAdapter(items) }
                }
                Status.ERROR -> {
                    hideLoading()
                    networkError()
                }
                Status.LOADING -> showLoading()
                null -> return@observe
            }
        })
    }

    private fun updateAdapter(trafficItems: List<TrafficItem>) {
        // Each update replaces the adapter, so the whole list is redrawn.
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = TrafficAdapter(trafficItems)
    }

    private fun showLoading() {
        // With view?. the call does nothing when there is no view.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    /**
     * Rows are bound by position from a list that stays fixed for the adapter's life.
     */
    private class TrafficAdapter(private val dataSet: List<TrafficItem>) : RecyclerView.Adapter<TrafficItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TrafficItemViewHolder.create(parent)

        override fun onBindViewHolder(holder: TrafficItemViewHolder, position: Int) = holder.bind(dataSet[position])

        override fun getItemCount() = dataSet.size
    }
}
