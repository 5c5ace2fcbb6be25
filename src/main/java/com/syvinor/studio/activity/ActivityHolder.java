/*
 * Wraps a MainActivity reference for other classes in this package.
 */
package com.syvinor.studio.activity;

class ActivityHolder {
    final MainActivity activity;

    ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
