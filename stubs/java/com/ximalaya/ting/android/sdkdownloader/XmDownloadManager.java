// Stand-in for the radio SDK (stubs/): the download manager the player is handed. Live radio is
// never downloaded, so it holds nothing.
package com.ximalaya.ting.android.sdkdownloader;

public class XmDownloadManager {

    private static final XmDownloadManager sInstance = new XmDownloadManager();

    private XmDownloadManager() {
    }

    public static XmDownloadManager getInstance() {
        return sInstance;
    }
}
