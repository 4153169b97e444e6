/*
 * Callback that produces the view for the row at a position.
 */
package com.melsalio.listener;

import android.view.View;
import android.view.ViewGroup;

public interface IAdapterList {
    View onItemChanged(int position, View view, ViewGroup parent);
}
