package h2tmp

import android.os.Looper
import androidx.lifecycle.LiveData
import at.orf.android.api.Resource
import at.orf.android.api.Status
import at.orf.android.ondemand.repository.BroadcastRepository
import at.orf.android.ondemand.repository.HighlightRepository
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.podcasts.repository.PodcastRepository
import at.orf.android.push.repositories.PushRepository
import at.orf.android.search.repository.SearchRepository
import at.orf.android.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = at.orf.android.App::class)
class H2TmpRepoTest {
    private val stub = BackendStub.start()

    @After fun after() { stub.stop(); org.koin.core.context.stopKoin() }

    private fun <T> states(live: LiveData<Resource<T>>): List<Resource<T>> {
        val seen = mutableListOf<Resource<T>>()
        live.observeForever { seen += it }
        repeat(200) { if (seen.lastOrNull()?.status == Status.LOADING || seen.isEmpty()) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        return seen
    }

    @Test
    fun repositories() {
        val koin = GlobalContext.get()
        val days = states(koin.get<BroadcastRepository>().getBroadcasts())
        println("days: ${days.map { it.status }} ${days.last().data?.size}")
        println("highlights: ${states(koin.get<HighlightRepository>().getHighlights()).last().data?.size}")
        println("search: ${states(koin.get<SearchRepository>().search("Morgen")).last().data?.hits?.size}")
        println("podcasts: ${states(koin.get<PodcastRepository>().getPodcasts()).last().data?.size}")
        val push = koin.get<PushRepository>()
        runBlocking { push.registerToken("t1") }
        println("topics: ${states(push.getTopics()).last().data?.size}; devices ${stub.devices}")
        val config = koin.get<ConfigRepository>()
        runBlocking { config.loadConfig() }
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        assertEquals(stub.url + "/live.wav", config.getLiveUrl(ctx))
        stub.failing = true
        val failed = states(koin.get<BroadcastRepository>().getBroadcasts())
        println("failed: ${failed.map { it.status to it.message }}")
        println(stub.requests)
    }
}
