/*
 * Hosts the navigation graph inside a bottom-navigation shell and turns callbacks from its
 * fragments into tab switches. onCreate binds the nav host's controller to both the action bar and
 * the BottomNavigationView. Each listener callback only changes the selected bottom item, and the
 * controller then navigates to the matching destination. The vehicle id and date arguments are not
 * used here; DetailFragment stores them in shared preferences before it calls. Back returns to the
 * list tab before it leaves the activity.
 */
package com.lorvarix.android.rapide.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Pushpin
import app.ui.list.listener.OnPushpinSelectedListener
import com.lorvarix.android.rapide.ui.map.listener.OnShowJourneyOnMap
import com.lorvarix.android.rapide.ui.map.listener.OnShowVehicleOnMapListener

/** Main activity for the app. */
class MainActivity
    :
    AppCompatActivity(),
    OnPushpinSelectedListener,
    OnShowVehicleOnMapListener,
    OnShowJourneyOnMap {
  // Setting selectedItemId is what navigates, because setupWithNavController maps each menu item
  // id to the destination with the same id.
  override fun onShowJourneyOnMap(mcuCode: String, journeyDate: String) {
    val navView: BottomNavigationView = findViewById(R.id.nav_view)
    navView.selectedItemId = R.id.navigation_map
  }

  override fun onShowVehicleOnMap(id: String) {
    val navView: BottomNavigationView = findViewById(R.id.nav_view)
    navView.selectedItemId = R.id.navigation_map
  }

  // The selected pushpin is ignored; only the tab changes to the detail screen.
  override fun onPushpinSelected(vehicle: Pushpin) {
    val navView: BottomNavigationView = findViewById(R.id.nav_view)
    navView.selectedItemId = R.id.navigation_detail
  }

  // From any tab except the list, back first goes to the list; only from the list does default
  // back handling run, so detail → back → list → back → exit.
  override fun onBackPressed() {
    val navView: BottomNavigationView = findViewById(R.id.nav_view)
    if (navView.selectedItemId == R.id.navigation_list)
        super.onBackPressed()
    else {
      navView.selectedItemId = R.id.navigation_list
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    // Passing each menu ID as a set of Ids because each
    // menu should be considered as top level destinations.
    val navController = findNavController(R.id.nav_host_fragment)
    val appBarConfiguration = AppBarConfiguration(
        setOf(
            R.id.navigation_list,
            R.id.navigation_map,
            R.id.navigation_detail,
            R.id.navigation_settings))

    setupActionBarWithNavController(navController, appBarConfiguration)
    var navView: BottomNavigationView = findViewById(R.id.nav_view)
    // This must come after setContentView, since nav_view and nav_host_fragment only exist once
    // the layout is inflated.
    navView.setupWithNavController(navController)
  }
}
