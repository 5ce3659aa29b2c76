package at.orf.android.gdpr

import org.joda.time.DateTime

/**
 * The consent choice: social media (one of the SOCIAL_ constants), marketing cookies, and when it
 * was saved (null until saved with a stamp).
 */
data class GdprSettings(
    var social: Int = SOCIAL_DEACTIVATED,
    var marketingCookies: Boolean = false,
    var savedAt: DateTime? = null
) {
    companion object {
        const val SOCIAL_ACTIVATED = 0
        const val SOCIAL_ONLY_ONCE = 1
        const val SOCIAL_DEACTIVATED = 2
    }
}
