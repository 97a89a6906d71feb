/*
 * Gson type token carrying the generic type List<Pushpin>.
 */
package app.list

import com.google.gson.reflect.TypeToken
import com.lorvarix.android.rapide.model.Pushpin

class PushpinListType : TypeToken<List<Pushpin>>()
