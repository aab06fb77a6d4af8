/*
 * Fetches a JSON update description, parses it into the shared appUpdateInfo, records which
 * package installed the app, and signals the main screen when the published version is newer than
 * the installed one. All of this work runs inside the VolleyHelper response callback. Because of
 * that, appUpdateInfo stays null until a response arrives and is replaced on each call.
 */
package com.pelvorix.updateNotification.data

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.pelvorix.MainActivity
import com.pelvorix.network.VolleyHelper
import com.pelvorix.updateNotification.domain.AppUpdateInfoDO

class UpdateNotificationApiHelper {
    companion object{
        /**
         * This is shared across callers and is null until the first response is parsed, so readers
         * must allow for null.
         */
        var appUpdateInfo: AppUpdateInfoDO? = null
        fun getUpdateInfo(ctx: Context) {
            VolleyHelper.networkRequest(
                ctx,
                "https://www.radio-app.example/design/images/APK/update_apps.json"
            )
            { jsonString ->

                // Flag 0 reads only the basic package fields. From API 28 the version code comes
                // from longVersionCode, cut down to Int; below it from versionCode.
                val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
                appUpdateInfo = Gson().fromJson(jsonString, AppUpdateInfoDO::class.java)
                // This must follow the parse, because it writes installerSource into the object
                // just created; run earlier, its value would be overwritten.
                getInstallSourceInfo(ctx)

                // Tell the main screen that a newer version is available
                val latestVersion = appUpdateInfo?.latest_version?.toIntOrNull()
                // toIntOrNull gives null for a missing or non-numeric latest_version, which skips
                // the signal. For example, "42" against an installed 41 sends the message, while
                // "41" does not.
                if (latestVersion != null && latestVersion > currentVersionCode) {
                    // If iMsg is null, nothing is shown.
                    MainActivity.iMsg?.handleMessage(MainActivity.MSG_SHOW_UPDATE_NTFY)
                }
            }
        }


        private fun getInstallSourceInfo(context: Context) {
            // From API 30 the installer comes from InstallSourceInfo, and older releases use
            // getInstallerPackageName. Either result may be null, which is stored as it is.
            val installerPackageName = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    val packageName = context.packageName
                    val installSourceInfo = context.packageManager.getInstallSourceInfo(packageName)
                    val installingPackageName = installSourceInfo.installingPackageName
                    Log.v("source5555", "${installSourceInfo.initiatingPackageName} :: ${installSourceInfo.originatingPackageName}")
                    installingPackageName
                }
                else -> {
                    context.packageManager.getInstallerPackageName(context.packageName)
                }
            }

            // Nothing is stored when the parse produced null.
            appUpdateInfo?.installerSource = installerPackageName

            Log.v("source5555", installerPackageName.toString())
        }

    }
}
