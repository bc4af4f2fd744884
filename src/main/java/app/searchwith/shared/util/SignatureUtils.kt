/*
 * Guards binder calls: a call goes through only if some package under the caller's uid has a
 * signature that matches this app's own. Otherwise it throws SecurityException.
 */
package app.searchwith.shared.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder

object SignatureUtils {
    /**
     * Throws SecurityException unless the app calling this binder (its uid's packages) is signed
     * like this one.
     */
    fun verifyCaller(context: Context) {
        val callingUid = Binder.getCallingUid()
        val packageManager = context.packageManager
        // A uid can hold several packages, so one match is enough. A uid with no packages gives an
        // empty list, which means refusal.
        val signedLikeThisApp = packageManager.getPackagesForUid(callingUid).orEmpty().any {
            packageManager.checkSignatures(context.packageName, it) == PackageManager.SIGNATURE_MATCH
        }
        if (!signedLikeThisApp) throw SecurityException("Caller uid $callingUid is not signed like ${context.packageName}")
    }
}
