/*
 * Watches networks with cellular or Wi-Fi transport through a ConnectivityManager callback.
 * registerNetStateMonitor must run before unRegisterNetStateMonitor, because it is what sets the
 * manager. When a network is lost, showNetAlert runs only if no connection remains at all. When
 * capabilities change, the network is classed as Wi-Fi, cellular or the test bit, and
 * onNetAvailable receives that flag once for each newly seen network.
 */
package lga.lib.base.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.annotation.RequiresPermission

import lga.lib.base.util.NetworkUtils

class NetStateMonitor constructor(
    private val context: Context,
    private val showNetAlert: () -> Unit = {}, // 无网络时调用
    private val onNetAvailable: (Int) -> Unit = {}
) : ConnectivityManager.NetworkCallback() {

    // Set only in registerNetStateMonitor, so unregistering first throws
    // UninitializedPropertyAccessException.
    private lateinit var manager: ConnectivityManager
    // Nothing here changes NET_TYPE, so with the default 0 a Wi-Fi change reports just 0b10 unless
    // a caller sets extra bits.
    var NET_TYPE = 0b000_0000
    // String form of the last reported network; repeated capability updates for that same network
    // report nothing.
    var lastNetId = ""
    val TYPE_CELLULAR = 0b000_0001
    val TYPE_WIFI = 0b000_0010
    val TYPE_BLUETOOTH = 0b000_0100
    val TYPE_ETHERNET = 0b000_1000
    val TYPE_VPN = 0b001_0000
    val TYPE_WIFI_AWARE = 0b010_0000
    val TYPE_LOWPAN = 0b100_0000
    val TYPE_TEST = 0b1000_0000

    // With two transports added, the request matches networks having either one.
    private val netRequest = NetworkRequest.Builder().apply {
        addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    }.build()

    @SuppressLint("MissingPermission")
    @RequiresPermission("ACCESS_NETWORK_STATE")
    fun registerNetStateMonitor() {
        manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Registers this callback with the system.
        manager.registerNetworkCallback(netRequest, this)
    }

    fun unRegisterNetStateMonitor() {
        manager.unregisterNetworkCallback(this)
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission("ACCESS_NETWORK_STATE")
    override fun onLost(network: Network) {
        // 当网络断开时调用，检查是否还有其他可用网络，没有则提示
        val isNetAvailable = NetworkUtils.isConnected(context)
        if (!isNetAvailable) {
            showNetAlert()
        }
    }

    /**
     * 当网络配置有了新的修改时，此函数将被调用.
     * 此处监听网络变化，返回TRANSPORT类型对应代码 test等，以便做出符合网络类型要求的请求或其他操作
     * @param network This is the network the capabilities are for.
     * @param capabilities The new capabilities of the above network.
     */
    override fun onCapabilitiesChanged(
        network: Network, capabilities: NetworkCapabilities
    ) {
        when {
            // Wi-Fi is tested first, so a network with both transports reports TYPE_WIFI; any
            // other transport falls through to TYPE_TEST.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> netTypeChanged(network.toString(), TYPE_WIFI)
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> netTypeChanged(network.toString(), TYPE_CELLULAR)
            else -> netTypeChanged(network.toString(), TYPE_TEST)
        }
    }

    private fun netTypeChanged(netId: String, type: Int) {
        // Only a new network id triggers the callback, so a type change on the same network is not
        // reported again.
        if (lastNetId != netId) {
            lastNetId = netId
            onNetAvailable(NET_TYPE or type)
        }
    }

    // Each test masks one bit, e.g. isWifi(0b11) and isCellular(0b11) are both true.
    fun isWifi(type: Int) = (TYPE_WIFI and type) != 0
    fun isCellular(type: Int) = (TYPE_CELLULAR and type) != 0
}
