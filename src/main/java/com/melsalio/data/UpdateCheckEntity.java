/*
 * Plain holder for the details of an available app update: a result code, download URL,
 * description, numeric version code, version name and an images string. DataParser.parseUpdateInfo
 * fills it through the setters, and readers use the getters.
 */
package com.melsalio.data;

public class UpdateCheckEntity {
    private int mResult;
    private String mUpdateUrl;
    /**
     * May hold real line breaks, because the parser turns each backslash-n pair in the desc text
     * into a newline.
     */
    private String mDesc;
    /**
     * Filled from the ver_code text through MainApp.String2Int, with 0 as the second argument.
     */
    private int mVersionCode;
    private String mVersionName;
    private String mImages;

    public void setResult( int result ) {
        mResult = result;
    }

    public void setUpdateUrl( String updateUrl ) {
        mUpdateUrl = updateUrl;
    }

    public void setDesc( String desc ) {
        mDesc = desc;
    }

    public void setVersionCode( int versionCode ) {
        mVersionCode = versionCode;
    }

    public void setVersionName( String versionName ) {
        mVersionName = versionName;
    }

    public void setImages(String images) {
        mImages = images;
    }

    public int getResult() {
        return mResult;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getImages() {
        return mImages;
    }

}
