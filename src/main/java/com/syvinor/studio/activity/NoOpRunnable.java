/*
 * Runnable whose run does nothing; it just keeps a MainActivity reference.
 */
package com.syvinor.studio.activity;

class NoOpRunnable implements Runnable {
    final MainActivity activity;

    NoOpRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
