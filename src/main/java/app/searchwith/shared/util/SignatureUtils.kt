package app.searchwith.shared.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process

object SignatureUtils {
    /** Throws SecurityException unless the app calling this binder is signed like this one. */
    fun verifyCaller(context: Context) {
        val callingUid = Binder.getCallingUid()
        if (context.packageManager.checkSignatures(Process.myUid(), callingUid) != PackageManager.SIGNATURE_MATCH) {
            throw SecurityException("Caller uid $callingUid is not signed like ${context.packageName}")
        }
    }
}
