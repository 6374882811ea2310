// Stand-in for the radio SDK (stubs/): the adverts of a sound; always empty here.
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
