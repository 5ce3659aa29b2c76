package at.orf.android.push.ui

import android.os.Bundle
import androidx.navigation.NavArgs
import at.orf.android.push.models.PushTopic

/**
 * Written by hand in the form Safe Args generates. Without a topic the screen is the root list.
 */
data class PushTopicsFragmentArgs(val topic: PushTopic?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PushTopicsFragmentArgs {
            bundle.classLoader = PushTopicsFragmentArgs::class.java.classLoader
            return PushTopicsFragmentArgs(bundle.getParcelable("topic"))
        }
    }
}
