// Stand-in for the radio SDK (stubs/): a page of stations answered by CommonRequest.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import java.util.List;

public class RadioListByCategory {

    private final List<Radio> radios;

    public RadioListByCategory(List<Radio> radios) {
        this.radios = radios;
    }

    public List<Radio> getRadios() {
        return radios;
    }
}
