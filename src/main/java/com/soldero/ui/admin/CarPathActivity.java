/*
 * Draws the route one vehicle drove between two times on a Baidu map. initParams reads the plate
 * number and the begin and back times from the Intent, initViews takes the map from the layout,
 * and initData starts loadPathData, which queries the track endpoint with those three values. On a
 * successful reply each point is converted from GPS coordinates to the map's system, and the
 * camera is fitted to all the points. Start and end markers are placed, and a dotted,
 * arrow-textured line joins the points. The lifecycle overrides forward resume, pause and destroy
 * to the MapView.
 */
package com.soldero.ui.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.soldero.R;
import com.soldero.beans.CarPathBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import base.BaseActivity;
import app.common.ApiUrls;
import app.common.AuthRequestParams;
import common.LocationUtils;
import app.common.JsonUtils;
import app.common.StatusUtils;

public class CarPathActivity extends BaseActivity {
    public MapView mapView = null;

    /**
     * Intent keys the launching screen must use; the plate number shares the "pre_data" key value
     * used by the other screens in this package.
     */
    public static String plateNumberKey = "pre_data";
    public static String beginTimeKey = "pre_data_begin_time";
    public static String backTimeKey = "pre_data_back_time";
    public String plateNumber;
    public String beginTime;
    public String backTime;

    /**
     * Texture for the route line, loaded from the app assets when the activity object is created;
     * textureIndex 0 below selects it.
     */
    public BitmapDescriptor arrowIcon = BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png");
    public BaiduMap baiduMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_path);
    }

    @Override
    public void initParams() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("行车轨迹");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        plateNumber = getIntent().getStringExtra(plateNumberKey);
        beginTime = getIntent().getStringExtra(beginTimeKey);
        backTime = getIntent().getStringExtra(backTimeKey);

    }

    @Override
    public void initViews() {
        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
    }

    @Override
    public void initData() {
        loadPathData();
    }

    public final void loadPathData() {
        // Shown before the request and hidden in onFinished, which xUtils calls after success,
        // error or cancel, so the dialog is not hidden in each branch.
        loadingDialog.showLoading("正在加载中...");

        AuthRequestParams params = new AuthRequestParams(ApiUrls.trackUrl);
        params.addQueryStringParameter("plate_number", plateNumber);
        params.addQueryStringParameter("begin_time", beginTime);
        params.addQueryStringParameter("back_time", backTime);
        // 50000 ms gives 50 seconds each for connecting and for reading the reply.
        params.setConnectTimeout(50000);
        params.setReadTimeout(50000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(CarPathActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                CarPathBean data = JsonUtils.fromJson(result, CarPathBean.class);
                int status = data.getCode();
                // A non-zero code means the server refused the request: its message is shown, the
                // code goes to StatusUtils.redirectToLogin, and nothing is drawn.
                if (status != 0) {
                    Toast.makeText(CarPathActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(status);

                    return;
                }

                List<CarPathBean.DataBean> list = data.getData();

                // Collects every converted point so the camera can be fitted to the whole route.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // An empty or missing list only shows a notice; nothing is drawn and the map stays
                // where it is.
                if (list == null || list.size() == 0){
                    Toast.makeText(CarPathActivity.this, "没获取到数据", Toast.LENGTH_SHORT).show();
                } else {
                    LatLng turnPoint;
                    List<LatLng> points = new ArrayList<>();
                    for (int i=0;i<list.size();i++) {
                        // LatLng takes latitude first, then longitude; both are parsed from the
                        // bean's fields by LocationUtils.parseCoordinate.
                        turnPoint = new LatLng(LocationUtils.parseCoordinate(list.get(i).getLatitude()), LocationUtils.parseCoordinate(list.get(i).getLongitude()));
                        LatLng sourceLatLng = turnPoint; //待转换坐标点 LatLng类型
                        // A new converter for each point reads it as raw GPS and returns it in the
                        // Baidu map's coordinate system; unconverted GPS points would not line up
                        // with the base map.
                        CoordinateConverter converter  = new CoordinateConverter();
                        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标
                        converter.coord(sourceLatLng);
                        turnPoint = converter.convert();
                        builder.include(turnPoint);
                        points.add(turnPoint);
                    }

                    List<BitmapDescriptor> allCustomList = new ArrayList<>();
                    allCustomList.add(arrowIcon);

                    // Texture index list for the line: 0 selects arrowIcon, the only entry in
                    // allCustomList.
                    List<Integer> index = new ArrayList<>();
                    index.add(0);

                    PolylineOptions mPolylineOptions = new PolylineOptions()
                            .width(20)
                            .dottedLine(true)
                            .points(points)
                            .customTextureList(allCustomList)
                            .textureIndex(index);

                    // Fits the view to the bounds of the converted points so the whole route is
                    // visible at once.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

                    //起始位置
                    BitmapDescriptor locStartImg = BitmapDescriptorFactory.fromResource(R.mipmap.loc_start);
                    // The first point gets the start marker and the last point gets the end
                    // marker; with a single point, both markers land on the same spot.
                    MarkerOptions startMarker = new MarkerOptions().position(points.get(0)).icon(locStartImg);
                    baiduMap.addOverlay(startMarker);
                    //结束位置
                    BitmapDescriptor locEndImg = BitmapDescriptorFactory.fromResource(R.mipmap.loc_end);
                    MarkerOptions stopMarker = new MarkerOptions().position(points.get(points.size()-1)).icon(locEndImg);
                    baiduMap.addOverlay(stopMarker);

                    baiduMap.addOverlay(mPolylineOptions);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView has to receive the activity's resume, pause and destroy calls, so each
        // override forwards them after the superclass call.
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
}
