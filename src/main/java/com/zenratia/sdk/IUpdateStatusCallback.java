/*
 * Callback reporting an upgrade status alongside an upload progress value.
 */
package com.zenratia.sdk;

public interface IUpdateStatusCallback {
    public void onUpgradeStatus(int status, int uploadProgress);
}
