/*
 * Search screen that sends a query to the search view model on every change of the input field and
 * lists the returned hits. Results arrive through an observed resource whose status drives the
 * spinner, the no-results label and the list. The SwipeRefreshLayout serves only as a loading
 * indicator, because its pull gesture is disabled on start. Clearing the field empties the list
 * without a request, and a result that arrives after that is ignored. Tapping a hit that is
 * already on air and available on demand starts it in the player view model and leaves the screen.
 */
package at.orf.android.search.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.player.PlayerViewModel
import at.orf.android.search.models.BroadcastSearch
import at.orf.android.search.models.Hit
import at.orf.android.util.networkError
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchFragment : Fragment() {
    /**
     * Assigned in onViewCreated; it is read only from list clicks, which can happen only once the
     * view exists.
     */
    lateinit var playerViewModel: PlayerViewModel
    private val viewModel by viewModel<SearchViewModel>()

    /**
     * Replaced by updateAdapter with each new result list.
     */
    private var adapter = SearchAdapter(emptyList(), ::broadcastSearchClicked)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerViewModel = getViewModel()

        disableRefresh()
        initBackClick()
        initSearchInput()
        initClearSearchClick()
        observeSearchResponse()
        // The keyboard opens when the screen is shown and is closed again in onPause.
        toggleKeyboard(true)
    }

    override fun onPause() {
        toggleKeyboard(false)
        super.onPause()
    }

    private fun toggleKeyboard(show: Boolean) {
        // The cast is nullable, so when the fragment has no context nothing happens.
        val inputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.apply {
            if (show)
                // toggleSoftInput flips the current keyboard state, so it shows the keyboard only
                // if it is hidden at this moment.
                toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            else
                hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.search_input).windowToken, 0)
        }
    }

    private fun initClearSearchClick() {
        requireView().findViewById<ImageView>(R.id.clear)?.setOnClickListener {
            // Setting empty text fires onTextChanged, which runs performSearch with an empty query
            // and clears the list.
            requireView().findViewById<EditText>(R.id.search_input).setText("")
        }
    }

    private fun goBack() {
        findNavController().popBackStack()
    }

    private fun initBackClick() {
        requireView().findViewById<ImageView>(R.id.back)?.setOnClickListener {
            // The keyboard is hidden before popping so it does not stay open over the previous
            // screen.
            toggleKeyboard(false)
            goBack()
        }
    }

    private fun observeSearchResponse() {
        viewModel.searchResult.observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // If the response has null hits, the list and the no-results label keep
                        // their previous state.
                        hideLoading()
                        // A result that arrives after the query was cleared is dropped.
                        resource.data?.takeIf { requireView().findViewById<EditText>(R.id.search_input).text.isNotEmpty() }?.also { searchResponse ->
                            searchResponse.hits?.also { hits ->
                                toggleNoSearchResults(hits.size)
                                // With 0 hits the label is shown above an empty list; with 3 hits
                                // the label is hidden and the 3 rows are shown.
                                updateAdapter(hits)
                            }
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

    private fun updateAdapter(items: List<Hit>) {
        adapter = SearchAdapter(items, ::broadcastSearchClicked)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).swapAdapter(adapter, false)
    }

    private fun toggleNoSearchResults(entries: Int) {
        // Any positive count hides the label; 0 shows it.
        if (entries > 0) {
            requireView().findViewById<TextView>(R.id.no_search_results)?.visibility = View.GONE
            return
        }
        requireView().findViewById<TextView>(R.id.no_search_results)?.visibility = View.VISIBLE
    }

    private fun initSearchInput() {
        requireView().findViewById<EditText>(R.id.search_input).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            // Every edit, including deletions, starts a new search immediately; there is no delay
            // or merging of keystrokes here.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                performSearch(charSequence.toString())
            }
        })
    }

    private fun performSearch(query: String) {
        // The clear button is hidden first and shown again below only for a non-empty query.
        requireView().findViewById<ImageView>(R.id.clear)?.visibility = View.GONE

        when {
            query.isNotEmpty() -> {
                requireView().findViewById<ImageView>(R.id.clear)?.visibility = View.VISIBLE
                // The response comes back through the searchResult observer, not as a return
                // value.
                viewModel.search(query)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.clear)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.no_search_results)?.visibility = View.GONE
                // No request is made for an empty query; the list is emptied locally.
                updateAdapter(emptyList())
            }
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

    /**
     * A hit without a start time is ignored; otherwise it also needs a start in the past, an
     * on-demand flag of true, a program key and a broadcast day.
     */
    private fun broadcastSearchClicked(broadcastSearch: BroadcastSearch) {
        // Only broadcasts that already started and are available on demand can be played
        broadcastSearch.startISO?.also { startISO ->
            if (!startISO.isBeforeNow || broadcastSearch.isOnDemand != true || broadcastSearch.programKey == null || broadcastSearch.broadcastDay == null) {
                return@broadcastSearchClicked
            }

            // Both values were checked for null above, which the non-null assertions rely on.
            playerViewModel.playOnDemandStream(
                broadcastSearch.programKey!!,
                broadcastSearch.broadcastDay!!.toInt()
            )
            // After playback starts, the search screen is left.
            findNavController().popBackStack()
        }
    }
}
