/*
 * Exposes the engine list as a state flow and turns user actions into repository writes on the
 * view model's scope. Each edit copies an engine, changes one field and writes it back, and the
 * database flow then carries the change to every screen collecting it. Also builds search URLs and
 * remembers the engine ids added during this process.
 */
package app.searchwith.shared.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.data.SearchRepository
import app.searchwith.shared.data.SessionMode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.net.URLEncoder

class SearchViewModel(private val repository: SearchRepository) : ViewModel() {
    /** Every engine, by displayOrder. */
    val allEngines: StateFlow<List<SearchEngine>> =
        repository.getAllEngines().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The engine's URL with the query in place of {q}: encoded, each space written the engine's
     * way (URLEncoder writes a space as "+" and a literal "+" as "%2B").
     */
    fun getFormattedUrl(query: String, engine: SearchEngine): String =
        engine.urlPattern.replace("{q}", URLEncoder.encode(query, "UTF-8").replace("+", engine.spaceHandling.separator))

    fun toggleEnginePinned(engine: SearchEngine) = save(engine.copy(isPinned = !engine.isPinned))

    /**
     * Flips between INCOGNITO and DEFAULT; a LOGGED_IN engine becomes INCOGNITO and keeps its
     * account fields.
     */
    fun toggleEnginePrivate(engine: SearchEngine) = save(
        engine.copy(sessionMode = if (engine.sessionMode == SessionMode.INCOGNITO) SessionMode.DEFAULT else SessionMode.INCOGNITO)
    )

    fun deleteEngine(id: Int) {
        viewModelScope.launch { repository.deleteById(id) }
    }

    /** The defaults come back only when the engine table is empty again. */
    fun removeRecommendedEngine(id: Int) = deleteEngine(id)

    /** A name and token bind a session; nulls log it out. */
    fun updateAuthSession(id: Int, name: String?, token: String?) {
        viewModelScope.launch {
            val engine = repository.getEngineById(id) ?: return@launch
            // Both values are needed for LOGGED_IN; with only one of them set, the mode is DEFAULT
            // but the given values are still stored.
            val mode = if (name != null && token != null) SessionMode.LOGGED_IN else SessionMode.DEFAULT
            repository.updateAll(listOf(engine.copy(accountName = name, authToken = token, sessionMode = mode)))
        }
    }

    fun updateAllEngines(engines: List<SearchEngine>) {
        viewModelScope.launch { repository.updateAll(engines) }
    }

    /**
     * The id is recorded at once, before the insert runs; inserting an existing id replaces that
     * row.
     */
    fun addEngine(engine: SearchEngine) {
        newEngineIds += engine.id
        viewModelScope.launch { repository.insertAll(listOf(engine)) }
    }

    fun isNewEngine(id: Int): Boolean = id in newEngineIds

    private fun save(engine: SearchEngine) = updateAllEngines(listOf(engine))

    /**
     * Held in the companion, so the set is shared by every instance and lasts as long as the
     * process, not the view model.
     */
    private companion object {
        /** Engines added while the app runs. */
        val newEngineIds = mutableSetOf<Int>()
    }
}

/**
 * Ignores modelClass and always builds a SearchViewModel, so it must only be asked for that type.
 */
class SearchViewModelFactory(private val repository: SearchRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel(repository) as T
}
