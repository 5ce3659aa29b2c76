/*
 * Fragment helpers that show a short Snackbar on the activity's nav host view, either for a
 * network error or for a denied permission.
 */
package at.orf.android.util

import androidx.fragment.app.Fragment
import at.orf.android.R
import com.google.android.material.snackbar.Snackbar

fun Fragment.networkError() {
    // Does nothing if the fragment has no activity.
    activity?.let {
        Snackbar.make(
            it.findViewById(R.id.my_nav_host_fragment),
            it.resources.getString(R.string.no_network),
            Snackbar.LENGTH_SHORT
        ).show()
    }
}

fun Fragment.permissionDenied() {
    activity?.let {
        Snackbar.make(
            it.findViewById(R.id.my_nav_host_fragment),
            it.resources.getString(R.string.permission_denied),
            Snackbar.LENGTH_SHORT
        ).show()
    }
}
