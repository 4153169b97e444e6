/*
 * Contract for entries an adapter can show as rows.
 */
package com.melsalio.listener;

public interface IAdapterItem {
    long getItemId();
    String getFileName();
    int getItemViewType();
    boolean isFileItem();
}
