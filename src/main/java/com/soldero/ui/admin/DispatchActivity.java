/*
 * Builds a pre-dispatch request for the records whose ids arrive as an intent extra: the user
 * picks a purpose, then a car, then a driver, adds a remark and submits. Picking a car fetches the
 * cars for the current purpose and opens CarListActivity. The car it returns sets carId, clears
 * the driver and calls loadDrivers, which fills driverList and chooses a default driver. The
 * driver row opens DriverListActivity over driverList only after a car is chosen and drivers were
 * loaded. submitDispatch needs both carId and driverId to be nonzero and, on success, finishes
 * with result code 1001 once the user confirms.
 */
package com.soldero.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.soldero.R;
import com.soldero.beans.CarBindDriverBean;
import com.soldero.beans.CarsBean;
import com.soldero.beans.NormalBean;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import app.common.StatusUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

public class  DispatchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the ids string, which is passed through unchanged as the ids parameter
     * of the pre-dispatch request.
     */
    public static String EXTRA_PRE_DATA="pre_data";
    public SmartRefreshLayout refreshLayout;
    /**
     * Drivers bound to the current car, refilled by loadDrivers; an empty list blocks opening the
     * driver picker.
     */
    public List<CarBindDriverBean.DataBean.DriversBean> driverList=new ArrayList<>();
    public TextView purposeText;
    public TextView carNumText;
    public TextView driverText;
    public EditText remarkEdit;

    /**
     * Read from the intent in initToolbar and sent as it is; the code does not check it for null
     * or empty.
     */
    public String selectedIds;

    //选中的目的，刚开始默认选中1-生产用车
    public int purpose=1;

    /**
     * 0 means no car has been chosen yet; set only from the car picker result and checked before
     * loading drivers or submitting.
     */
    public int carId=0;
    /**
     * 0 means no driver; set from the default chosen in loadDrivers or from the driver picker, and
     * reset to 0 whenever the car changes or the car has no drivers.
     */
    public int driverId=0;





    @Override
    public void initViews() {
        refreshLayout=findViewById(R.id.refresh_layout);
        purposeText=findViewById(R.id.tv_purpose);
        carNumText=findViewById(R.id.tv_choose_carnum);
        driverText=findViewById(R.id.tv_choose_driver);
        remarkEdit=findViewById(R.id.et_remark);

        View purposeLayout=findViewById(R.id.layout_purpose);
        View carNumLayout=findViewById(R.id.layout_choose_num);
        View driverLayout=findViewById(R.id.layout_choose_driver);
        View okButton=findViewById(R.id.btn_ok);

        purposeLayout.setOnClickListener(this);
        carNumLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        Toolbar mToolbar=findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        TextView mTitle=findViewById(R.id.toolbar_title);
        mTitle.setText("预派车");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectedIds=getIntent().getStringExtra(EXTRA_PRE_DATA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch);

    }

    //事件
    @Override
    public void initEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_purpose:
                showPurposeDialog();
                break;
            case R.id.layout_choose_num:
                loadCarList();
                break;
            case R.id.layout_choose_driver:
                // A driver list exists only for a chosen car, so the picker is refused until a car
                // is set.
                if(carId==0){
                    Toast.makeText(this, "请先选择车牌号", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(driverList==null||driverList.size()==0){
                    Toast.makeText(this, "没获取到司机数据，请刷新重试.", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent=new Intent();
                intent.setClass(this, DriverListActivity.class);
                // The list is passed as a Serializable extra; both pickers use request code 1000,
                // and onActivityResult tells them apart by result code alone.
                intent.putExtra(DriverListActivity.EXTRA_PRE_DATA, (Serializable) driverList);
                startActivityForResult(intent,1000);
                break;
            case R.id.btn_ok:
                submitDispatch();
                break;
        }
    }

    public final void showPurposeDialog(){
        // Hides the soft keyboard of the remark field before the action sheet opens.
        PhoneUtils.hideKeyboard(this,remarkEdit);
        // Array position plus one gives purpose, so the first entry maps to 1 and the second to 2.
        final String[] selects=new String[]{"生产用车","公务用车"};
        new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(selects)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object dialog, int index) {
                        // An index of -1 leaves purpose and its label unchanged.
                        if (index != -1){
                            purposeText.setText(selects[index]);
                            purpose=index+1;
                        }

                    }
                }).build().setCancelable(true).show();
    }


    /**
     * Asks the server for the cars matching the current purpose and opens the car picker with
     * them; an empty or missing list shows a toast and opens nothing.
     */
    public final void loadCarList(){
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.carPurposeUrl);
        // Sent as the number set by showPurposeDialog, which is 1 until the user picks another
        // purpose.
        params.addQueryStringParameter("purpose", purpose);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                CarsBean bean= JsonUtils.fromJson(result, CarsBean.class);
                // A nonzero code shows the server message and hands the code to
                // StatusUtils.redirectToLogin, leaving the current selection unchanged.
                if (bean.getCode()!=0){
                    Toast.makeText(DispatchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                }else{
                    List<CarsBean.DataBean> list=bean.getData();
                    if(list==null||list.size()==0){
                        Toast.makeText(DispatchActivity.this, "没获取到车牌号数据，请刷新重试.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent=new Intent();
                    intent.setClass(DispatchActivity.this, CarListActivity.class);
                    intent.putExtra(CarListActivity.EXTRA_PRE_DATA, (Serializable) list);
                    startActivityForResult(intent,1000);
                }
            }
        });
    }



    /**
     * Fetches the drivers bound to carId and, when there are any, picks one as the current driver
     * so the form can be submitted without opening the driver picker.
     */
    public final void loadDrivers(){
        if(carId==0){
            Toast.makeText(this, "请先选择车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.carBindDriverUrl);
        params.addQueryStringParameter("id", carId);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                CarBindDriverBean bean= JsonUtils.fromJson(result, CarBindDriverBean.class);
                if (bean.getCode()!=0){
                    Toast.makeText(DispatchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                }else{
                    CarBindDriverBean.DataBean data=bean.getData();
                    // With no drivers the earlier driver is cleared, so submitDispatch refuses to
                    // send until another car with drivers is chosen.
                    if(data==null||data.getDrivers()==null||data.getDrivers().size()==0){
                        Toast.makeText(DispatchActivity.this, "没获取到司机数据，请尝试换车牌号.", Toast.LENGTH_SHORT).show();
                        driverText.setText("");
                        driverId=0;
                        driverList.clear();
                        return;
                    }
                    driverList=data.getDrivers();
                    // The default arrives as a string id and is compared with each driver's
                    // numeric id turned into text.
                    String defaultDriverId=data.getDriver();
                    if(!TextUtils.isEmpty(defaultDriverId)){
                        boolean hasDefault=false;
                        for (int i=0;i<driverList.size();i++){
                            CarBindDriverBean.DataBean.DriversBean driversBean=driverList.get(i);
                            // Example: drivers with ids 7 and 9 and a default of "9" select driver
                            // 9; a default of "5" matches none and falls back to driver 7, the
                            // first in the list, as does an empty default.
                            if(defaultDriverId.equals(""+driversBean.getId())){
                                hasDefault=true;
                                driverText.setText(driversBean.getName());
                                driverId=driversBean.getId();
                                break;
                            }
                        }
                        if(hasDefault==false){
                            driverText.setText(driverList.get(0).getName());
                            driverId=driverList.get(0).getId();
                        }
                    }else{
                        driverText.setText(driverList.get(0).getName());
                        driverId=driverList.get(0).getId();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 comes back from the car picker with a "car" extra, and 1002 from the
        // driver picker with a "driver" extra; other codes change nothing.
        if(resultCode==1001){
            CarsBean.DataBean carBean=(CarsBean.DataBean)data.getSerializableExtra("car");
            carNumText.setText(carBean.getPlateNumber());
            carId=carBean.getId();
            // Choosing a car clears the last car's driver and reloads this car's drivers, so a
            // failed lookup leaves no driver to dispatch with the new car.
            driverText.setText("");
            driverId=0;
            driverList.clear();
            loadDrivers();
        }else if(resultCode==1002){
            CarBindDriverBean.DataBean.DriversBean driversBean=(CarBindDriverBean.DataBean.DriversBean) data.getSerializableExtra("driver");
            driverText.setText(driversBean.getName());
            driverId=driversBean.getId();
        }
    }


    /**
     * Checks the selection, then sends the ids, car, driver and remark to the pre-dispatch
     * endpoint; action and reason are sent as empty strings.
     */
    public final void submitDispatch(){
        if(carId==0||driverId==0){
            Toast.makeText(this, "请先选择车牌号和司机", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.preDispatchUrl);
        params.addQueryStringParameter("ids", selectedIds);
        params.addQueryStringParameter("action", "");
        params.addQueryStringParameter("car_id", carId);
        params.addQueryStringParameter("driver_id", driverId);
        params.addQueryStringParameter("reason", "");
        params.addQueryStringParameter("remark", remarkEdit.getText().toString());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                NormalBean bean= JsonUtils.fromJson(result, NormalBean.class);
                // The server message is shown for any code when present, before the code decides
                // between the login check and the success dialog.
                if (!TextUtils.isEmpty(bean.getMsg())){
                    Toast.makeText(DispatchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
                if (bean.getCode()!=0){
                    StatusUtils.redirectToLogin(bean.getCode());
                }else{
                    // The activity stays open until the user taps the dialog's only button, index
                    // 0.
                    MessageDialog dialog=new MessageDialog("预派车成功","确定返回上一页",null,new String[]{"确定"},null,
                            DispatchActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                        @Override
                        public void onClick(Object dialog, int index) {
                            if(index==0){
                                //返回上一页，用结果码说明预派车成功
                                setResult(1001);
                                finish();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
}
