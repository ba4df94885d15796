/*
 * Answers whether the device is online by asking ConnectivityManager about its active network.
 */
package lga.lib.base.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.RequiresPermission

/**
 * @Description: 网络工具类
 */
object NetworkUtils {

    /**
     * Whether the device has a usable network now: an active network that can reach the internet.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives null and so false; otherwise only
        // the internet capability decides, not whether the network is validated.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
