package at.orf.android.util

import androidx.core.text.HtmlCompat

/**
 * The text without its HTML tags, entities decoded, trimmed.
 */
fun String.stripHTML(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
