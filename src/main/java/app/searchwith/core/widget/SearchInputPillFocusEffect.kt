/*
 * Requests input focus through the given focus requester from a suspending context.
 */
package app.searchwith.core.widget

import androidx.compose.ui.focus.FocusRequester

private suspend fun searchInputPillFocusEffect(
    focusRequester: FocusRequester,
) {
    focusRequester.requestFocus()
}
