/*
 * No-argument callback that closes the search input activity when called.
 */
package app.searchwith.core.widget

private class WidgetSearchInputFinish(
    private val activity: WidgetSearchInputActivity,
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
