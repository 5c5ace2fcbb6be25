/*
 * Pairs a Host with a name string; both fields are public and can be reassigned.
 */
package com.syvinor.studio.model2;

import com.syvinor.studio.host.Host;

public class HostInfo {

    public String hostName;
    public Host host;

    public HostInfo(Host host, String hostName) {
        this.host = host;
        this.hostName = hostName;
    }


}
