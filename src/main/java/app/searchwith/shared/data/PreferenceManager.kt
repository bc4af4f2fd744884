/*
 * Reads and writes the theme, the pro flag and a generated user handle in one private preferences
 * file. The handle is built from two raw word lists the first time it is asked for.
 */
package app.searchwith.shared.data

import android.content.Context
import app.searchwith.shared.R
import app.searchwith.shared.ui.theme.ThemePreference

/**
 * The app's settings, kept in SharedPreferences.
 */
class PreferenceManager(context: Context) {
    private val prefs = context.getSharedPreferences("searchwith_prefs", Context.MODE_PRIVATE)
    private val resources = context.resources

    /**
     * When nothing is stored the result is SYSTEM; a stored name that matches no entry makes
     * valueOf throw.
     */
    val themePreference: ThemePreference
        get() = prefs.getString(KEY_THEME, null)?.let { ThemePreference.valueOf(it) } ?: ThemePreference.SYSTEM

    fun setThemePreference(pref: ThemePreference) {
        prefs.edit().putString(KEY_THEME, pref.name).apply()
    }

    var isProUser: Boolean
        get() = prefs.getBoolean(KEY_PRO, false)
        set(value) = prefs.edit().putBoolean(KEY_PRO, value).apply()

    /** Made once from an adjective and a noun, e.g. "BraveOtter42", then kept. */
    val userHandle: String
        get() = prefs.getString(KEY_HANDLE, null) ?: (pick(R.raw.adjectives) + pick(R.raw.nouns) + (10..99).random())
            .also { prefs.edit().putString(KEY_HANDLE, it).apply() }

    /**
     * Reads the whole raw file on every call, skips blank lines and capitalises a random line,
     * e.g. " otter" becomes "Otter". A file with no non-blank lines makes random() throw.
     */
    private fun pick(rawId: Int): String =
        resources.openRawResource(rawId).bufferedReader().readLines().filter { it.isNotBlank() }.random()
            .trim().replaceFirstChar { it.uppercase() }

    private companion object {
        const val KEY_THEME = "theme_preference"
        const val KEY_PRO = "is_pro_user"
        const val KEY_HANDLE = "user_handle"
    }
}
