// Stand-in for the radio SDK (stubs/): what the player plays for a live station, the programme
// on air at one station.
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;

/**
 * Unlike the SDK's Schedule, this one has no start or end time.
 */
public class Schedule extends PlayableModel {

    private final long radioId;
    private final Program relatedProgram;

    public Schedule(long id, long radioId, Program relatedProgram) {
        super(id);
        this.radioId = radioId;
        this.relatedProgram = relatedProgram;
    }

    /** The id of the station (Radio.getDataId()) this programme is on. */
    public long getRadioId() {
        return radioId;
    }

    public Program getRelatedProgram() {
        return relatedProgram;
    }

    @Override
    public String toString() {
        return "Schedule[radio " + radioId + " " + relatedProgram.getProgramName() + "]";
    }
}
