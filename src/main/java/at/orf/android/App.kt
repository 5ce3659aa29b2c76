package at.orf.android

import android.app.Application
import at.orf.android.di.appModule
import at.orf.android.di.definitionsModule
import at.orf.android.di.pushNetworkModule
import at.orf.android.di.rabNetworkModule
import at.orf.android.di.radioNetworkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@App)
            modules(appModule, radioNetworkModule, rabNetworkModule, pushNetworkModule, definitionsModule)
        }
    }
}
