package com.syvinor.studio.callback;

/**
 * Told when the user has given the name under which the device shows on the network.
 */
public interface DeviceNameCallback {
    void onSuccess();
}
