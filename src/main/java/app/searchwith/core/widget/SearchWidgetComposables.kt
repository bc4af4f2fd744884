/*
 * Holds the search widget's Glance images as composable lambdas that can be passed wherever a
 * content slot is expected: a small drop-down arrow and a larger submit arrow.
 */
package app.searchwith.core.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.size

import app.searchwith.shared.R

internal val arrowDropDownImage: @Composable () -> Unit = {
    Image(
        provider = ImageProvider(R.drawable.ic_arrow_drop_down),
        contentDescription = null,
        modifier = GlanceModifier.size(12.dp),
    )
}

internal val submitArrowImage: @Composable () -> Unit = {
    Image(
        provider = ImageProvider(R.drawable.ic_arrow_forward),
        contentDescription = "Submit",
        modifier = GlanceModifier.size(24.dp),
    )
}
