/*
 * A ViewModel that holds a StudioRepository and declares nothing else.
 */
package at.orf.android.studio

import androidx.lifecycle.ViewModel

class StudioViewModel(private val studioRepository: StudioRepository) : ViewModel()
