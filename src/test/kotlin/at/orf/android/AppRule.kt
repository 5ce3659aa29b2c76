package at.orf.android

import at.orf.android.gdpr.GdprRepository
import at.orf.android.gdpr.GdprSettings
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.stubs.BackendStub
import at.orf.android.stubs.MediaHost
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * The app as a returning user starts it: the backend stand-in runs, consent is saved (so the
 * consent screens stay away), MainActivity shows the live screen with the config loaded. Use as
 * `@get:Rule val app = AppRule()`; afterwards the stand-in and Koin stop.
 */
class AppRule : ExternalResource() {

    lateinit var backend: BackendStub

    override fun before() {
        backend = BackendStub.start()
    }

    override fun after() {
        backend.stop()
        stopKoin()
    }

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    fun startMain(): MainActivity {
        get<GdprRepository>().saveSettings(GdprSettings(), true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MediaHost.idleUntil { get<ConfigRepository>().getLiveUrl(main)?.startsWith(backend.url) == true }
        return main
    }
}
