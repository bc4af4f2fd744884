/*
 * Binds to two services in other apps and forwards logging and XP calls to them. The binder
 * proxies live in nullable fields that the connection callbacks set and clear. bindServices must
 * run first, and the binders arrive later. A call made before the connection callback, after
 * unbindServices or after a disconnect finds a null field and is skipped. Remote calls that throw
 * RemoteException are dropped the same way.
 */
package app.searchwith.shared.ipc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Talks to the suite's other apps: searches are logged to the community app, which counts XP,
 * and to the history app. Calls made while a service is not bound do nothing.
 */
class IPCManager(private val context: Context) {
    private var community: ICommunityService? = null
    private var history: IHistoryService? = null

    private val communityConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            community = ICommunityService.Stub.asInterface(service)
        }

        // Called when the service's process dies; with BIND_AUTO_CREATE the binding stays, and a
        // later onServiceConnected sets the field again.
        override fun onServiceDisconnected(name: ComponentName?) {
            community = null
        }
    }

    private val historyConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            history = IHistoryService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            history = null
        }
    }

    fun bindServices() {
        context.bindService(Intent().setComponent(COMMUNITY_SERVICE), communityConnection, Context.BIND_AUTO_CREATE)
        context.bindService(Intent().setComponent(HISTORY_SERVICE), historyConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The fields are cleared by hand because an explicit unbind does not call
     * onServiceDisconnected. unbindService throws for a connection that was never bound, so this
     * must follow bindServices.
     */
    fun unbindServices() {
        context.unbindService(communityConnection)
        context.unbindService(historyConnection)
        community = null
        history = null
    }

    fun logSearch(category: String, engineName: String, accountType: String, useAds: Boolean, useTelemetry: Boolean) {
        remote { community?.logSearch(category, engineName, accountType, useAds, useTelemetry) }
    }

    fun logSearchHistory(query: String, engineName: String, iconResName: String?) {
        remote { history?.logSearchHistory(query, engineName, iconResName) }
    }

    /**
     * Runs the binder call off the main thread; unbound or failed calls give 0.
     */
    suspend fun getTotalXP(): Int = withContext(Dispatchers.IO) { remote { community?.totalXP } ?: 0 }

    /**
     * Only RemoteException is caught; any other exception from the call propagates.
     */
    private fun <T> remote(call: () -> T): T? = try {
        call()
    } catch (e: RemoteException) {
        null
    }

    companion object {
        val COMMUNITY_SERVICE = ComponentName("app.searchwith.community", "app.searchwith.community.CommunityService")
        val HISTORY_SERVICE = ComponentName("app.searchwith.history", "app.searchwith.history.HistoryService")
    }
}
