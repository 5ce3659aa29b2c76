package at.orf.android.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Registers the ...Definition objects of this package; SettingsRepository and TrafficRepository are registered
 * in appModule through their Definitions.
 */
val definitionsModule =
  module {
    single(definition = AlarmSettingsRepositoryDefinition)
    single(definition = HighlightRepositoryDefinition)
    single(definition = PodcastRepositoryDefinition)
    single(definition = PushRepositoryDefinition)
    single(definition = SearchRepositoryDefinition)

    viewModel(definition = AlarmViewModelDefinition)
    viewModel(definition = LastPushTopicsViewModelDefinition)
    viewModel(definition = OnDemandViewModelDefinition)
    viewModel(definition = PlayerViewModelDefinition)
    viewModel(definition = PodcastDetailViewModelDefinition)
    viewModel(definition = PodcastsViewModelDefinition)
    viewModel(definition = PushViewModelDefinition)
    viewModel(definition = SearchViewModelDefinition)
    viewModel(definition = SleepTimerViewModelDefinition)
    viewModel(definition = StudioViewModelDefinition)
    viewModel(definition = VideoNewsViewModelDefinition)
  }
