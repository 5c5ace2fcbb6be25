/*
 * Runnable that calls setFlags on the MainActivity reached through its AdClosedListener.
 */
package com.syvinor.studio.activity;

class SetFlagsTask implements Runnable {
    final AdClosedListener listener;

    SetFlagsTask(AdClosedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.setFlags();
    }
}
