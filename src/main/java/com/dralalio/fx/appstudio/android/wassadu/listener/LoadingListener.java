/*
 * Callback pair signalling when a load starts and when it completes.
 */
package com.dralalio.fx.appstudio.android.wassadu.listener;

public interface LoadingListener {
    void onStart();
    void onComplete();
}
