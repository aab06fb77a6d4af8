/*
 * Sends GET requests through one lazily created Volley RequestQueue that all callers share, and
 * passes the response body string to the caller's callback. Each call starts a thread that creates
 * or reuses the queue under a lock on this object, builds a StringRequest with its own header map,
 * and enqueues it. On failure the error message is logged and the callback is not called.
 */
package com.pelvorix.network

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

object VolleyHelper {
    private var requestQueue: RequestQueue? = null

    fun networkRequest(ctx:Context, url:String = "https://radio.example/design/images/APK/update_apps.json", callback:(resp: String) -> Unit) {
        // The queue is created once, on a new thread, and reused; Volley delivers the callbacks
        // on the main thread.
        Thread {
            // The queue is built on the application context, so it never holds the caller's
            // activity. The lock stops two first calls running at once from each creating a queue.
            val queue = synchronized(VolleyHelper) { requestQueue ?: Volley.newRequestQueue(ctx.applicationContext).also { requestQueue = it } }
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
                    // A fresh map, so the request carries only the headers put here.
                    val headers: MutableMap<String, String> = HashMap()
                    headers["User-Agent"] = ""
                    return headers
                }

            }
            queue.add(stringRequest)
        }.start()
    }
}
