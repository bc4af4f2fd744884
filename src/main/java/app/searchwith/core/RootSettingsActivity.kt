/*
 * Shows the root settings screen inside a theme held in Compose state, seeded from the stored
 * preference and updated when the screen reports a change.
 */
package app.searchwith.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.ui.theme.SearchWithTheme

class RootSettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefManager = PreferenceManager(this)

        setContent {
            // remember reads the preference only on first composition; assigning theme recomposes
            // SearchWithTheme with the new value.
            var theme by remember { mutableStateOf(prefManager.themePreference) }
            SearchWithTheme(themePreference = theme) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Gets the same state it themes with, so selection and applied theme stay in
                    // step.
                    RootSettingsScreen(
                        currentTheme = theme,
                        onThemeChange = { theme = it }
                    )
                }
            }
        }
    }
}
