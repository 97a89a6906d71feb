/*
 * Abstract base for classes that are coroutine scopes; subclasses must supply coroutineContext.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineScope

abstract class ScopeBase : CoroutineScope
