/*
 * Maps the stored theme choice to light or dark Material colours and wraps the content in that
 * theme.
 */
package app.searchwith.shared.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

enum class ThemePreference { SYSTEM, LIGHT, DARK }

@Composable
fun SearchWithTheme(themePreference: ThemePreference = ThemePreference.SYSTEM, content: @Composable () -> Unit) {
    // SYSTEM follows the device setting and is re-evaluated when that setting changes; LIGHT and
    // DARK ignore it.
    val dark = when (themePreference) {
        ThemePreference.SYSTEM -> isSystemInDarkTheme()
        ThemePreference.LIGHT -> false
        ThemePreference.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme(), content = content)
}
