/*
 * Reads and writes the Pro status as one flag persisted through the shared PreferenceManager.
 */
package app.searchwith.core.iap

import android.content.Context

import app.searchwith.shared.data.PreferenceManager

class IapManager(context: Context) {
    /**
     * Each IapManager creates its own PreferenceManager from the given context.
     */
    private val prefsManager = PreferenceManager(context)

    fun isProUser(): Boolean {
        return prefsManager.isProUser
    }

    fun setProUser(isPro: Boolean) {
        prefsManager.isProUser = isPro
    }
}
