package com.pelvorix.network

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

object ValleyHelper {
    fun networkRequest(ctx:Context, url:String = "https://radio.example/design/images/APK/update_apps.json", callback:(resp: String) -> Unit) {
        // The queue is created on a new thread, but Volley delivers the callbacks on the main
        // thread.
        Thread {
            val queue =  Volley.newRequestQueue(ctx)
            // Request a string response from the provided URL.
            val stringRequest =  object: StringRequest(Request.Method.GET, url, { response ->
                callback(response ?: "")
            }, { error ->
                error.message?.let { Log.v("network5555", "network err $it") } }){
                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    try
                    {
                        val version: String = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
                    }
                    catch (e: PackageManager.NameNotFoundException)
                    {
                        e.printStackTrace()
                    }
                    // The only header sent is an empty User-Agent. The version that was looked up
                    // is not sent.
                    val headers: MutableMap<String, String> = HashMap()
                    headers["User-Agent"] = ""
                    return headers
                }

            }
            queue.add(stringRequest)
        }.start()
    }
}
