/*
 * Tracks the phone's position with the AMap location client and turns each fix into a device
 * sub-state. The sub-state is 1 while within 6000 metres of a fixed target point, and 0 when
 * farther away or when a null location arrives. startLocation builds and starts the client with
 * this object as listener, onLocationChanged handles each fix, and stopLocation tears the client
 * down.
 */
package com.briritor.x9.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.briritor.x9.sdkkernel.state.DeviceState;

public class LocationHelper implements AMapLocationListener {

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private LatLng targetLatLng = null;
    private Context context;
    private float distance;

    public LocationHelper(Context context) {
        this.context = context;
        // The comparison point is set once here and never changed afterwards.
        targetLatLng = new LatLng(39.90124274066, 116.391499042511);
    }

    public void startLocation() {
        locationClient = new AMapLocationClient(context);
        clientOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        clientOption.setInterval(2000);
        // 设置是否单次定位
        clientOption.setOnceLocation(false);
        // 设置是否等待设备wifi刷新
        clientOption.setOnceLocationLatest(false);
        // Options are applied before startLocation, so the client begins with continuous
        // high-accuracy fixes about every 2000 ms.
        locationClient.setLocationOption(clientOption);
        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            LatLng userLatLng = new LatLng(geoLat, geoLng);
            // Straight-line distance in metres between the fix and the target. Since the test is
            // strictly greater, 6500 gives sub-state 0 and exactly 6000 gives 1.
            distance = AMapUtils.calculateLineDistance(userLatLng, targetLatLng);
            //判断距离目标点是否超过6000米
            if (distance > 6000) {
                DeviceState.getInstance().setSubState(0);
            } else {
                DeviceState.getInstance().setSubState(1);
            }
        }else {
            // A null callback is treated the same as being out of range.
            DeviceState.getInstance().setSubState(0);
        }
    }

    /**
     * Must only run after startLocation, since locationClient is null until then. It detaches the
     * listener, stops the client and drops the client reference.
     */
    public void stopLocation() {
        locationClient.stopLocation();
        locationClient.unRegisterLocationListener(this);
        locationClient = null;

    }
}
