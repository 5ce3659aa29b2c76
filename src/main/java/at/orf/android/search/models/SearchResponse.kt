package at.orf.android.search.models

data class SearchResponse(val hits: List<Hit>?)
