/*
 * Lists ways to find regional radio and opens the matching listing screen. For the local row,
 * DoGpsLocation checks or requests permission and getLastKnownLocation asks for a network fix or
 * reads the cached GPS fix. reverseGeocode then turns that fix into address text, and loadData
 * looks for a province name in the text before opening the province list. The other rows open
 * their screen at once and close this one. The static mHomeHandler, set through SetHomeHandler
 * before this screen starts, is passed on to whichever screen opens next.
 */
package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.evvetia.blc.radio.ProvinceActivity;
import cn.evvetia.blc.radio.exhibitionListActivity;
import cn.evvetia.starlib.radiowork.R;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class radio_Local_Activity extends Activity {

    /**
     * Request code that onRequestPermissionsResult checks before acting on a grant.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Row positions in the list built from R.array.radio_Region.
     */
    private static final int RADIO_LOCAL=0;
    private static final int RADIO_COUNTRY=1;
    private static final int RADIO_PROVINCE=2;
    private static final int RADIO_NET=3;
    private ListView listView;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private String province;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Static, so every instance shares it and it outlives this activity; radio_home_activity sets
     * it before starting this screen.
     */
    public static Handler mHomeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_region);
        InitLayout();
    }

    private void InitLayout(){
        listView=findViewById(R.id.local_region_list);
        // Row labels come from the string array resource, so the array's order must match the
        // RADIO_ constants.
        radio_Local_adapter adapter=new radio_Local_adapter(this,R.array.radio_Region);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivitiesByPosition(position);
            }
        });
    }
    void startActivitiesByPosition(int position) {
        switch (position) {
            case RADIO_LOCAL:
                // This screen stays open so it can receive the permission result and the location
                // callback. It closes only when loadData finds a province.
                DoGpsLocation();
                break;
            case RADIO_COUNTRY:
                // The handler is handed over before actionStart so the next screen can report back
                // to the home screen; the arguments 1 and 10000 are passed through unchanged.
                exhibitionListActivity.setParentHandler(mHomeHandler);
                exhibitionListActivity.actionStart(this,1,10000);
                finish();
                break;
            case RADIO_PROVINCE:
                Intent intent = new Intent(radio_Local_Activity.this, ProvinceActivity.class);
                // ProvinceActivity takes the handler through its own static setter before it is
                // started.
                ProvinceActivity.SetHomeHandler(mHomeHandler);
                radio_Local_Activity.this.startActivity(intent);
                finish();
                break;
            case RADIO_NET:
                exhibitionListActivity.setParentHandler(mHomeHandler);
                // Same as the country row, but with 3 as the first argument.
                exhibitionListActivity.actionStart(this,3,10000);
                finish();
            break;
        }
    }
    private void DoGpsLocation(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fusedLocationProviderClient=LocationServices.getFusedLocationProviderClient(this);
        // Only fine location is checked here, while getLastKnownLocation also accepts coarse; when
        // fine location is missing, the dialog is shown and the flow resumes in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 权限未授予，请求权限
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            // 权限已授予，获取最后一个已知的位置信息
            getLastKnownLocation();
        }
    }
    /**
     * Scans provinces for the first whose name occurs anywhere in address, then opens
     * that province's list with its code. If nothing matches, or on onError, the screen stays open
     * with no message.
     */
    private void loadData(final String address){
        CommonRequest.getProvinces(new HashMap<String, String>(), new IDataCallBack<ProvinceList>() {
            @Override
            public void onSuccess(ProvinceList provinceList) {
                // indexOf >= 0 makes this a substring test anywhere in the text, so the earliest
                // province in list order wins. For example, if only the province at index 4 has
                // its name inside an address line, i stops at 4 and that province's code is used
                // with type 2.
                for(int i=0;i<provinceList.getProvinceList().size();i++){
                   if(address.indexOf(provinceList.getProvinceList().get(i).getProvinceName())>=0){
                       long provinceCode=provinceList.getProvinceList().get(i).getProvinceCode();
                       exhibitionListActivity.setParentHandler(mHomeHandler);
                       exhibitionListActivity.actionStart(radio_Local_Activity.this,2,provinceCode);
                       finish();
                       break;
                   }
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });

    }
    public static void SetHomeHandler(Handler handler){
        mHomeHandler=handler;
    }

    private void getLastKnownLocation() {
        // Stays null until DoGpsLocation has run, so any call before that does nothing.
        if (locationManager != null) {
            // 检查是否授予了定位权限
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return;
            }
            // 尝试使用网络定位
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // The listener removes itself on the first non-null fix, so reverse geocoding runs
                // once even though updates are requested every 1000 ms or 1 m. A tap again replaces
                // the listener of the tap before, and leaving the screen removes it.
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) {
                            // 获取到定位信息
                            locationManager.removeUpdates(this); // 移除定位监听器
                            reverseGeocode(location); // 执行反向地理编码
                        }
                    }
                };

                // 监听网络定位
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
            } else {
                // 使用网络定位不可用，尝试使用GPS定位
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    reverseGeocode(location); // 执行反向地理编码
                } else {
                    Toast.makeText(this, "Location not available", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both are checked because the user may leave before tapping the local row, when neither
        // has been created.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // 检查是否授予了定位权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，获取最后一个已知的位置信息
                getLastKnownLocation();
            }
        }
    }

    private void reverseGeocode(Location location) {
        // 使用Geocoder进行反向地理编码，获取地址信息
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one address; getFromLocation can throw IOException, which is
            // handled below with a toast.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // When no address is found, the method ends silently and the screen stays open.
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder stringBuilder = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, hence <=; it is -1 when there are no lines,
                // so the loop then adds nothing.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    stringBuilder.append(address.getAddressLine(i)).append("\n");
                }
                // Locality and country are appended after the lines so loadData can also match on
                // them; a null value is appended as the text null.
                stringBuilder.append(address.getLocality()).append("\n");
                stringBuilder.append(address.getCountryName());
                String addressText = stringBuilder.toString();
                loadData(addressText);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occurred", Toast.LENGTH_SHORT).show();
        }
    }
}
