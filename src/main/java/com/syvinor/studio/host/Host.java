package com.syvinor.studio.host;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * A device of the network view: the address other devices reach it at.
 */
public class Host {

    private final String address;

    public Host(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** The address of a server of this host listening on port, as a browser or FTP client writes it. */
    public String getUrl(String scheme, int port) {
        return scheme + "://" + address + ":" + port + "/";
    }

    /**
     * This device. A server bound to one address is reached there; one listening on every
     * interface is reached at the wifi address, else at the first other IPv4 address, else on
     * this device only (127.0.0.1).
     */
    public static Host thisDevice(Context context, String bindIp) {
        if (bindIp != null && !bindIp.isEmpty()) {
            return new Host(bindIp);
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                if (ip != 0) {
                    return new Host(String.format(Locale.US, "%d.%d.%d.%d",
                            ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff));
                }
            }
        } catch (Exception ignored) {
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return new Host(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return new Host("127.0.0.1");
    }

    @Override
    public String toString() {
        return address;
    }
}
