/*
 * Applies stored settings to vehicle data. filterVehicles narrows pushpins according to the
 * today/all setting and caches the resulting list as JSON in the same preferences. getMapMode
 * turns the map setting into a GoogleMap type constant.
 */
package app.prefs

import android.content.SharedPreferences
import android.text.TextUtils
import com.google.android.gms.maps.GoogleMap
import com.google.gson.Gson
import com.lorvarix.android.rapide.model.Pushpin
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VehicleFilters {

  fun filterVehicles(
    list: List<Pushpin>,
    prefs: SharedPreferences
  ): List<Pushpin> {

    // apply vehicle filter --> today
    return prefs.getString("paramTodayAll", "All").let { filter ->
      if (filter != "All") {
        // When the setting is missing it defaults to All, but any other stored value turns
        // filtering on.
        ArrayList<Pushpin>().apply {
          // Today's date in UK format without the year, such as 5 Mar. A pushpin is kept when its
          // date text contains this string or when it has a non-empty group name.
          val today = SimpleDateFormat("d MMM", Locale.UK)
            .format(Date())

          list.forEach { pushpin ->
            if (pushpin.date.contains(today) || !TextUtils.isEmpty(pushpin.groupName)) {
              add(pushpin)
            }
          }

          // Both branches save the returned list under ListOfVehicles, so the cached JSON always
          // matches what the caller receives.
          prefs.edit().putString("ListOfVehicles", Gson().toJson(this)).apply()
        }
      } else {
        prefs.edit().putString("ListOfVehicles", Gson().toJson(list)).apply()
        list
      }
    }
  }

  fun getMapMode(prefs: SharedPreferences): Int {
    // A missing setting defaults to Road. Only the exact value Satellite selects satellite tiles,
    // and every other value gives the normal map.
    return prefs.getString("paramMapMode", "Road").let { mapMode ->
      when (mapMode) {
        "Satellite" -> GoogleMap.MAP_TYPE_SATELLITE
        else -> GoogleMap.MAP_TYPE_NORMAL
      }
    }
  }
}
