package com.ss.arison.widget2

import java.net.Inet4Address
import java.net.NetworkInterface

object IpUtils {
    /** The device's first non-loopback address of the asked kind, or "" when it has none. */
    fun getIpAddress(useIPv4: Boolean): String {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
        for (ni in interfaces.toList()) {
            for (address in ni.inetAddresses.toList()) {
                if (address.isLoopbackAddress) continue
                if ((address is Inet4Address) == useIPv4) {
                    return address.hostAddress?.substringBefore('%') ?: ""
                }
            }
        }
        return ""
    }
}
