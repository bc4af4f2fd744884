package app.searchwith.core

import kotlin.jvm.internal.Lambda

// Default key selector for grid items: no explicit key.
internal object EngineGridDefaultKey : Lambda<Void?>(1), (Any?) -> Void? {
    /**
     * Gives every item a null key, whatever its argument.
     */
    override fun invoke(it: Any?): Void? = null
}
