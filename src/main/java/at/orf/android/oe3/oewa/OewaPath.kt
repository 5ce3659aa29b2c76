package at.orf.android.oe3.oewa

/**
 * A tracking path: the screen's category, optionally followed by the action taken there.
 */
class OewaPath private constructor(val category: String?, val action: String?) {

    val path: String
        get() = listOfNotNull(category, action).joinToString("/")

    override fun toString(): String = path

    class Builder {
        private var category: String? = null
        private var action: String? = null

        fun category(category: String) = apply { this.category = category }

        fun action(action: String) = apply { this.action = action }

        fun build() = OewaPath(category, action)
    }

    object Categories {
        fun player() = "Player"
        fun playerBar() = "PlayerBar"
        fun onDemand() = "OnDemand"
        fun todayVideo() = "TodayVideo"
        fun pushService() = "PushService"
        fun pushServiceDetails() = "PushService/Details"
    }

    object Actions {
        fun playPause() = "PlayPause"
        fun live() = "Live"
        fun timelineSelectItem(programKey: String) = "TimelineSelectItem/$programKey"
        fun sevenDaysFeatured() = "7Tage/Featured"
        fun sevenDays(day: Int) = "7Tage/$day"
        fun sevenDaysSelectFeatured(programKey: String) = "7Tage/SelectFeatured/$programKey"
        fun sevenDaysSelectBroadcast(programKey: String) = "7Tage/SelectBroadcast/$programKey"
        fun togglePushService() = "TogglePushService"
    }
}
