/*
 * Hosts the React Native root component and lays a Compose update dialog over its content view.
 * onCreate stores this instance in the static iMsg, so other code can send integer message codes
 * to handleMessage. handleMessage turns those codes into changes of the dialog's visibility flag,
 * opening an update download link, asking UpdateNotificationApiHelper to fetch update info, or
 * starting BannerActivity. Before calling super.onCreate, onCreate also loads the last ad-shown
 * timestamp from the default preferences into VastConfig and creates the shared PlayerService.
 */
package com.pelvorix

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.os.StrictMode.ThreadPolicy
import android.preference.PreferenceManager
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvorix.player.presenter.PlayerService
import com.pelvorix.updateNotification.data.UpdateNotificationApiHelper
import com.pelvorix.updateNotification.presenter.DialogComp
import com.pelvorix.vast.data.VastConfig
import com.pelvorix.vast.domain.interactors.outer.GetListOfPartnersAd
import com.pelvorix.vast.presenter.banner.BannerActivity

class MainActivity : ReactActivity(), IMsg {

  companion object {
    var iMsg: IMsg? = null
    /**
     * Backed by Compose snapshot state, so setting it in handleMessage recomposes the DialogComp
     * overlay with no other call needed.
     */
    var updateDialogIsVisible by mutableStateOf<Boolean>(false)
    var playerService: PlayerService? = null
    const val MSG_SHOW_UPDATE_NTFY: Int = 100000100
    const val MSG_HIDE_UPDATE_NTFY: Int = 100000101
    const val MSG_DO_UPDATE: Int = 100000102
    const val MSG_CHECK_UPDATE: Int = 100000103
  }

  override fun getMainComponentName(): String = "TestPr1"

  override fun onCreate(savedInstanceState: Bundle?) {
    // Assigned first so that messages sent while the rest of startup runs already reach this
    // instance.
    iMsg = this
    val policy = ThreadPolicy.Builder().permitAll().build()
    StrictMode.setThreadPolicy(policy)
    // Reads 0 when the key has never been written.
    VastConfig.tempDT = PreferenceManager.getDefaultSharedPreferences(this).getLong("VAST_SHOWN_DT",0)
    playerService = PlayerService(this)
    // Passes null instead of savedInstanceState, so the framework restores no saved state into the
    // activity.
    super.onCreate(null)


  val composeView = ComposeView(this).apply {
     setContent {
       DialogComp(visible = updateDialogIsVisible)
     }
   }
    composeView.layoutParams = FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )

   // Added after super.onCreate, so it is placed over the React view already in the content frame
   // and is only as tall as the dialog content.
   window.decorView.findViewById<ViewGroup>(android.R.id.content)
      .addView(composeView)

    GetListOfPartnersAd(this)
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  override fun notifyAboutMsg(msg: Int) {
  }


  private fun getFcmToken() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener<String> { })

  }

  override fun handleMessage(msg: Int) {
    when (msg) {
      MSG_SHOW_UPDATE_NTFY -> {
        updateDialogIsVisible = true
      }

      MSG_HIDE_UPDATE_NTFY -> {
        updateDialogIsVisible = false
      }

      MSG_DO_UPDATE -> {
        try {
          // Pick the download link matching the store the app was installed from
          val url =
            if (UpdateNotificationApiHelper.appUpdateInfo?.installerSource == "ru.vk.store")
                // If appUpdateInfo is null, every branch yields null, so the empty check below
                // skips the intent.
                UpdateNotificationApiHelper.appUpdateInfo?.rustore_download_url
              else if (UpdateNotificationApiHelper.appUpdateInfo?.installerSource == "com.huawei.appmarket")
              UpdateNotificationApiHelper.appUpdateInfo?.huawei_download_url
            else UpdateNotificationApiHelper.appUpdateInfo?.download_url


          if (!url.isNullOrEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
          }
        } catch (e: java.lang.Exception) {
          Log.v("network5555 err", (e.message ?: ""))
          e.printStackTrace()
        }
      }

      MSG_CHECK_UPDATE -> {
        UpdateNotificationApiHelper.getUpdateInfo(this)
      }

      // Code 3 sits in the same when as the named constants but has no constant of its own.
      3 -> {
        startActivity(Intent(this, BannerActivity::class.java))

      }

    }
  }

}
