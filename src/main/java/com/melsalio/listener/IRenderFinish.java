/*
 * Callback run once a render has finished.
 */
package com.melsalio.listener;

public interface IRenderFinish {
    void onRenderFinish();
}
