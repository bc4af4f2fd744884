/*
 * Lets other apps query the Pro status through a bound service: onBind hands out one binder whose
 * isProUser call checks the calling app with SignatureUtils and then reads the flag through
 * IapManager.
 */
package app.searchwith.core.ipc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import app.searchwith.core.iap.IapManager
import app.searchwith.shared.ipc.ISettingsService
import app.searchwith.shared.util.SignatureUtils

/**
 * IPCブリッジ サービス（ブリッジ側）。
 *
 * 他アプリからの IPC を受け取り、
 * Pro ステータスを返すためのインターフェースを提供する。
 */
class SettingsService : Service() {
    /**
     * Lazy, so IapManager gets the service as its context only on first use, after the service is
     * set up, not at construction.
     */
    private val iapManager by lazy { IapManager(this) }

    private val binder = object : ISettingsService.Stub() {
        override fun isProUser(): Boolean {
            // IPCを叩いてきた呼び出し元を検証
            SignatureUtils.verifyCaller(this@SettingsService)
            val isPro = iapManager.isProUser()
            Log.d("SettingsService", "RPC Received: Pro status is $isPro")
            return isPro
        }
    }

    /**
     * Every bind gets the same binder instance, and the intent is not inspected.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }
}
