/*
 * Shows a list of video news items, loaded through a view model whose status drives the
 * swipe-refresh spinner, the list adapter and the network error display. onViewCreated sets up the
 * tabs, pull-to-refresh and the observer before any area is chosen, because selecting a tab fires
 * the listener that saves the choice and reloads the news. When isTirol() holds, two area tabs
 * appear and the chosen tab index is saved in SharedPreferences under SELECTED_AREA and restored
 * on the next start. A push argument "area" may then override that choice. Tapping an item opens
 * VideoActivity with its URL and records an OEWA category hit.
 */
package at.orf.android.videonews.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.oe3.oewa.OewaPath
import at.orf.android.oe3.oewa.OewaTracker
import at.orf.android.util.networkError
import at.orf.android.video.VideoActivity
import at.orf.android.videonews.models.VideoNews
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoNewsFragment : Fragment() {

    private val viewModel: VideoNewsViewModel by viewModel()
    private val oewaTracker: OewaTracker by inject()
    private val sharedPreferences: SharedPreferences by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tabs and their listener must exist before preselectArea and filterAreaForPush select
        // one.
        initTabLayout()
        initSwipeToRefresh()
        observeVideoNews()
        preselectArea()
        filterAreaForPush()
    }

    private fun preselectArea() {
        if (!isTirol()) {
            return
        }

        val tabLayout = view?.findViewById<TabLayout>(R.id.tab_layout)
        // The default of 0 picks the first tab. getTabAt returns null for an index out of range,
        // so nothing is selected then.
        val selectedAreaIndex = sharedPreferences.getInt("SELECTED_AREA", 0)
        tabLayout?.getTabAt(selectedAreaIndex)?.select()
    }

    private fun filterAreaForPush() {
        if (isTirol() &&
            arguments != null) {
            val area = arguments!!.getString("area")
            // Any other value, including a missing or empty area, selects tab 0. So a non-null
            // arguments bundle always replaces the tab that preselectArea restored.
            if(!area.isNullOrEmpty() &&
                area == getString(R.string.area_suedtirol)) selectSuedtirol() else selectTirol()
        }
    }

    private fun isTirol(): Boolean {
        return false
    }

    private fun selectTirol() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout?.getTabAt(0)?.select()
    }

    private fun selectSuedtirol() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout?.getTabAt(1)?.select()
    }

    private fun initTabLayout() {
        if (isTirol()) {
            val tabLayout = view?.findViewById<TabLayout>(R.id.tab_layout)
            tabLayout?.visibility = View.VISIBLE
            tabLayout?.addTab(tabLayout.newTab().setText(getString(R.string.area_tirol)))
            tabLayout?.addTab(tabLayout.newTab().setText(getString(R.string.area_suedtirol)))
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabSelected(tab: TabLayout.Tab) {

                    // The position is written synchronously, so preselectArea reads it on the next
                    // start.
                    sharedPreferences.edit()
                        .putInt("SELECTED_AREA", tab.position)
                        .commit()

                    // the Suedtirol tab loads its own area, every other tab the default one
                    if (tab.text == getString(R.string.area_suedtirol)) {
                        viewModel.refreshVideoNews("suedtirol")
                    } else {
                        viewModel.refreshVideoNews(null)
                    }
                }
            })
        } else {
            val tabLayout = view?.findViewById<TabLayout>(R.id.tab_layout)
            tabLayout?.visibility = View.GONE
        }
    }

    private fun observeVideoNews() {
        viewModel.videoNews.observe(viewLifecycleOwner, {
            // A null status returns early and leaves the spinner and the list unchanged.
            when(it?.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    val videoNews = it.data
                    // SUCCESS with null data only hides the spinner and keeps the current list.
                    videoNews?.run { updateAdapter(videoNews) }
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

    private fun updateAdapter(videoNews: List<VideoNews>) {
        // A new adapter is built on every success and replaces the previous one.
        val adapter = VideoNewsAdapter(videoNews, {
            videoNewsClicked(it)
        })

        val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.adapter = adapter
    }

    private fun videoNewsClicked(url: String) {
        VideoActivity.startWithUrl(context,url)
        oewaTracker.trackCategory(OewaPath.Builder()
                .category(OewaPath.Categories.todayVideo())
                .build())

    }

    private fun initSwipeToRefresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setOnRefreshListener {
            // The trigger's current value is passed back in, so a pull refresh reuses the argument
            // the view model last holds instead of choosing an area here.
            viewModel.refreshVideoNews(viewModel.videoNewsRefreshTrigger.value)
        }
    }

    private fun showLoading() {
        // Each lookup goes through view?, so these calls do nothing once the view is gone.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
    }

    private fun hideLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }
}
