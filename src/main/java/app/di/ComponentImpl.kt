/*
 * Holds a coroutine context for the Component binding; AppContextModule passes in
 * Dispatchers.Default.
 */
package app.di

import kotlin.coroutines.CoroutineContext

class ComponentImpl(val context: CoroutineContext) : Component
