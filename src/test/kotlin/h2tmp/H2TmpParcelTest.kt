package h2tmp

import android.os.Bundle
import android.os.Parcel
import at.orf.android.favorites.model.FavoriteSong
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.podcasts.models.Episode
import at.orf.android.push.models.PushTopic
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = at.orf.android.App::class)


class H2TmpParcelTest {
    private fun <T : android.os.Parcelable> round(value: T): T? {
        val b = Bundle(); b.putParcelable("k", value)
        val p = Parcel.obtain(); b.writeToParcel(p, 0); p.setDataPosition(0)
        val r = Bundle.CREATOR.createFromParcel(p); r.classLoader = value.javaClass.classLoader
        @Suppress("DEPRECATION") return r.getParcelable("k")
    }


    @org.junit.After fun after() = org.koin.core.context.stopKoin()

    @Test
    fun roundTrips() {
        val item = BroadcastItem(1, "K", "M", "t", "i", DateTime.now(), null, true, null, true)
        val b = Broadcast(2, "K", 20261217, "T", "m", DateTime.now(), DateTime.now().plusHours(1), null, listOf(item), "u", "l", true, true)
        assertEquals(b, round(b))
        assertEquals(FavoriteSong(3, item), round(FavoriteSong(3, item)))
        val t = PushTopic("1", "k", "n", null, null, true, listOf(PushTopic("2", "c", "n2", "d", true, false, null)))
        assertEquals(t, round(t))
        val e = Episode("t", "01:00", "u", "p", "i", true, false, 42)
        assertEquals(e, round(e))
    }
}
