/*
 * Stands in for the phone's media-session system (the system service behind MediaSessionManager)
 * and for its binding of a media browser service. Robolectric's ShadowMediaSessionManager gives
 * every manager a do-nothing ISessionManager, so commands, transport controls and session events
 * would vanish. Here a session is wired as the system wires it: a controller's xxx(pkg, args)
 * reaches the session callback's onXxx(pkg, pid, uid, args) (sendCommand becomes onCommand,
 * sendCustomAction onCustomAction), and the session's events, playback state, metadata, extras
 * and its end reach every registered controller callback. Enabled by the shadows line of
 * robolectric.properties (or @Config(shadows = [SystemMediaSessionManager::class,
 * RealMediaController::class])). MediaHost adds the app's connection and the passing of time.
 */
package at.orf.android.stubs

import android.content.Context
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.Process
import at.orf.android.service.common.MediaSessionConnection
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** MediaSessionManager whose service creates sessions wired like the system's. */
@Implements(MediaSessionManager::class)
class SystemMediaSessionManager : ShadowMediaSessionManager() {

    @RealObject
    private lateinit var manager: MediaSessionManager

    @Implementation
    override fun __constructor__(context: Context) {
        super.__constructor__(context)
        val doNothing = ReflectionHelpers.getField<ISessionManager>(manager, "mService")
        ReflectionHelpers.setField(manager, "mService", fake<ISessionManager> { method, args ->
            if (method.name == "createSession") {
                FakeSession(args[0] as String, args[1] as ISessionCallback).session
            } else {
                method.invoke(doNothing, *args)
            }
        })
    }
}

/** Lets the real MediaController run (Robolectric's own shadow answers from its own fields). */
@Implements(MediaController::class)
class RealMediaController

/** One session as the system holds it: its callback, its state and its controllers' callbacks. */
private class FakeSession(private val packageName: String, private val callback: ISessionCallback) {
    private val controllerCallbacks = CopyOnWriteArrayList<ISessionControllerCallback>()
    private var playbackState: PlaybackState? = null
    private var metadata: MediaMetadata? = null
    private var extras: Bundle? = null
    private var flags = 0L

    val controller: ISessionController = fake { method, args ->
        when (method.name) {
            "registerCallback" -> controllerCallbacks.add(args[1] as ISessionControllerCallback)
            "unregisterCallback" -> controllerCallbacks.remove(args[0])
            "getPackageName" -> packageName
            "getTag" -> "MediaSession"
            "getFlags" -> flags
            "getPlaybackState" -> playbackState
            "getMetadata" -> metadata
            "getExtras" -> extras
            else -> callbackFor(method, args.size)
                ?.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.copyOfRange(1, args.size))
        }
    }

    val session: ISession = fake { method, args ->
        when (method.name) {
            "getController" -> return@fake controller
            "setFlags" -> flags = (args[0] as Int).toLong()
            "sendEvent" -> controllerCallbacks.forEach { it.onEvent(args[0] as String, args[1] as Bundle?) }
            "setPlaybackState" -> {
                playbackState = args[0] as PlaybackState?
                controllerCallbacks.forEach { it.onPlaybackStateChanged(playbackState) }
            }
            "setMetadata" -> {
                metadata = args[0] as MediaMetadata?
                controllerCallbacks.forEach { it.onMetadataChanged(metadata) }
            }
            "setExtras" -> {
                extras = args[0] as Bundle?
                controllerCallbacks.forEach { it.onExtrasChanged(extras) }
            }
            "destroySession" -> controllerCallbacks.forEach { it.onSessionDestroyed() }
        }
        null
    }

    /** play -> onPlay, seekTo -> onSeekTo, sendCommand -> onCommand: the same arguments plus pid and uid. */
    private fun callbackFor(method: Method, argCount: Int): Method? {
        val name = "on" + method.name.removePrefix("send").replaceFirstChar { it.uppercase() }
        return ISessionCallback::class.java.methods.firstOrNull { it.name == name && it.parameterCount == argCount + 2 }
    }
}

/** A binder interface answered by handler; unanswered calls return null, false or 0. */
private inline fun <reified T> fake(crossinline handler: (Method, Array<Any?>) -> Any?): T {
    val binder = Binder()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
        when (method.name) {
            "asBinder" -> binder
            "equals" -> self === args[0]
            "hashCode" -> System.identityHashCode(self)
            "toString" -> "fake " + T::class.java.simpleName
            else -> handler(method, args ?: emptyArray()).takeUnless { it == Unit }
                ?: method.returnType.takeIf { it.isPrimitive && it != Void.TYPE }
                    ?.let { java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(it, 1), 0) }
        }
    } as T
}

/** The system's part in binding the app's media browser service, and the passing of time. */
object MediaHost {

    /**
     * The app's MediaSessionConnection once it is connected to MusicService. The system's binding
     * is Robolectric's real bound services (-Drobolectric.bindRealServices=true): bindService
     * creates MusicService from the manifest and hands its onBind binder to the app.
     */
    fun connection(): MediaSessionConnection =
        GlobalContext.get().get<MediaSessionConnection>().also { idleUntil { it.isConnected.value == true } }

    /**
     * Runs the main looper, lets loader threads work a few ms, then lets 10 ms pass on the main
     * clock, until condition holds (fails after timeoutMs of real time).
     */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            looper.idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMs ms" }
            Thread.sleep(5)
            looper.idleFor(Duration.ofMillis(10))
        }
    }
}
