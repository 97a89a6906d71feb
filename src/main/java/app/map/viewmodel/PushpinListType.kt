/*
 * Gson TypeToken that keeps the List<Pushpin> type for JSON parsing.
 */
package app.map.viewmodel

import com.google.gson.reflect.TypeToken
import com.lorvarix.android.rapide.model.Pushpin

class PushpinListType : TypeToken<List<Pushpin>>()
