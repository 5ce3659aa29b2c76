package at.orf.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import at.orf.android.gdpr.GdprActivity
import at.orf.android.gdpr.GdprRepository
import at.orf.android.player.PlayerViewModel
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.push.util.PushNavigationController
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class MainActivity : AppCompatActivity() {
    private val playerViewModel: PlayerViewModel by viewModel()
    private val configRepository: ConfigRepository by inject()
    private val gdprRepository: GdprRepository by inject()

    private val navController
        get() = (supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigation.setupWithNavController(navController)
        // The bottom navigation's destinations are top level: no Up arrow there.
        setupActionBarWithNavController(navController, AppBarConfiguration(bottomNavigation.menu))
        // The mini player sits outside the nav host; this lets its findNavController() find it.
        Navigation.setViewNavController(findViewById<View>(android.R.id.content), navController)

        // Only on first creation: a recreated activity keeps the loaded config and the consent
        // screens it opened.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                try {
                    configRepository.loadConfig()
                } catch (e: Exception) {
                    Timber.e(e, "Config could not be loaded")
                }
            }
            // A notification's tap arrives (with its category) through GdprActivity, which has
            // asked already.
            if (intent.getStringExtra("category") == null && !gdprRepository.isConsentValid()) {
                startActivity(Intent(this, GdprActivity::class.java).putExtra("fresh-app-start", false))
            }
            navigateForPush()
        }
    }

    override fun onSupportNavigateUp(): Boolean = navController.navigateUp() || super.onSupportNavigateUp()

    override fun onStart() {
        super.onStart()
        playerViewModel.toggleAppInForeground(true)
    }

    override fun onStop() {
        super.onStop()
        playerViewModel.toggleAppInForeground(false)
    }

    /**
     * A notification's tap arrives with the push topic key as category and an optional url.
     */
    private fun navigateForPush() {
        intent.getStringExtra("category")?.let {
            PushNavigationController(this, navController).navigate(it, intent.getStringExtra("url"))
        }
    }
}
