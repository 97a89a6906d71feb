/*
 * Koin definition for Component that wraps Dispatchers.Default in ComponentImpl, so the
 * component's context points at the shared background dispatcher.
 */
package app.modules

import app.di.Component
import app.di.ComponentImpl
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppContextModule : (Scope, DefinitionParameters) -> Component {
  override fun invoke(p1: Scope, p2: DefinitionParameters): Component {
    return ComponentImpl(Dispatchers.Default)
  }
}
