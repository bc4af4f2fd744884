/*
 * On each pro-status update, stores the value in Compose state, which triggers recomposition, then
 * passes it to IapManager.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState
import app.searchwith.core.iap.IapManager

class ProStateListener(
    private val iapManager: IapManager,
    private val isPro: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(proStatus: Boolean) {
        isPro.value = proStatus
        iapManager.setProUser(proStatus)
    }
}
