/*
 * Wraps a no-argument callback and passes each call on to it unchanged.
 */
package app.searchwith.core.widget

private class SearchInputPillSelectorRequest(
    private val onSelectorRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelectorRequest()
    }
}
