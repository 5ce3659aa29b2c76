package at.orf.android.podcasts.models

data class PodcastDetail(val title: String?, val image: Image?, val episodes: List<Episode>?)
