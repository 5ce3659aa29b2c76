package at.orf.android.search.models

/**
 * The matched parts of a hit; title is set when the query matched the title.
 */
data class Highlights(val title: String?)
