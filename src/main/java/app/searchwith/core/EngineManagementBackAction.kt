/*
 * Back action that finishes the host activity; if the context is not a ComponentActivity, invoking
 * it does nothing.
 */
package app.searchwith.core

import android.content.Context
import androidx.activity.ComponentActivity

internal class EngineManagementBackAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        (context as? ComponentActivity)?.finish()
    }
}
