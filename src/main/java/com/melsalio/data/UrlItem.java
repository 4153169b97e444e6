/*
 * List entry that holds a URL name and title, for adapters that work with IAdapterItem.
 */
package com.melsalio.data;

import com.melsalio.listener.IAdapterItem;

public class UrlItem implements IAdapterItem {
    private String urlName;
    private String urlTitle;

    /**
     * Every UrlItem reports item id 0 and view type 0, has no file name and is never a file item.
     */
    @Override
    public long getItemId() {
        return 0;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public boolean isFileItem() {
        return false;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String name) {
        urlName = name;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String title) {
        urlTitle = title;
    }

    public UrlItem(String name, String title) {
        this.urlName = name;
        this.urlTitle = title;
    }

    public UrlItem() {

    }
}
