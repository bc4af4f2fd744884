/*
 * Holds the search input activity's submit icon as a composable lambda, using Material 3 rather
 * than Glance, unlike the widget images.
 */
package app.searchwith.core.widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val submitArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = "Submit",
        tint = Color.White.copy(alpha = 0.7f)
    )
}
