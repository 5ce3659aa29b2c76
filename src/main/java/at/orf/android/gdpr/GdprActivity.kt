/*
 * Hosts the consent screens in one container and decides when to leave them for the main screen.
 * On a fresh app start with consent that is still valid, it goes straight to MainActivity.
 * Otherwise it shows the overview, and the fragments call startMainActivity once the user has
 * saved a choice. The launch intent's category and url extras are passed on to MainActivity. The
 * fresh-app-start extra decides whether MainActivity is started or this activity simply finishes.
 */
package at.orf.android.gdpr

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import at.orf.android.MainActivity
import at.orf.android.R
import org.koin.android.ext.android.inject

class GdprActivity : AppCompatActivity() {
    private val gdprRepository: GdprRepository by inject()
    private var isFreshAppStart = true
    private var gdprCookies: GdprCookies? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gdpr)

        // After recreation the fragment manager restores the screen that was showing, so the flow
        // is started at the overview only when there is no saved state.
        if (savedInstanceState == null) {
            GdprNavigationController(this).navigateToOverview()
        }

        // A missing extra counts as a fresh start.
        isFreshAppStart = intent.getBooleanExtra("fresh-app-start", true)

        if (isFreshAppStart && gdprRepository.isConsentValid()) {
            startMainActivity()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The done action appears only once settings have been saved before, and returning true
        // keeps the menu shown even when nothing was inflated.
        if (gdprRepository.hasSaveData()) {
            menuInflater.inflate(R.menu.menu_gdpr, menu)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.done -> {
                // From either overview the done action leaves the flow, and from a detail screen
                // it steps back one screen instead.
                if (supportFragmentManager.findFragmentById(R.id.container) is GdprOverviewFragment
                    || supportFragmentManager.findFragmentById(R.id.container) is GdprCookiesOverviewFragment) {
                    startMainActivity()
                } else {
                    onBackPressed()
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun startMainActivity() {
        val mainActivityIntent = Intent(this, MainActivity::class.java)

        intent.getStringExtra("category")?.let {
            mainActivityIntent.putExtra("category", it)
        }

        intent.getStringExtra("url")?.let {
            mainActivityIntent.putExtra("url", it)
        }

        // When this is not a fresh start, no new MainActivity is started, and finishing returns to
        // whichever screen launched this one.
        if (isFreshAppStart) {
            startActivity(mainActivityIntent)
        }

        finish()
    }
}
