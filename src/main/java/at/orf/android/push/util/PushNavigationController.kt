/*
 * Routes a push notification to a screen by substring checks on its key, passing the url or an
 * area string as navigation arguments; a null key navigates nowhere.
 */
package at.orf.android.push.util

import android.content.Context
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import at.orf.android.R

class PushNavigationController(val context: Context?, val navController: NavController) {

    fun navigate(key: String?, url: String?) {
        key?.let { pushKey ->
            when {
                // Checked first, so a key containing both "kompakt" and "breakingNews" opens the
                // video news destination, not the stories one.
                pushKey.contains("kompakt") -> {
                    if (pushKey.contains("suedtirol")) {
                        navController.navigate(R.id.video_news_dest, bundleOf("area" to context?.getString(R.string.area_suedtirol)))
                    } else {
                        navController.navigate(R.id.video_news_dest)
                    }
                }
                pushKey.contains("breakingNews") -> {
                    navController.navigate(R.id.stories_dest, bundleOf("url" to url))
                }
                else -> {
                    navController.navigate(R.id.last_push_message_desc)
                }
            }
        }
    }

}
