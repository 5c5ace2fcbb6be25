package com.syvinor.studio.callback;

/**
 * Told when the user cancels the "Go to path" dialog of StudioUtils.gotoPath.
 */
public interface GotoPathCallback {
    void onCancel();
}
