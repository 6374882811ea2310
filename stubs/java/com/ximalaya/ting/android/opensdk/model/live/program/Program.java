// Stand-in for the radio SDK (stubs/): the programme a Schedule entry belongs to.
package com.ximalaya.ting.android.opensdk.model.live.program;

import java.io.Serializable;

public class Program implements Serializable {

    private final String programName;
    private final String backPicUrl;

    public Program(String programName, String backPicUrl) {
        this.programName = programName;
        this.backPicUrl = backPicUrl;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }
}
