/*
 * Callback for passing a single text message to whoever implements it.
 */
package app.map.callbacks

interface MessageCallback {
    fun onMessage(message: String)
}
