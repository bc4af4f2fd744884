/*
 * Back-arrow button content for a top bar that closes the hosting screen by finishing its
 * activity.
 */
package app.searchwith.core

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class RootSettingsIconContent(private val context: Context) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = {
            if (context is ComponentActivity) {
                // Only an activity can be finished; if the context is anything else, such as an
                // application context, the tap does nothing.
                context.finish()
            }
        }) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back"
            )
        }
    }
}
