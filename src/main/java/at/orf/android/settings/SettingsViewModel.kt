/*
 * A ViewModel that holds a SettingsRepository and declares nothing else.
 */
package at.orf.android.settings

import androidx.lifecycle.ViewModel
import at.orf.android.settings.repository.SettingsRepository

class SettingsViewModel(private val settingsRepository: SettingsRepository) : ViewModel()
