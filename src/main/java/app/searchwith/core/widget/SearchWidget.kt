/*
 * Draws a home-screen search bar from the widget's stored state. provideGlance reads the engine
 * name and icon name from the Glance Preferences state and fills in defaults when either key is
 * missing. It then passes both values to SearchWidgetContent. That method turns the icon name into
 * a drawable at render time and lays out three tap targets in one row. The icon box opens
 * WidgetEngineSelectorActivity, and both the label and the trailing box open
 * WidgetSearchInputActivity. The widget keeps no state of its own, so what it shows changes only
 * when those Preferences keys change and the widget is rendered again.
 */
package app.searchwith.core.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class SearchWidget : GlanceAppWidget() {

    /**
     * Keys into the widget's Preferences state; they are public, so code outside this class can
     * write the values that provideGlance reads.
     */
    companion object {
        val KEY_ENGINE_NAME = stringPreferencesKey("active_engine_name")
        val KEY_ENGINE_ICON = stringPreferencesKey("active_engine_icon")
        val KEY_ENGINE_ID = intPreferencesKey("active_engine_id")
    }

    /**
     * The UI is built inside provideContent, so currentState is read during composition and each
     * recomposition sees the latest stored values.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val prefs = currentState<Preferences>()

            // Read engine state from DataStore
            val name = prefs[KEY_ENGINE_NAME] ?: "Google"
            // The icon default is a resource name, not an id, so it goes through the same name
            // lookup below as any stored value.
            val icon = prefs[KEY_ENGINE_ICON] ?: "ic_google"

            SearchWidgetContent(activeEngineName = name, activeEngineIcon = icon)
        }
    }

    @Composable
    private fun SearchWidgetContent(activeEngineName: String, activeEngineIcon: String) {
        val surfaceColor = ColorProvider(Color(0xCC202124))
        val textColor = ColorProvider(Color(0xFFE8EAED))

        // Resolve the icon name to a drawable, falling back to the Google icon
        val context = LocalContext.current
        // getIdentifier returns 0 when no drawable with this name exists in the app package, for
        // example when the stored name is misspelled.
        val resId = context.resources.getIdentifier(activeEngineIcon, "drawable", context.packageName)
        // Any name that does not resolve shows the shared module's Google icon, so ImageProvider
        // never receives resource id 0.
        val finalResId = if (resId == 0) app.searchwith.shared.R.drawable.ic_google else resId

        // Both end boxes have a fixed size of 48dp, and the middle row takes the remaining width
        // through defaultWeight.
        Row(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(4.dp, 4.dp)
                .background(surfaceColor),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Engine Selector (Icon)
            Box(
                modifier = GlanceModifier
                    .size(48.dp) // Touch target
                    .clickable(actionStartActivity(WidgetEngineSelectorActivity::class.java, actionParametersOf())),
                contentAlignment = Alignment.Center
            ) {
                // The 24dp icon is centred in the 48dp clickable box, so the tap area is larger
                // than the visible image.
                Image(
                    provider = ImageProvider(finalResId),
                    contentDescription = "Select Engine",
                    modifier = GlanceModifier.size(24.dp)
                )
                // Tiny indicator for dropdown (Badge) - must encompass the box
                Box(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .padding(end = 8.dp, bottom = 8.dp),
                    contentAlignment = Alignment.BottomEnd
                ) {
                    // The badge Box fills its parent and aligns to the bottom end with an 8dp
                    // inset, which places this character near the icon's corner rather than beside
                    // it.
                    Text(
                        text = "~",
                        style = TextStyle(
                            fontSize = 10.sp
                        )
                    )
                }
            }

            // Search Input Field (Android System equivalent)
            Row(
                modifier = GlanceModifier
                    .defaultWeight()
                    .fillMaxHeight()
                    .clickable(actionStartActivity(WidgetSearchInputActivity::class.java, actionParametersOf())),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label follows the stored name; with nothing saved it reads "Search with
                // Google".
                Text(
                    text = "Search with $activeEngineName",
                    style = TextStyle(
                        color = textColor,
                        fontSize = 15.sp
                    )
                )
            }

            // Trailing button, also opens the search input
            Box(
                modifier = GlanceModifier
                    .size(48.dp)
                    .clickable(actionStartActivity(WidgetSearchInputActivity::class.java, actionParametersOf())),
                contentAlignment = Alignment.Center
            ) {
                // Neither this Text nor the badge sets a colour, so both use Glance's default text
                // colour rather than textColor.
                Text(
                    text = "M",
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}
