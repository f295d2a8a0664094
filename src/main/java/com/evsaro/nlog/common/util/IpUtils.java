package com.evsaro.nlog.common.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Addresses of this server and of the client of a request.
 */
public class IpUtils {

    /**
     * The first IPv4 address of this machine that is not a loopback one, else the loopback one.
     */
    public static String getLocalIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // falls back to the loopback address
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /**
     * The client's address: the first entry of X-Forwarded-For when a proxy set it, else the
     * remote address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwardedFor)) {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
