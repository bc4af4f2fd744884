/*
 * Fills the root settings LazyColumn with a fixed sequence of rows, built from the theme state,
 * context, Pro flag, IapManager and scope held by this object. Empty items separate groups of rows
 * and take up list positions like any other item.
 */
package app.searchwith.core

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer

import app.searchwith.core.iap.IapManager
import app.searchwith.shared.ui.theme.ThemePreference

import kotlinx.coroutines.CoroutineScope


class RootSettingsLazyContent(
    private val currentTheme: ThemePreference,
    private val showThemeDialog: MutableState<Boolean>,
    private val context: Context,
    private val isPro: MutableState<Boolean>,
    private val iapManager: IapManager,
    private val scope: CoroutineScope
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // No keys are given, so each row is identified by its position; adding or removing any
        // entry shifts the index of every row after it.
        lazyColumn.item { }
        // Each row object is made fresh on every composition and called with its item scope, or,
        // as a Function3, with the current composer and 0.
        lazyColumn.item { ThemeSettingsItem(currentTheme, showThemeDialog)(this) }
        lazyColumn.item { }
        lazyColumn.item { ManageEnginesItem(context)(this) }
        lazyColumn.item { }
        lazyColumn.item { CommunityItem(context)(this) }
        lazyColumn.item { DataExchangeItem(context)(this) }
        lazyColumn.item { PrivateHistoryItem(context)(this) }
        lazyColumn.item { ZeroKnowledgeSyncItem(context)(this) }
        lazyColumn.item { }
        // Passing 0 as the change mask makes (0 and 81) equal 0, not 16, so these rows never take
        // their skip branch.
        lazyColumn.item { CleanPipeSwitchItem(isPro, iapManager)(this, currentComposer, 0) }
        lazyColumn.item { }
        lazyColumn.item { DatabaseDiagnosticItem(context, scope)(this, currentComposer, 0) }
        lazyColumn.item { ForcePopulateItem(context, scope)(this, currentComposer, 0) }
    }

}
