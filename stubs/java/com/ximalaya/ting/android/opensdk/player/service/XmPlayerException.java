// Stand-in for the radio SDK (stubs/): a playback failure reported to IXmPlayerStatusListener.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

    public XmPlayerException(String message) {
        super(message);
    }
}
