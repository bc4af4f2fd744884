/*
 * Shared UI helpers: a top bar wrapper, a browser launcher and a circular engine icon. The icon
 * looks its drawable up by name and falls back to a letter.
 */
package app.searchwith.shared.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import app.searchwith.shared.data.SearchEngine

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchWithTopAppBar(
    title: String,
    actions: @Composable RowScope.() -> Unit = {},
    navigationIcon: @Composable () -> Unit = {}
) {
    // Passes the slots through unchanged, so its defaults give a bar with only the title.
    TopAppBar(title = { Text(title) }, navigationIcon = navigationIcon, actions = actions)
}

/** Opens [url] in the browser. */
fun launchBrowser(context: Context, url: String, engine: SearchEngine) {
    // Fires an ACTION_VIEW intent; when no app handles it, startActivity throws
    // ActivityNotFoundException. Pass an activity context, since starting an activity from another
    // kind of context needs FLAG_ACTIVITY_NEW_TASK.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * The drawable named [iconUrl] (e.g. "ic_google") in a circle, or the name's first letter when
 * there is no such drawable.
 */
@Composable
fun ContactFavicon(iconUrl: String, size: Dp, iconSize: Dp) {
    val context = LocalContext.current
    // getIdentifier returns 0 when no drawable has that name; remembering the result by iconUrl
    // avoids repeating the lookup on each recomposition.
    val resId = remember(iconUrl) { context.resources.getIdentifier(iconUrl, "drawable", context.packageName) }
    Box(
        modifier = Modifier.size(size).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        if (resId != 0) {
            Image(painterResource(resId), contentDescription = null, modifier = Modifier.size(iconSize))
        } else {
            // Drops the ic_ prefix before taking the letter, e.g. ic_bing gives B.
            Text(iconUrl.removePrefix("ic_").take(1).uppercase(), color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}
