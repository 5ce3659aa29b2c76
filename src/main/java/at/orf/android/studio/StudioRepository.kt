/*
 * Holds a RabApi for the studio package and declares no methods.
 */
package at.orf.android.studio

import at.orf.android.api.RabApi

class StudioRepository(private val rabApi: RabApi)
