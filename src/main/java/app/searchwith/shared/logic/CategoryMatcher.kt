/*
 * Assigns a query to an interest category by keyword.
 */
package app.searchwith.shared.logic

import app.searchwith.shared.data.Interest

/**
 * E.g. keywords " news , weather" match "Weather today" after trimming; empty pieces are skipped
 * because they would match any query.
 */
object CategoryMatcher {
    const val FALLBACK_CATEGORY = "General"

    /** The category of the first interest with a keyword in [query], else [FALLBACK_CATEGORY]. */
    fun match(query: String, interests: List<Interest>): String =
        interests.firstOrNull { interest ->
            interest.keywords.split(',').map { it.trim() }.any { it.isNotEmpty() && query.contains(it, ignoreCase = true) }
        }?.category ?: FALLBACK_CATEGORY
}
