/*
 * Client side of a media browser service, shared across the process through a lazily created
 * singleton. Building the object connects a MediaBrowserCompat at once. When that connection
 * succeeds, a MediaControllerCompat is created and its callback forwards playback state, metadata
 * and custom session events into the MutableLiveData fields that the UI observes. Every send
 * method wraps a custom session command and goes through sendCommand, which returns false without
 * sending while the browser is not connected. mediaController is lateinit and set only in
 * onConnected, so transportControls must not be read before isConnected turns true.
 */
package at.orf.android.service.common

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData

import at.orf.android.models.CurrentSong
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.podcasts.models.Episode
import at.orf.android.service.media.PlayerMode

import org.joda.time.DateTime

/**
 * Class that handles media browsing/control with [ComponentName]
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) {

    companion object {
        @Volatile private var instance: MediaSessionConnection? = null

        /**
         * This is double-checked locking, so once an instance exists later arguments are ignored
         * and the first context and component stay in use.
         */
        fun getInstance(context: Context, serviceComponent: ComponentName) =
            instance ?: synchronized(this) {
                instance ?: MediaSessionConnection(context, serviceComponent)
                    .also { instance = it }
            }
    }

    /**
     * postValue allows construction on any thread, but these initial values reach observers later,
     * on the main thread.
     */
    val isConnected = MutableLiveData<Boolean>().apply { postValue(false) }
    val networkFailure = MutableLiveData<Boolean>().apply { postValue(false) }
    val playbackState = MutableLiveData<PlaybackStateCompat>()
        .apply { postValue(EMPTY_PLAYBACK_STATE) }
    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { postValue(NOTHING_PLAYING) }
    val currentSong = MutableLiveData<CurrentSong>().apply { postValue(null) }
    val currentPlayerMode = MutableLiveData<PlayerMode>().apply { postValue(PlayerMode.LIVE) }
    val currentPlayerTime = MutableLiveData<DateTime>().apply { postValue(DateTime.now()) }

    /**
     * MediaBrowserCompat throws if the root is read while not connected.
     */
    val rootMediaId: String get() = mediaBrowser.root

    /**
     * Reading this before onConnected fails because mediaController is still uninitialized.
     */
    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    /**
     * This must be declared before mediaBrowser because property initializers run in order and the
     * browser takes this callback.
     */
    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback(context)
    /**
     * connect() only starts the connection, and the outcome arrives later through
     * mediaBrowserConnectionCallback.
     */
    private val mediaBrowser = MediaBrowserCompat(context, serviceComponent, mediaBrowserConnectionCallback, null)
        .apply { connect() }

    private lateinit var mediaController: MediaControllerCompat

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.subscribe(parentId, callback)
    }

    fun unsubscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.unsubscribe(parentId, callback)
    }

    /**
     * Returns the Boolean from sendCommand, so the caller can tell whether the command went out.
     */
    fun sendPlayLiveCommand() = sendCommand("at.orf.android.oe3.media.session.PLAY_LIVE_STREAM", null)

    fun sendRestartOnDemandCommand() = sendCommand("at.orf.android.oe3.media.session.RESTART_ON_DEMAND", null)

    fun sendPlayOnDemandCommand(programKey: String, broadcastDay: Int) {
        sendCommand("at.orf.android.oe3.media.session.LOAD_BROADCAST", bundleOf(
            "KEY_PROGRAM_KEY" to programKey,
            "KEY_BROADCAST_DAY" to broadcastDay
        ))
    }

    /**
     * Same action as the two-argument overload, with the extra item id added to the bundle.
     */
    fun sendPlayOnDemandCommand(programKey: String, broadcastDay: Int, itemId: Int) {
        sendCommand("at.orf.android.oe3.media.session.LOAD_BROADCAST", bundleOf(
            "KEY_PROGRAM_KEY" to programKey,
            "KEY_BROADCAST_DAY" to broadcastDay,
            "KEY_ITEM_ID" to itemId
        ))
    }

    /**
     * Uses the same SEEK_TO action as sendSeekToCommand, but also passes the item's start and id.
     */
    fun sendPlayItemCommand(item: BroadcastItem) {
        sendCommand("at.orf.android.oe3.media.session.SEEK_TO", bundleOf(
            "KEY_SEEK_TO" to item.startISO,
            "KEY_ITEM_ID" to item.id
        ))
    }

    fun sendSeekToCommand(time: DateTime) {
        sendCommand("at.orf.android.oe3.media.session.SEEK_TO", bundleOf("KEY_SEEK_TO" to time))
    }

    fun sendPlayFromStartCommand() {
        sendCommand("at.orf.android.oe3.media.session.PLAY_FROM_START")
    }

    fun sendRewindCommand(seekTime: Int) {
        sendCommand("at.orf.android.oe3.media.session.SEEK_REWIND", bundleOf("KEY_SEEK_TIME" to seekTime))
    }

    fun sendForwardCommand(seekTime: Int) {
        sendCommand("at.orf.android.oe3.media.session.SEEK_FORWARD", bundleOf("KEY_SEEK_TIME" to seekTime))
    }

    fun sendPlayPodcastEpisodeCommand(episode: Episode, offset: Long) {
        sendCommand("at.orf.android.oe3.media.session.PLAY_PODCAST_EPISODE", bundleOf(
            "KEY_EPISODE" to episode, "KEY_EPISODE_OFFSET" to offset
        ))
    }

    fun sendToggleAppInForeground(inForeground: Boolean) {
        sendCommand("at.orf.android.oe3.media.session.APP_IN_FOREGROUND", bundleOf(
            "KEY_APP_IN_FOREGROUND" to inForeground
        ))
    }

    /**
     * Sends without caring about the result by passing a callback that does nothing.
     */
    fun sendCommand(command: String, parameters: Bundle? = null) =
        sendCommand(command, parameters) { _, _ -> }

    fun sendCommand(
        command: String,
        parameters: Bundle?,
        resultCallback: ((Int, Bundle?) -> Unit)
    ): Boolean {
        // The connection check comes first because mediaController is assigned only once the
        // browser has connected.
        return if (mediaBrowser.isConnected) {
            mediaController.sendCommand(command, parameters,
                object : ResultReceiver(Handler()) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        resultCallback(resultCode, resultData)
                    }
                }
            )
            // True means only that the command was handed to the controller, not that the session
            // handled it.
            true
        } else {
            false
        }
    }

    private inner class MediaBrowserConnectionCallback(private val context: Context) :
        MediaBrowserCompat.ConnectionCallback() {
        /**
         * Invoked after [MediaBrowserCompat.connect] when the request has successfully
         * completed.
         */
        override fun onConnected() {
            // Each successful connect builds a fresh controller and registers a new callback on
            // it.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken)
                .apply { registerCallback(MediaControllerCallback()) }

            isConnected.postValue(true)
        }

        /**
         * Invoked when the client is disconnected from the media browser.
         */
        override fun onConnectionSuspended() {
            isConnected.postValue(false)
        }

        /**
         * Invoked when the connection to the media browser failed.
         */
        override fun onConnectionFailed() {
            isConnected.postValue(false)
        }
    }

    /**
     * Normal MediaControllerCallback
     */
    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state is replaced by the empty constant, so observers never receive null
            // here.
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Likewise, null metadata becomes NOTHING_PLAYING.
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {

        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            super.onSessionEvent(event, extras)
            event?.let {
                // Events not listed here are ignored, and each listed one posts the matching extra
                // to its LiveData.
                when (it) {
                    "com.example.android.uamp.media.session.NETWORK_FAILURE" -> networkFailure.postValue(true)
                    "at.orf.android.oe3.media.session.CURRENT_SONG" -> currentSong.postValue(extras?.getParcelable("KEY_BUNDLE_CURRENT_SONG"))
                    "at.orf.android.oe3.media.session.CURRENT_PLAYER_MODE" -> currentPlayerMode.postValue(extras?.getSerializable("KEY_BUNDLE_CURRENT_PLAYER_MODE") as PlayerMode)
                    "at.orf.android.oe3.media.session.CURRENT_PLAYER_TIME" -> currentPlayerTime.postValue(extras?.getSerializable("KEY_BUNDLE_CURRENT_PLAYER_TIME") as DateTime)
                }
            }
        }

        /**
         * Normally if a [MediaBrowserServiceCompat] drops its connection the callback comes
         * via [MediaControllerCompat.Callback] (here). But since other connection status events
         * are sent to [MediaBrowserCompat.ConnectionCallback], we catch the disconnect here and
         * send it on to the other callback.
         */
        override fun onSessionDestroyed() {
            mediaBrowserConnectionCallback.onConnectionSuspended()
        }
    }
}
