// Stand-in for the radio SDK (stubs/): one live station of the catalogue.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * A station; its data id is the station id. Serializable (through PlayableModel) because the app
 * passes lists of stations in Intent extras.
 */
public class Radio extends PlayableModel {

    private final String radioName;
    private final String programName;
    private final String coverUrl;

    public Radio(long id, String radioName, String programName, String coverUrl) {
        super(id);
        this.radioName = radioName;
        this.programName = programName;
        this.coverUrl = coverUrl;
    }

    public String getRadioName() {
        return radioName;
    }

    /** The programme on air now. */
    public String getProgramName() {
        return programName;
    }

    /**
     * Small and large covers are the same URL here; the SDK's Radio keeps them apart.
     */
    public String getCoverUrlSmall() {
        return coverUrl;
    }

    public String getCoverUrlLarge() {
        return coverUrl;
    }

    @Override
    public String toString() {
        return "Radio[" + getDataId() + " " + radioName + "]";
    }
}
