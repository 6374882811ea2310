// Stand-in for the radio SDK (stubs/): holds the play mode type.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    /** How the player moves through its play list; only list order is used here. */
    public enum PlayMode {
        /**
         * The stub keeps only list order; the SDK's PlayMode also has loop, single and random
         * modes.
         */
        PLAY_MODEL_LIST
    }
}
