/*
 * Shows the list of push topics, lets the user subscribe to or unsubscribe from each one, and
 * blocks the list when the system has notifications turned off. The root screen has no topic
 * argument: it observes the view model's topic list and allows pull-to-refresh. A sub-screen
 * receives a parent topic through navigation arguments and shows only that topic's child topics,
 * with refresh turned off. Clicking a group navigates back to this same fragment with that group
 * as the argument. Clicking a leaf topic starts a subscribe or unsubscribe call whose LiveData
 * drives a per-item loading state in the adapter.
 */
package at.orf.android.push.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.Helper
import at.orf.android.R
import at.orf.android.api.Status
import at.orf.android.oe3.oewa.OewaPath
import at.orf.android.oe3.oewa.OewaTracker
import at.orf.android.push.models.PushTopic
import at.orf.android.util.networkError
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class PushTopicsFragment : Fragment() {

    private val viewModel: PushViewModel by viewModel()

    private val oewaTracker by inject<OewaTracker>()

    /**
     * Registered as a field initializer so that it is registered before the fragment is created.
     * Whether the user grants or denies the permission, the list and the no-permission panel are
     * evaluated again.
     */
    private val pushNotificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) {
            detectPushPermissionUILogic()
        }

    /**
     * Placeholder with no topics, replaced by updateAdapter. Until then the click handlers exist,
     * but there are no rows to click.
     */
    private var adapter = PushTopicsAdapter(
        false,
        null,
        emptyList(),
        ::topicItemClicked,
        ::topicGroupClicked,
        ::lastPushMessageHeaderClicked
    ) // empty to start

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_push_topics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeOrShowLoadedTopics()

        initSwipeToRefresh()

        trackOewa()

        showPushPermissionDialog()

        // Checked again in onResume, because the user may come back from the settings screen with
        // notifications switched on.
        detectPushPermissionUILogic()
    }

    override fun onResume() {
        super.onResume()

        detectPushPermissionUILogic()
    }

    /**
     * Only one of the two panels is visible at a time: the list when notifications are enabled,
     * otherwise the panel whose button opens the app's system settings.
     */
    fun detectPushPermissionUILogic() {
        if (requireContext().arePushNotificationsEnabled()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.no_permission_layout).visibility =
                View.GONE
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.no_permission_layout).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.actionButton).setOnClickListener {
                openSettings()
            }
        }
    }

    private fun openSettings() {
        val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", Helper(requireContext()).getApplicationId(), null)
        }
        startActivity(myAppSettings)
    }

    private fun Context.arePushNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    /**
     * Below Android 13 there is no runtime notification permission to request, so only the enabled
     * check in detectPushPermissionUILogic applies there.
     */
    private fun showPushPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pushNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun trackOewa() {
        oewaTracker.trackCategory(
            OewaPath.Builder()
                .category(getOewaCategory())
                .build()
        )
    }

    fun getOewaCategory(): String {
        return if (isRootScreen()) {
            OewaPath.Categories.pushService()
        } else {
            OewaPath.Categories.pushServiceDetails()
        }
    }

    /**
     * If the fragment has no arguments at all, nothing is observed or shown, because isRootScreen
     * also returns false in that case. A sub-screen whose topic has null childTopics also stays
     * empty.
     */
    private fun observeOrShowLoadedTopics() {

        arguments?.let { arg: Bundle ->
            val root = PushTopicsFragmentArgs.fromBundle(arg).topic

            if (isRootScreen()) {
                enableRefresh()
                observeTopics()
            } else {
                disableRefresh()
                root?.let { pushTopic: PushTopic ->
                    pushTopic.childTopics?.let { pushTopics: List<PushTopic> ->
                        updateAdapter(pushTopics)
                    }
                }
            }
        }
    }

    private fun getRootTopic(): PushTopic? {
        arguments?.let { arg: Bundle ->
            PushTopicsFragmentArgs.fromBundle(arg).topic?.let { topic: PushTopic ->
                return topic
            }
        }
        return null
    }

    /**
     * Root means arguments exist and carry no topic. Missing arguments count as not root.
     */
    private fun isRootScreen(): Boolean {
        return arguments?.let { arg: Bundle ->
            val root = PushTopicsFragmentArgs.fromBundle(arg).topic
            root == null
        } ?: false
    }

    /**
     * On the root screen the app name is formatted into the root description. On a sub-screen only
     * the topic keys "Wetter" and "Horoskop" get a description, and every other key gets none.
     */
    private fun getDescription(): String? {
        if (isRootScreen()) {
            val name = resources.getString(R.string.app_name)
            return resources.getString(R.string.push_root_description, name)
        }
        getRootTopic()?.let { topic ->
            return when (topic.key) {
                "Wetter" -> resources.getString(R.string.push_weather_description)
                "Horoskop" -> resources.getString(R.string.push_zodiac_description)
                else -> null
            }
        }
        return null
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setOnRefreshListener {
                viewModel.refresh()
            }
        }
    }

    private fun observeTopics() {
        // Each refresh swaps in a new repository LiveData behind topics, so this single observer
        // receives LOADING and then SUCCESS or ERROR again. A null status is ignored.
        viewModel.topics.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {

                Status.SUCCESS -> {
                    hideLoading()
                    resource.data?.let { data ->
                        updateAdapter(data)
                    }
                }

                Status.LOADING -> {
                    showLoading()
                }

                Status.ERROR -> {
                    hideLoading()
                    networkError()
                }

                else -> {}
            }
        }
    }

    /**
     * The observer is bound to the view lifecycle, so updates stop once the view is destroyed. The
     * boolean given to the adapter is the state the item should show. For a subscribe, it stays
     * false while loading, becomes true on success and returns to false on error.
     */
    private fun subscribeTopics(topicId: String) {
        viewModel.subscribeTopic(topicId)
            .observe(viewLifecycleOwner) { res ->
                when (res?.status) {
                    Status.LOADING -> adapter.showLoading(res.data, false)
                    Status.SUCCESS -> {
                        adapter.hideLoading(res.data, true)

                        oewaTracker.trackCategory(
                            OewaPath.Builder()
                                .category(getOewaCategory())
                                .action(OewaPath.Actions.togglePushService())
                                .build()
                        )
                    }

                    Status.ERROR -> adapter.hideLoading(res.data, false)
                    else -> {}
                }
            }
    }

    /**
     * This mirrors subscribeTopics with inverted flags: the item shows true while loading and
     * after an error, and false after a successful unsubscribe.
     */
    private fun unsubscribeTopics(topicId: String) {
        viewModel.unsubscribeTopic(topicId)
            .observe(viewLifecycleOwner) { res ->
                when (res?.status) {
                    Status.LOADING -> adapter.showLoading(res.data, true)
                    Status.SUCCESS -> {
                        adapter.hideLoading(res.data, false)

                        oewaTracker.trackCategory(
                            OewaPath.Builder()
                                .category(getOewaCategory())
                                .action(OewaPath.Actions.togglePushService())
                                .build()
                        )
                    }

                    Status.ERROR -> adapter.hideLoading(res.data, true)
                    else -> {}
                }
            }
    }

    /**
     * The swipe indicator doubles as the loading indicator for the whole topic list.
     */
    private fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isRefreshing = true
        }
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isRefreshing = false
        }
    }

    private fun enableRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isEnabled = true
        }
    }

    private fun disableRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isEnabled = false
        }
    }

    /**
     * A new adapter is built each time, so that isRootScreen and getDescription are evaluated with
     * the current arguments. With false, swapAdapter lets the RecyclerView reuse the existing item
     * views for the new adapter instead of removing and recycling them.
     */
    private fun updateAdapter(pushTopics: List<PushTopic>) {
        adapter = PushTopicsAdapter(
            isRootScreen(),
            getDescription(),
            pushTopics,
            ::topicItemClicked,
            ::topicGroupClicked,
            ::lastPushMessageHeaderClicked
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            swapAdapter(this@PushTopicsFragment.adapter, false)
        }
    }

    private fun topicItemClicked(pushTopic: PushTopic) {
        Timber.d("Subscribe or unsubscribe")
        val id = pushTopic.id
        // Topics without an id or without a known subscription state are ignored, so a click on
        // them does nothing.
        if (pushTopic.isSubscribed != null && id != null) {
            if (pushTopic.isSubscribed!!) {
                unsubscribeTopics(id)
            } else {
                subscribeTopics(id)
            }

        }
    }

    private fun topicGroupClicked(pushTopic: PushTopic) {
        Timber.d("show sub topics")

        // Navigation only happens when the fragment has arguments and the group has a name, which
        // becomes the destination's title. The group itself becomes the topic argument, so the new
        // screen lists its childTopics.
        arguments?.let {
            pushTopic.name?.let { title: String ->
                findNavController().navigate(
                    PushTopicsFragmentDirections.actionPushDestSelf(
                        title,
                        pushTopic
                    )
                )
            }
        }
    }

    private fun lastPushMessageHeaderClicked() {
        findNavController().navigate(
            PushTopicsFragmentDirections.actionPushDestToLastPushMessageDesc()
        )
    }

}
