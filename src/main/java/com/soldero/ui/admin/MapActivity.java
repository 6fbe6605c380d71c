/*
 * Fetches the latest position of one vehicle from the GPS endpoint, converts it from GPS
 * coordinates into the coordinates the Baidu map draws in, adds a car marker there and animates
 * the map to it. initToolbar reads the plate number from the intent and initViews obtains the map,
 * and loadLocation, started from initListeners, needs both set before it runs. The activity's
 * resume, pause and destroy calls are forwarded to the MapView.
 */
package com.soldero.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.soldero.R;
import com.soldero.beans.LocBean;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import common.LocationUtils;
import app.common.StatusUtils;

import base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Shows one vehicle's position as a marker on a Baidu map. The vehicle is identified by the plate
 * number passed under EXTRA_PRE_DATA.
 */
public class MapActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the plate number as a String.
     */
    public static String EXTRA_PRE_DATA = "pre_data";
    /**
     * Assigned in initViews; the lifecycle overrides below call into it, so initViews must have
     * run before them.
     */
    public MapView mapView = null;
    public BaiduMap baiduMap;

    /**
     * Null when the extra is missing; sent as the "plate_number" query parameter.
     */
    public String plateNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    @Override
    public void initToolbar() {
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText("车辆定位");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.mipmap.back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The plate number is read here, so it is available before initListeners starts the load.
        plateNumber = intent.getStringExtra(EXTRA_PRE_DATA);
    }

    @Override
    public void initViews() {
        //获取地图控件实例
        mapView = findViewById(R.id.bmapView);
        // The response callback adds the marker and moves the camera through this map instance.
        baiduMap = mapView.getMap();
    }

    @Override
    public void initListeners() {
        // Needs plateNumber and baiduMap already set by initToolbar and initViews.
        loadLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is given the activity's resume and pause so its rendering follows the
        // screen's lifecycle.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public final void loadLocation() {
        // The dialog is hidden in onFinished, so it closes after success, error or cancel alike.
        loadingDialog.showLoading("正在加载中...");

        AuthRequestParams params = new AuthRequestParams(ApiUrls.gpsUrl);
        params.addQueryStringParameter("plate_number", plateNumber);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LocBean locBean = JsonUtils.fromJson(result, LocBean.class);
                // A non-zero code shows the server message and passes the code to
                // StatusUtils.redirectToLogin; no marker is drawn.
                if (locBean.getCode() != 0) {
                    Toast.makeText(MapActivity.this, locBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(locBean.getCode());
                } else {
                    LocBean.DataBean dataBean = locBean.getData();
                    // A car that has not reported a position yet comes with no data: no marker.
                    if (dataBean == null) {
                        return;
                    }
                    // The latitude and longitude fields are turned into doubles before building
                    // the point.
                    double lat = LocationUtils.parseCoordinate(dataBean.getLatitude());
                    double lng = LocationUtils.parseCoordinate(dataBean.getLongitude());
                    LatLng sourceLatLng = new LatLng(lat, lng);

                    CoordinateConverter converter  = new CoordinateConverter();
                    // The source is declared as raw GPS, so convert() returns the point in the
                    // map's own coordinate system and the marker lands where the map draws that
                    // location.
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(sourceLatLng);
                    LatLng destLatLng = converter.convert();

                    BitmapDescriptor descriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_map_car);

                    // Each successful load adds a new overlay; markers added earlier are not
                    // removed here.
                    MarkerOptions options = new MarkerOptions()
                            .position(destLatLng)
                            .icon(descriptor);

                    //添加标记
                    baiduMap.addOverlay(options);

                    //地图聚焦到mark
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Only the target is set on the builder, so the animation centres on the
                    // converted marker position.
                    builder.target(destLatLng);

                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Request failures are shown as a toast of the exception text and leave the map as
                // it was.
                Toast.makeText(MapActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }
}
