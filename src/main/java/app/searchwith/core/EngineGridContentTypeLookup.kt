package app.searchwith.core

import app.searchwith.shared.data.SearchEngine
import kotlin.jvm.internal.Lambda

internal class EngineGridContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<SearchEngine>) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Passes the engine at that position to contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
