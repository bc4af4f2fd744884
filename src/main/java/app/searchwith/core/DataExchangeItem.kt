/*
 * Supplies a settings row, usable as lazy-list item content, that opens a hub in another package
 * through an implicit action intent.
 */
package app.searchwith.core

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.runtime.Composable

class DataExchangeItem(private val context: Context) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // setPackage limits resolution to that one package; if nothing there handles the action,
        // startActivity throws ActivityNotFoundException.
        SettingsNavigationItem(
            title = "Data Exchange Hub",
            subtitle = "Manage interest categories and earning multipliers.",
            icon = Icons.Default.CurrencyExchange,
            onClick = {
                val intent = Intent("app.searchwith.action.OPEN_ADS_HUB")
                intent.setPackage("app.searchwith.ads")
                context.startActivity(intent)
            }
        )
    }
}
