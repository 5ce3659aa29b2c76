/*
 * Loads broadcasts through the app's BroadcastRepository from the backend stub, then loads again
 * with the stub set to fail. statuses observes with observeForever, which needs no lifecycle
 * owner, and collects every emitted Resource until one is SUCCESS or ERROR, so each assertion sees
 * the whole sequence.
 */
package at.orf.android.api

import androidx.lifecycle.LiveData
import at.orf.android.AppRule
import at.orf.android.ondemand.repository.BroadcastRepository
import at.orf.android.stubs.MediaHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A repository as the started app's Koin joins it, pointed at the stand-in by the endpoint property. */
@RunWith(RobolectricTestRunner::class)
class RepositoryLoadTest {

    @get:Rule
    val app = AppRule()

    private fun <T> statuses(live: LiveData<Resource<T>>): List<Resource<T>> {
        val seen = mutableListOf<Resource<T>>()
        live.observeForever { seen += it }
        MediaHost.idleUntil { seen.lastOrNull()?.status.let { it == Status.SUCCESS || it == Status.ERROR } }
        return seen
    }

    @Test
    fun loadSucceedsFromTheStandInAndAFailingServerGivesLoadingThenError() {
        val repository = app.get<BroadcastRepository>()
        val loaded = statuses(repository.getBroadcasts())
        assertEquals(listOf(Status.LOADING, Status.SUCCESS), loaded.map { it.status })
        assertEquals(7, loaded.last().data!!.size)
        // The request went to the stub's broadcasts endpoint.
        assertTrue(app.backend.requests.any { it.startsWith("GET /wie/api/json/4.0/broadcasts") })

        // From here on, the stub answers requests with an error.
        app.backend.failing = true
        val failed = statuses(repository.getBroadcasts())
        assertEquals(listOf(Status.LOADING, Status.ERROR), failed.map { it.status })
        // The error message carries the HTTP status 500.
        assertTrue(failed.last().message!!.contains("500"))
    }
}
