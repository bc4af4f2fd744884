/*
 * Registers the stand-ins of the suite's other apps with Robolectric, under the component names
 * that IPCManager binds, so that its bindService calls reach them.
 */
package app.searchwith.stubs

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import app.searchwith.community.CommunityService
import app.searchwith.history.HistoryService
import app.searchwith.shared.ipc.IPCManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows

object SuiteStandIns {
    lateinit var community: CommunityService
    lateinit var history: HistoryService

    fun register() {
        community = CommunityService()
        history = HistoryService()
        bind(IPCManager.COMMUNITY_SERVICE, community)
        bind(IPCManager.HISTORY_SERVICE, history)
    }

    private fun bind(component: ComponentName, binder: IBinder) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
            .setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, binder)
    }
}
