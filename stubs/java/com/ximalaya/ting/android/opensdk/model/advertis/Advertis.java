// Stand-in for the radio SDK (stubs/): an advert. There are no adverts here; the type exists for
// IXmAdsStatusListener.
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
}
