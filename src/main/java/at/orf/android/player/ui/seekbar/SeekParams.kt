package at.orf.android.player.ui.seekbar

/**
 * The progress while the thumb is dragged.
 */
class SeekParams(val progress: Float)
