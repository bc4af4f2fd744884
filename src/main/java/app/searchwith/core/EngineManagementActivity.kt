package app.searchwith.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchRepository
import app.searchwith.shared.ui.SearchViewModel
import app.searchwith.shared.ui.SearchViewModelFactory
import app.searchwith.shared.ui.theme.SearchWithTheme
import kotlinx.coroutines.MainScope

class EngineManagementActivity : ComponentActivity() {
    /**
     * Lazy so the activity is used as a context only once attached; nothing here is built until
     * the view model first needs it.
     */
    private val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }
    private val repository by lazy { SearchRepository(database.searchEngineDao()) }
    
    /**
     * The factory runs only when no view model is retained, so after a configuration change the
     * existing one is reused and repository is not touched.
     */
    private val viewModel: SearchViewModel by viewModels {
        SearchViewModelFactory(repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferenceManager = PreferenceManager(this)
        
        setContent {
            // The theme is read once from the stored preference when first composed.
            val currentTheme = remember { mutableStateOf(preferenceManager.themePreference) }
            
            SearchWithTheme(themePreference = currentTheme.value) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The first read of viewModel happens here, during composition.
                    EngineManagementScreen(viewModel)
                }
            }
        }
    }
}
