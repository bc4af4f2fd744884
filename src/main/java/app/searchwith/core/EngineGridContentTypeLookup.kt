/*
 * Adapts a content-type function over search engines into a lookup by index into items.
 */
package app.searchwith.core

import app.searchwith.shared.data.SearchEngine

internal class EngineGridContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<SearchEngine>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
