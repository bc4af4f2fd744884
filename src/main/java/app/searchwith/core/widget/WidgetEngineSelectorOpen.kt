/*
 * Opens the engine selector activity from the search input activity, then closes the input
 * activity.
 */
package app.searchwith.core.widget

import android.content.Intent

internal class WidgetEngineSelectorOpen(
    private val activity: WidgetSearchInputActivity,
) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(
                activity,
                WidgetEngineSelectorActivity::class.java
            )
        )
        activity.finish()
    }
}
