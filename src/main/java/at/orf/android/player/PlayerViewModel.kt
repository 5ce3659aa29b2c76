/*
 * ViewModel that hands the media session connection's LiveData to the UI, mirrors its playback
 * state into playerState, and turns UI actions into commands sent through that connection. The
 * play/pause handler reads the current playback state and player mode to choose between transport
 * controls and fresh start commands. A counter kept in SharedPreferences limits how often the
 * music popup appears.
 */
package at.orf.android.player

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import at.orf.android.R
import at.orf.android.models.CurrentSong
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.podcasts.models.Episode
import at.orf.android.service.common.EMPTY_PLAYBACK_STATE
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.PlayerMode

import org.joda.time.DateTime

import timber.log.Timber

class PlayerViewModel(
        private val mediaSessionConnection: MediaSessionConnection,
        private val sharedPreferences: SharedPreferences,
) : ViewModel() {
    /**
     * Filled through postValue by the observer below, so updates may reach observers later on the
     * main thread; a null state is replaced by EMPTY_PLAYBACK_STATE.
     */
    val playerState = MutableLiveData<PlaybackStateCompat>()
    private val playbackStateObserver = Observer<PlaybackStateCompat> {
        val playbackState = it ?: EMPTY_PLAYBACK_STATE
        playerState.postValue(playbackState)
    }

    /**
     * These are the connection's own LiveData instances, so values set there reach observers of
     * these properties directly.
     */
    var nowPlaying: MutableLiveData<MediaMetadataCompat> = mediaSessionConnection.nowPlaying
    val currentSong: MutableLiveData<CurrentSong> = mediaSessionConnection.currentSong
    val currentPlayerMode: MutableLiveData<PlayerMode> = mediaSessionConnection.currentPlayerMode
    val currentPlayerTime: MutableLiveData<DateTime> = mediaSessionConnection.currentPlayerTime

    init {
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it; without that removal the connection would keep this ViewModel referenced.
        mediaSessionConnection.playbackState.observeForever(playbackStateObserver)
    }

    override fun onCleared() {
        mediaSessionConnection.playbackState.removeObserver(playbackStateObserver)
    }

    fun playPauseButtonPressed() {
        val transportControls = mediaSessionConnection.transportControls

        // Playing, buffering or paused states are toggled with transport controls; any other
        // state, or none at all, starts playback afresh according to the player mode.
        when {
            mediaSessionConnection.playbackState.value != null
                    && (mediaSessionConnection.playbackState.value!!.state == PlaybackStateCompat.STATE_BUFFERING
                    || mediaSessionConnection.playbackState.value!!.state == PlaybackStateCompat.STATE_PLAYING
                    || mediaSessionConnection.playbackState.value!!.state == PlaybackStateCompat.STATE_PAUSED) -> mediaSessionConnection.playbackState.value?.let {
                when {
                    // Live playback is stopped rather than paused, on-demand and podcast playback
                    // is paused, and any other mode does nothing.
                    it.state == PlaybackStateCompat.STATE_BUFFERING || it.state == PlaybackStateCompat.STATE_PLAYING ->
                        when (mediaSessionConnection.currentPlayerMode.value) {
                            PlayerMode.LIVE -> transportControls.stop()
                            PlayerMode.ON_DEMAND, PlayerMode.PODCAST -> transportControls.pause()
                            else -> {}
                        }
                    // Bitmask checks: actions holding only ACTION_PLAY_PAUSE while PAUSED still
                    // resume with play(); a paused state with neither bit only logs an error.
                    it.actions and PlaybackStateCompat.ACTION_PLAY != 0L
                            || (it.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && it.state == PlaybackStateCompat.STATE_PAUSED) -> transportControls.play()
                    else -> Timber.e("Playable item clicked but neither play nor pause are enabled!")
                }
            }
            else -> mediaSessionConnection.currentPlayerMode.value?.let {
                when (it) {
                    PlayerMode.LIVE -> playLiveStream()
                    PlayerMode.ON_DEMAND -> restartOnDemand()
                    PlayerMode.PODCAST -> seekTo(DateTime(0L))
                    else -> {}
                }
            } ?: playLiveStream()
        }
    }


    fun playLiveStream() = mediaSessionConnection.sendPlayLiveCommand()

    fun restartOnDemand() = mediaSessionConnection.sendRestartOnDemandCommand()

    fun playOnDemandStream(programKey: String, broadcastDay: Int) = mediaSessionConnection.sendPlayOnDemandCommand(programKey, broadcastDay)

    fun playOnDemandStream(programKey: String, broadcastDay: Int, itemId: Int) = mediaSessionConnection.sendPlayOnDemandCommand(programKey, broadcastDay, itemId)

    fun playItem(item: BroadcastItem) = mediaSessionConnection.sendPlayItemCommand(item)

    fun seekTo(time: DateTime) = mediaSessionConnection.sendSeekToCommand(time)

    fun playFromStart() = mediaSessionConnection.sendPlayFromStartCommand()

    fun rewind(seekTime: Int) = mediaSessionConnection.sendRewindCommand(seekTime)

    fun forward(seekTime: Int) = mediaSessionConnection.sendForwardCommand(seekTime)
    
    fun playPodcastEpisode(episode: Episode, offset : Long = 0) = mediaSessionConnection.sendPlayPodcastEpisodeCommand(episode, offset)

    fun toggleAppInForeground(inForeground: Boolean) = mediaSessionConnection.sendToggleAppInForeground(inForeground)

    private fun getMusicPopupCount() = sharedPreferences.getInt("KEY_MUSIK_POPUP_COUNTER", 0)

    private fun setMusicPopupCount(count: Int) =
            sharedPreferences
                    .edit()
                    .putInt("KEY_MUSIK_POPUP_COUNTER", count)
                    .apply()

    /**
     * text is a string resource id. The popup shows while the stored count is below five, or
     * always when showAlways is set; every display, forced ones included, raises the count, so
     * count 4 shows and stores 5, after which only forced calls show it.
     */
    fun showMusicPopup(context: Context, showAlways: Boolean, text: Int) {
        var count = getMusicPopupCount()
        if (showAlways || count < 5) {
            AlertDialog.Builder(context).apply {
                setTitle(R.string.music_popup_title)
                setMessage(text)
                setPositiveButton(R.string.ok, null)
            }.create().show()

            // apply() updates the in-memory preferences at once, so the next read sees the new
            // count, while the write to disk happens later.
            setMusicPopupCount(++count)
        }
    }
}
