// Stand-in for the radio SDK (stubs/): the provinces answered by CommonRequest.getProvinces.
package com.ximalaya.ting.android.opensdk.model.live.provinces;

import java.util.List;

public class ProvinceList {

    private final List<Province> provinceList;

    public ProvinceList(List<Province> provinceList) {
        this.provinceList = provinceList;
    }

    public List<Province> getProvinceList() {
        return provinceList;
    }
}
