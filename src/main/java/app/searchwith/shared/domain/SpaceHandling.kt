/*
 * Lists the separators an engine may use for spaces; e.g. "a b" becomes a+b, a%20b or a_b.
 */
package app.searchwith.shared.domain

/**
 * How an engine wants the spaces of a query written in its URL; [separator] stands in for each
 * space once the query is encoded.
 */
enum class SpaceHandling(val separator: String) {
    PLUS("+"),
    PERCENT("%20"),
    UNDERSCORE("_")
}
