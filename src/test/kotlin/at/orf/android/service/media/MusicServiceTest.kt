package at.orf.android.service.media

import android.support.v4.media.session.PlaybackStateCompat
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.stubs.BackendStub
import at.orf.android.stubs.MediaHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {

    private val backend = BackendStub.start()

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    @Test
    fun liveStreamPlaysAndStops() {
        runBlocking { GlobalContext.get().get<ConfigRepository>().loadConfig() }
        val connection = MediaHost.connection()

        connection.sendPlayLiveCommand()
        MediaHost.idleUntil { connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING }
        MediaHost.idleUntil { connection.currentSong.value?.item != null }
        assertEquals(PlayerMode.LIVE, connection.currentPlayerMode.value)

        connection.transportControls.stop()
        MediaHost.idleUntil { connection.playbackState.value?.state == PlaybackStateCompat.STATE_NONE }
    }
}
