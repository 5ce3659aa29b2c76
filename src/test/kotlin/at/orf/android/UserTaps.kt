package at.orf.android

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.stubs.MediaHost

/** A user's taps on MainActivity's screens (the destination in the nav host), for the screen tests. */
object UserTaps {

    private fun MainActivity.navHost() = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment

    fun MainActivity.destination() = navHost().navController.currentDestination?.id

    fun MainActivity.screenFragment(): Fragment? = navHost().childFragmentManager.primaryNavigationFragment

    fun MainActivity.screen(): View = screenFragment()!!.requireView()

    /** Taps More in the bottom navigation, then its entry in [row]; waits for [destination]. */
    fun MainActivity.openFromMore(row: Int, destination: Int) {
        findViewById<View>(R.id.more_dest).performClick()
        MediaHost.idleUntil { destination() == R.id.more_dest }
        row(row, 9).performClick()
        MediaHost.idleUntil { destination() == destination && screenFragment()?.view != null }
    }

    /** The row in [position] of the screen's list, once the list holds [count] rows. */
    fun MainActivity.row(position: Int, count: Int): View {
        fun list() = screenFragment()?.view?.findViewById<RecyclerView>(R.id.recycler_view)
        MediaHost.idleUntil { list()?.adapter?.itemCount == count }
        val list = list()!!
        list.scrollToPosition(position)
        MediaHost.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
