/*
 * Exercises the layer below the screens under Robolectric: the shared database and its first fill,
 * engine lookups, persisted preferences, URL building in the view model, and keyword-based
 * category matching. Database tests open the database through opened inside runBlocking, so the
 * fill that the opening starts is finished before any assertion runs. tearDown drops the cached
 * instance so that the next test opens the database anew.
 */
package app.searchwith.core

import app.searchwith.shared.data.Interest
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchRepository
import app.searchwith.shared.domain.SpaceHandling
import app.searchwith.shared.logic.CategoryMatcher
import app.searchwith.shared.ui.SearchViewModel
import app.searchwith.shared.ui.theme.ThemePreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @After
    fun tearDown() = resetDatabase()

    /** Opens the shared database with [scope] and waits for what its opening started there. */
    private suspend fun CoroutineScope.opened(): SearchDatabase {
        // Passing this scope makes the coroutines that the opening launches in it children of the
        // test's job, and the join below relies on that.
        val database = SearchDatabase.getDatabase(app, this)
        // A first query makes Room actually open the database. Until then, the fill tied to
        // opening has not been started.
        database.searchEngineDao().getCount()
        // Joins a snapshot of the job's children, which waits for the fill to finish. runBlocking
        // always has a Job, so the !! holds.
        coroutineContext[Job]!!.children.toList().joinAll()
        return database
    }

    @Test
    fun freshDatabaseFillsItselfWithTheDefaults() = runBlocking {
        val database = opened()
        // Compares whole entries in order, so a fresh database must return exactly the seed list.
        assertEquals(db.EngineRepository.recommendedEngines, database.searchEngineDao().getAllEngines().first())
        assertTrue(database.interestDao().getCount() > 0)
    }

    @Test
    fun enginesAreFoundByIdAndByName() = runBlocking {
        val dao = opened().searchEngineDao()
        assertEquals("Bing", dao.getEngineById(3)?.name)
        assertEquals(4, dao.getEngineByName("Wikipedia")?.id)
        // An id with no row gives null rather than throwing.
        assertEquals(null, dao.getEngineById(99))
    }

    @Test
    fun preferencesAreKept() {
        val prefs = PreferenceManager(app)
        // SYSTEM is what is read before anything has been stored.
        assertEquals(ThemePreference.SYSTEM, prefs.themePreference)
        prefs.setThemePreference(ThemePreference.LIGHT)
        prefs.isProUser = true
        val handle = prefs.userHandle
        // A second instance reads the same values, which shows they were persisted and not just
        // held by the first object.
        val again = PreferenceManager(app)
        assertEquals(ThemePreference.LIGHT, again.themePreference)
        assertTrue(again.isProUser)
        assertEquals(handle, again.userHandle)
        // The handle stays the same across instances. The pattern expects two capitalised words
        // and then two digits, and the handle is the failure message.
        assertTrue(handle, handle.matches(Regex("[A-Z][a-z]+[A-Z][a-z]+\\d\\d")))
    }

    @Test
    fun formattedUrlEncodesTheQueryAndWritesSpacesTheEnginesWay() = runBlocking {
        val viewModel = SearchViewModel(SearchRepository(opened().searchEngineDao()))
        val engine = db.EngineRepository.recommendedEngines.first()
        val expected = mapOf(
            SpaceHandling.PLUS to "https://www.google.com/search?q=C%2B%2B+%26+caf%C3%A9",
            SpaceHandling.PERCENT to "https://www.google.com/search?q=C%2B%2B%20%26%20caf%C3%A9",
            SpaceHandling.UNDERSCORE to "https://www.google.com/search?q=C%2B%2B_%26_caf%C3%A9"
        )
        // For "C++ & café", every mode encodes + as %2B, & as %26 and é as %C3%A9. The modes
        // differ only in how a space is written: + for PLUS, %20 for PERCENT, _ for UNDERSCORE.
        SpaceHandling.entries.forEach {
            assertEquals(expected[it], viewModel.getFormattedUrl("C++ & café", engine.copy(spaceHandling = it)))
        }
    }

    @Test
    fun categoryIsTheFirstInterestWithAKeywordInTheQueryElseTheFallback() {
        // Keywords are split on commas with or without a following space.
        val interests = listOf(Interest(category = "Travel", keywords = "flight, hotel"), Interest(category = "Shopping", keywords = "hotel deal,shoes"))
        // Matching ignores case: HOTEL finds Travel's keyword hotel. Shopping's keyword is the
        // phrase "hotel deal", which this query does not contain.
        assertEquals("Travel", CategoryMatcher.match("cheap HOTEL in Rome", interests))
        assertEquals("Shopping", CategoryMatcher.match("red shoes", interests))
        // When no interest has a keyword in the query, the matcher returns its fallback constant.
        assertEquals(CategoryMatcher.FALLBACK_CATEGORY, CategoryMatcher.match("weather", interests))
    }
}
