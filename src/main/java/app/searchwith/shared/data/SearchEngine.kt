/*
 * Defines the engine table row and its session modes, with two flags derived from the category and
 * the session mode.
 */
package app.searchwith.shared.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.searchwith.shared.domain.SpaceHandling

/**
 * Stored in each engine row; new engines default to DEFAULT.
 */
enum class SessionMode { DEFAULT, INCOGNITO, LOGGED_IN }

/**
 * One search engine. [urlPattern] holds "{q}" where the query goes; [iconResName] names a drawable.
 */
@Entity(tableName = "search_engines")
data class SearchEngine(
    @PrimaryKey val id: Int,
    val name: String,
    val urlPattern: String,
    val isPinned: Boolean = false,
    val displayOrder: Int = 0,
    val spaceHandling: SpaceHandling = SpaceHandling.PLUS,
    val category: String = "General",
    val iconResName: String? = null,
    val sessionMode: SessionMode = SessionMode.DEFAULT,
    val accountName: String? = null,
    val authToken: String? = null,
    val isImageEngine: Boolean = false
) {
    /**
     * Case-sensitive: only a category of exactly "AI" counts.
     */
    val isAiEngine: Boolean get() = category == "AI"

    /** A session is bound to an account. */
    val isCaptured: Boolean get() = sessionMode == SessionMode.LOGGED_IN
}
