package at.orf.android.player.ui

import androidx.lifecycle.ViewModel
import at.orf.android.player.repository.PlayerRepository

class LiveViewModel(private val playerRepository: PlayerRepository) : ViewModel()
