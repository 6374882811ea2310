// Stand-in for the radio SDK (stubs/): the base of everything the player can play.
package com.ximalaya.ting.android.opensdk.model;

import java.io.Serializable;

public class PlayableModel implements Serializable {

    private final long dataId;

    protected PlayableModel(long dataId) {
        this.dataId = dataId;
    }

    public long getDataId() {
        return dataId;
    }
}
