/*
 * Connects SearchWidget to the system's widget broadcasts. On top of the base receiver's handling,
 * it re-renders every placed instance of the widget after boot and on each widget update
 * broadcast.
 */
package app.searchwith.core.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SearchWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SearchWidget()

    // Refresh all widgets after boot or an update broadcast
    override fun onReceive(context: Context, intent: Intent) {
        // The base receiver handles the broadcast first, and the extra refresh runs only after
        // that.
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE
        ) {
            // updateAll suspends, so it runs in a coroutine, and onReceive returns without waiting
            // for the refresh to finish.
            MainScope().launch {
                glanceAppWidget.updateAll(context)
            }
        }
    }
}
