/*
 * Builds the Koin dependency graph for the app. The top-level provider functions create shared
 * platform objects from the Application. Repositories are registered mostly as singletons, and
 * view models are registered through Koin's viewModel DSL. Each get() is resolved by type from
 * definitions in the loaded modules, so every constructor parameter needs a matching definition.
 */
package at.orf.android.di

import android.app.Application
import android.content.ComponentName
import android.content.SharedPreferences
import android.preference.PreferenceManager
import at.orf.android.favorites.repository.FavoritesRepository
import at.orf.android.gdpr.GdprRepository
import at.orf.android.oe3.oewa.OewaTracker
import at.orf.android.ondemand.repository.BroadcastRepository
import at.orf.android.player.LiveRadioViewModel
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.player.repository.LiveRadioRepository
import at.orf.android.player.repository.PlayerRepository
import at.orf.android.player.ui.LiveViewModel
import at.orf.android.push.repositories.TokenIdentifierRepository
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.MusicService
import at.orf.android.settings.SettingsViewModel
import at.orf.android.settings.repository.SettingsRepository
import at.orf.android.sleeptimer.SleepTimerRepository
import at.orf.android.studio.StudioRepository
import at.orf.android.traffic.repository.TrafficRepository
import at.orf.android.traffic.ui.TrafficViewModel
import at.orf.android.videonews.repository.VideoNewsRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule =
  module {
    // Each get() in these three definitions resolves the Application, which the provider functions
    // below turn into the shared object.
    single { provideMediaSessionConnection(get()) }
    single { providePreferences(get()) }
    single { provideOewaTracker(get()) }

    /**
     * Repositories, each injected as a singleton unless declared as factory.
     */
    single { PlayerRepository(get()) }

    single { VideoNewsRepository(get()) }

    single { LiveRadioRepository(get()) }

    // Takes a prebuilt definition value instead of an inline lambda, but is still registered as a
    // single shared instance.
    single(definition = SettingsRepositoryDefinition)

    // Registered as a factory, so every resolution builds a new instance and no state is shared
    // between consumers.
    factory(definition = TrafficRepositoryDefinition)

    single { StudioRepository(get()) }

    single { BroadcastRepository(get()) }

    single { ConfigRepository(get(), get()) }

    single { TokenIdentifierRepository(get(), get()) }

    single { GdprRepository(get(), get()) }

    single { FavoritesRepository(get(), get()) }

    single { SleepTimerRepository(get(), get()) }

    /**
     * All ViewModels are injected with the viewModel() definition.
     */
    viewModel { LiveViewModel(get()) }

    viewModel { TrafficViewModel(get()) }

    viewModel { LiveRadioViewModel(get()) }

    viewModel { SettingsViewModel(get()) }
  }

/**
 * The ComponentName targets MusicService in this app's package, so the connection attaches to that
 * service.
 */
fun provideMediaSessionConnection(app: Application): MediaSessionConnection =
  MediaSessionConnection(app, ComponentName(app, MusicService::class.java))

/**
 * Returns the app-wide default preferences file, and the single definition hands the same instance
 * to every consumer.
 */
fun providePreferences(app: Application): SharedPreferences =
  PreferenceManager.getDefaultSharedPreferences(app)

fun provideOewaTracker(app: Application): OewaTracker = OewaTracker(app)
