package at.orf.android.player.repository

import at.orf.android.api.RadioApi

class PlayerRepository(private val radioApi: RadioApi)
