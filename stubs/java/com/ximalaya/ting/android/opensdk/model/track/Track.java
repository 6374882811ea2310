// Stand-in for the radio SDK (stubs/): an on-demand sound. The app only tests for it; the
// stand-in player plays live stations, never tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel {

    private final String trackTitle;
    private final String coverUrlLarge;

    public Track(long id, String trackTitle, String coverUrlLarge) {
        super(id);
        this.trackTitle = trackTitle;
        this.coverUrlLarge = coverUrlLarge;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
