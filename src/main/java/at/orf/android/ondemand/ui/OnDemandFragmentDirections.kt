package at.orf.android.ondemand.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.orf.android.R

/**
 * Written by hand in the form Safe Args generates; the action id is the nav graph's.
 */
class OnDemandFragmentDirections private constructor() {
    companion object {
        fun actionOnDemandDestToSearchDest(): NavDirections = ActionOnlyNavDirections(R.id.action_on_demand_dest_to_search_dest)
    }
}
