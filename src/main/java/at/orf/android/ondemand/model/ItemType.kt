package at.orf.android.ondemand.model

import at.orf.android.R

/**
 * The types of broadcast items: id as the API sends it, color as a color resource.
 */
enum class ItemType(val id: String, val color: Int) {
    BP("BP", R.color.item_type_bp),
    CONTRIBUTION("B", R.color.item_type_contribution),
    PR("PR", R.color.item_type_pr),
    NEWS("N", R.color.item_type_news),
    NEWS_EASY("NE", R.color.item_type_news_easy),
    WEATHER("W", R.color.item_type_weather),
    TRAFFIC("V", R.color.item_type_traffic),
    SPORT("S", R.color.item_type_sport),
    DJ("DJ", R.color.item_type_dj),
    COMEDY("C", R.color.item_type_comedy),
    MUSIC("M", R.color.item_type_music),
    POD("POD", R.color.item_type_pod)
}
