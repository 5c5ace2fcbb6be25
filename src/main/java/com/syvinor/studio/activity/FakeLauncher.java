/*
 * Declares an empty Activity that has no code of its own.
 */
package com.syvinor.studio.activity;

import android.app.Activity;

public class FakeLauncher extends Activity {
}
