package at.orf.android

import android.app.Application
import android.content.Context
import at.orf.android.di.appModule
import at.orf.android.di.definitionsModule
import at.orf.android.di.pushNetworkModule
import at.orf.android.di.rabNetworkModule
import at.orf.android.di.radioNetworkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class App : Application() {

    /**
     * Timber and Koin start here rather than in onCreate: a host may construct the manifest's
     * receivers (AlarmReceiver takes its dependencies from Koin) before onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@App)
            modules(appModule, radioNetworkModule, rabNetworkModule, pushNetworkModule, definitionsModule)
        }
    }
}
