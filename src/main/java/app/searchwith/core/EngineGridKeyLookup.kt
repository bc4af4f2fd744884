/*
 * Turns a per-engine key function into one indexed by position, reading items[index].
 */
package app.searchwith.core

import app.searchwith.shared.data.SearchEngine

internal class EngineGridKeyLookup(private val key: (Any?) -> Any, private val items: List<SearchEngine>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
