package at.orf.android.more.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.orf.android.R
import at.orf.android.push.models.PushTopic

/**
 * Written by hand in the form Safe Args generates; the action ids are those of the nav graph.
 */
class MoreFragmentDirections private constructor() {
    companion object {
        fun actionMoreDestToPodcastsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_podcastsFragment)

        fun actionMoreDestToTrafficMapFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_trafficMapFragment)

        fun actionMoreDestToAlarmFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_alarmFragment)

        fun actionMoreDestToSleepTimerDest(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_sleep_timer_dest)

        fun actionMoreDestToPushTopicsFragment(title: String, topic: PushTopic?): NavDirections = object : NavDirections {
            override fun getActionId(): Int = R.id.action_more_dest_to_pushTopicsFragment

            override fun getArguments(): Bundle = bundleOf("title" to title, "topic" to topic)
        }

        fun actionMoreDestToFavoritesFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_favoritesFragment)

        fun actionMoreDestToMessageToOe3Fragment(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_messageToOe3Fragment)

        fun actionMoreDestToAboutDest(): NavDirections = ActionOnlyNavDirections(R.id.action_more_dest_to_about_dest)
    }
}
