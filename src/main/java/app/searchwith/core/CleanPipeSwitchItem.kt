/*
 * Renders one settings row as a switch whose checked state mirrors the shared isPro flag. A lazy
 * list item calls it with its scope, the composer and a change mask. The same MutableState and the
 * IapManager go to a ProStateListener, which receives the switch's toggle events. Whatever that
 * listener writes to isPro is what the next composition shows.
 */
package app.searchwith.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import app.searchwith.core.iap.IapManager

class CleanPipeSwitchItem(
    private val isPro: MutableState<Boolean>,
    private val iapManager: IapManager
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    179267288,
                    changed,
                    -1,
                    "app.searchwith.core.RootSettingsScreen.<anonymous>.<anonymous>.<anonymous> (RootSettingsActivity.kt:167)"
                )
            }

            // Reading isPro.value during composition subscribes this row to that state, so any
            // change to the flag recomposes the switch with the new checked value.
            SettingsSwitchItem(
                title = "Clean-Pipe (Pro)",
                subtitle = "Strips affiliate tags and tracking IDs from search URLs.",
                icon = Icons.Default.Shield,
                checked = isPro.value,
                onCheckedChange = ProStateListener(iapManager, isPro),
                composer = composer,
                changed = 54
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
