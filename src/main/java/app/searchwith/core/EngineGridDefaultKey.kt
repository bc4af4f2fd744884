package app.searchwith.core


// Default key selector for grid items: no explicit key.
internal object EngineGridDefaultKey : (Any?) -> Void? {
    /**
     * Gives every item a null key, whatever its argument.
     */
    override fun invoke(it: Any?): Void? = null
}
