package at.orf.android.player

import android.os.Bundle
import androidx.navigation.NavArgs
import at.orf.android.models.CurrentSong

/**
 * The arguments of info_dest, as Safe Args would generate them.
 */
data class InfoFragmentArgs(val currentSong: CurrentSong?) : NavArgs {

    fun toBundle() = Bundle().apply { putParcelable("currentSong", currentSong) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InfoFragmentArgs {
            bundle.classLoader = InfoFragmentArgs::class.java.classLoader
            return InfoFragmentArgs(bundle.getParcelable("currentSong"))
        }
    }
}
