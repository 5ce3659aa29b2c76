package at.orf.android.push.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.orf.android.R
import at.orf.android.push.models.PushTopic

/**
 * Written by hand in the form Safe Args generates; the action ids are those of the nav graph.
 */
class PushTopicsFragmentDirections private constructor() {
    companion object {
        fun actionPushDestSelf(title: String, topic: PushTopic?): NavDirections = object : NavDirections {
            override fun getActionId(): Int = R.id.action_push_dest_self

            override fun getArguments(): Bundle = bundleOf("title" to title, "topic" to topic)
        }

        fun actionPushDestToLastPushMessageDesc(): NavDirections = ActionOnlyNavDirections(R.id.action_push_dest_to_last_push_message_desc)
    }
}
