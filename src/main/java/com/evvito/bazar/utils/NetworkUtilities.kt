/*
 * Gives a suspend retry loop for a task that reports success as a Boolean, and a check of whether
 * the active network uses Wi-Fi, cellular or Ethernet transport.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.delay

class NetworkUtilities(
    private val context: Context
) {

    suspend fun retryTaskInTheBackground(
        retriesCount: Int,
        delayTime: Long,
        executeTask: suspend () -> Boolean
    ): Boolean {
        // With retriesCount 3, the task runs at most three times with two delays between runs, and
        // none after the last failure. With 0 or less, it still runs once and then returns false.
        var index = 0
        // check if override function returns false
        // then repeat executing the same task for "retriesCount" times
        while (true) {
            if (executeTask.invoke())
                return true

            index++

            if (index < retriesCount)
                delay(delayTime)

            if (index >= retriesCount)
                return false
        }
    }

    fun isNetworkAvailable(): Boolean {
        var result = false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // With no active network the capabilities are null and the result stays false. Only the
        // transport type is checked.
        if (networkCapabilities != null) {
            result = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        }

        return result
    }

}
