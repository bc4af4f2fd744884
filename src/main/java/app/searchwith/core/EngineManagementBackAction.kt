package app.searchwith.core

import android.content.Context
import androidx.activity.ComponentActivity

internal class EngineManagementBackAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // A context that is not a ComponentActivity itself, such as a wrapper, makes back do
        // nothing.
        val activity: ComponentActivity? = if (context is ComponentActivity) context else null

        activity?.finish()
    }
}
