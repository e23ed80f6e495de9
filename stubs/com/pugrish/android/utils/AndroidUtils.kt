// Stand-in for the com.pugrish.android utils (not served here): only the members this app calls; own code.
package com.pugrish.android.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Vibrator

@Suppress("DEPRECATION")
fun vibrate(context: Context, millis: Long) {
    (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(millis)
}

fun isAppInstalled(context: Context, packageName: String): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
