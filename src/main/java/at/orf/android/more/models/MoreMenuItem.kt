/*
 * Immutable menu entry: row-layout flag, action key, label and optional icon.
 */
package at.orf.android.more.models

data class MoreMenuItem(
        val fullRow: Boolean,
        val type: String,
        val title: String,
        val iconResId: Int?
)
