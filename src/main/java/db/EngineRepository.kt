/*
 * Supplies the seed engines as one fixed list. Each URL pattern marks the place of the query with
 * {q}.
 */
package db

import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.domain.SpaceHandling

/**
 * The default engines a new database is filled with. Google comes first: the widget shows it
 * until another engine is picked.
 */
object EngineRepository {
    /**
     * Ids and the fifth value both run from 1 to 7 in list order. Tests look engines up by these
     * ids (3, 4, 7) and expect this exact list back from a fresh database, so editing or
     * reordering entries changes what those tests assert.
     */
    val recommendedEngines = listOf(
        SearchEngine(1, "Google", "https://www.google.com/search?q={q}", true, 1, iconResName = "ic_google"),
        SearchEngine(2, "DuckDuckGo", "https://duckduckgo.com/?q={q}", true, 2, iconResName = "ic_duckduckgo"),
        SearchEngine(3, "Bing", "https://www.bing.com/search?q={q}", false, 3, iconResName = "ic_bing"),
        SearchEngine(4, "Wikipedia", "https://en.wikipedia.org/wiki/{q}", false, 4, SpaceHandling.UNDERSCORE, "Knowledge", "ic_wikipedia"),
        SearchEngine(5, "Google Images", "https://www.google.com/search?tbm=isch&q={q}", true, 5, category = "Images", iconResName = "ic_google", isImageEngine = true),
        SearchEngine(6, "Pinterest", "https://www.pinterest.com/search/pins/?q={q}", false, 6, SpaceHandling.PERCENT, "Images", "ic_pinterest", isImageEngine = true),
        SearchEngine(7, "ChatGPT", "https://chatgpt.com/?q={q}", true, 7, category = "AI", iconResName = "ic_chatgpt")
    )
}
