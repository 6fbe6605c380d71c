/*
 * Shows one vehicle-use task to a driver and moves it through its status steps. The
 * pull-to-refresh layout is the single way data is loaded: initData registers loadDetail as its
 * refresh handler and starts it, and the confirm and set-out requests start it again after
 * success, so the screen is redrawn from a fresh server reply rather than from the action's own
 * response. Each load stores the task in dataBean, fills the text views and picks the action
 * buttons to show from the task's status. Dialing a contact goes through a confirmation dialog,
 * then a CALL_PHONE permission request, then the call itself.
 */
package com.soldero.ui.driver;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.beans.UseCarDetailBean;
import com.soldero.ui.status.PartnerListActivity;
import com.soldero.ui.status.StepsActivity;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.x;

import permission.PermissionCallback;
import permission.PermissionManager;
import permission.PermissionRequest;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class DetailSetoutActivity extends BaseActivity implements View.OnClickListener{
    public TextView numberText;
    public TextView applyUserNameText;
    public TextView phoneText;
    public TextView projectNameText;
    public TextView companyNameText;
    public TextView carUserText;
    public TextView carUserCountText;
    public TextView taskTypeText;
    public TextView reportLocText;
    public TextView destLocationText;
    public TextView timeStartText;
    public TextView timeBeginText;
    public TextView timeEndText;
    public TextView applyReasonText;
    public TextView remarkText;
    public TextView approveUserNameText;
    public TextView driverNameText;
    public TextView driverPhoneText;
    public TextView plateNumberText;
    /**
     * The mileage line and row are hidden in bindViews and nothing in this class shows them again.
     */
    public View lineMileView;
    public View layoutMileView;

    public SmartRefreshLayout refreshLayout;

    public Button mergeButton;

    public Button confirmButton;
    public Button setOutButton;
    /**
     * Container shown only for status 2; it holds returnButton, so visibility is switched on the
     * layout rather than on the button.
     */
    public View returnLayout;
    public Button returnButton;
    public Button signButton;

    /**
     * Task from the most recent successful load, replaced on each one; null until a load returns
     * data. The confirm, set-out, return and merge handlers read its id without a check, because
     * their buttons are made visible only by showStatusButtons after dataBean has been set.
     */
    public UseCarDetailBean.DataBean dataBean;

    /**
     * Hides every action button first so a status change between loads leaves no stale button,
     * then shows at most one status button plus the merge button. Example: status 1 with
     * partnerCount 2 shows setOutButton and mergeButton; status 3 with partnerCount 0 shows none.
     */
    public final void showStatusButtons(UseCarDetailBean.DataBean dataBean) {
        hideActionButtons();
        if (dataBean.getStatus() == 0) {
            confirmButton.setVisibility(View.VISIBLE);
        } else if (dataBean.getStatus() == 1) {
            setOutButton.setVisibility(View.VISIBLE);
        } else if (dataBean.getStatus() == 2) {
            returnLayout.setVisibility(View.VISIBLE);
        }
        if (dataBean.getPartnerCount() > 0) {
            mergeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * signButton is not in this set, so it stays visible in every state, including before the
     * first load.
     */
    public final void hideActionButtons() {
        mergeButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        setOutButton.setVisibility(View.GONE);
        returnLayout.setVisibility(View.GONE);
    }

    /**
     * Places the call directly, which needs CALL_PHONE, so it is reached only through
     * requestCallPermission's granted branch; an empty or null number gets a toast instead.
     */
    public final void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "没有联系电话", Toast.LENGTH_SHORT).show();
        } else {
            // Surrounding spaces are trimmed so a number such as " 123 " becomes the URI tel:123.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim())));
        }
    }

    /**
     * Looks up the task's text views and the refresh layout; refreshLayout must be bound here
     * before initData registers its listener on it.
     */
    public final void bindViews() {
        numberText = findViewById(R.id.tv_number);
        applyUserNameText = findViewById(R.id.tv_apply_user_name);
        phoneText = findViewById(R.id.tv_phone);
        projectNameText = findViewById(R.id.tv_project_name);
        companyNameText = findViewById(R.id.tv_company_name);
        carUserText = findViewById(R.id.tv_car_user);
        carUserCountText = findViewById(R.id.tv_car_user_count);
        taskTypeText = findViewById(R.id.tv_task_type);
        reportLocText = findViewById(R.id.tv_report_loc);
        destLocationText = findViewById(R.id.tv_dest_location);
        timeStartText = findViewById(R.id.tv_time_start);
        timeBeginText = findViewById(R.id.tv_time_begin);
        timeEndText = findViewById(R.id.tv_time_end);
        applyReasonText = findViewById(R.id.tv_apply_reason);
        remarkText = findViewById(R.id.tv_remark);
        approveUserNameText = findViewById(R.id.tv_approve_user_name);
        // Tapping the phone row dials the number currently shown in phoneText, so it uses whatever
        // the last load wrote there.
        findViewById(R.id.layout_phone).setOnClickListener(this);

        driverNameText = findViewById(R.id.tv_driver_name);
        driverPhoneText = findViewById(R.id.tv_driver_phone);
        plateNumberText = findViewById(R.id.tv_plate_number);
        lineMileView = findViewById(R.id.line_mile);
        lineMileView.setVisibility(View.GONE);
        layoutMileView = findViewById(R.id.layout_mile);
        layoutMileView.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.refresh_layout);
    }

    /**
     * Asks for CALL_PHONE and only then calls callPhone; the number is captured by the callback
     * because the result arrives later.
     */
    public final void requestCallPermission(final String phone) {
        final PermissionRequest.Builder builder = new PermissionRequest.Builder()
                .addPermission(Manifest.permission.CALL_PHONE);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                callPhone(phone);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // The toast lists the denied permission names, then the call is dropped.
                Toast.makeText(DetailSetoutActivity.this, deniedList.toString() + "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        };

        PermissionManager.with(this).request(builder.build(), callback);
    }

    /**
     * Fetches the current task and redraws the screen from it; it is run only as the refresh
     * handler, and onFinished ends the refresh animation whether the request succeeded or failed.
     */
    public final void loadDetail() {
        // No query parameter is added, so which task comes back depends only on the request built
        // by AuthRequestParams.
        AuthRequestParams params = new AuthRequestParams(ApiUrls.driverTaskUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UseCarDetailBean bean = JsonUtils.fromJson(result, UseCarDetailBean.class);
                if (bean.getCode() != 0) {
                    // Whichever dialog button is pressed, the listener ignores the position and
                    // closes this screen.
                    new MessageDialog("提示", bean.getMsg(), "取消", new String[]{"确定"}, null, DetailSetoutActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                        @Override
                        public void onClick(Object object, int position) {
                            finish();
                        }
                    }).show();

                    // Runs right after the dialog is shown, not after it is dismissed, and the
                    // buttons are hidden so nothing acts on the failed load.
                    StatusUtils.redirectToLogin(bean.getCode());
                    hideActionButtons();
                    return;
                }

                // If data is null, a toast is shown and the action buttons are hidden, as there is
                // no task left for them to act on.
                dataBean = bean.getData();
                if (dataBean == null) {
                    Toast.makeText(DetailSetoutActivity.this, "DetailSetoutActivity dataBean == null", Toast.LENGTH_SHORT).show();
                    hideActionButtons();
                    return;
                }

                // When the data is null the early return above leaves these views showing the
                // previous load's text.
                numberText.setText(dataBean.getNumber());
                applyUserNameText.setText(dataBean.getApplyUserName());
                phoneText.setText(dataBean.getPhone());
                projectNameText.setText(dataBean.getProjectName());
                companyNameText.setText(dataBean.getUseCarCompany());
                carUserText.setText(dataBean.getCarUser());
                carUserCountText.setText(dataBean.getCarUserCount());
                taskTypeText.setText(dataBean.getTaskType());
                reportLocText.setText(dataBean.getReportLocation());
                destLocationText.setText(dataBean.getDestLocation());
                timeStartText.setText(dataBean.getStartDate());
                timeBeginText.setText(dataBean.getBeginTime());
                timeEndText.setText(dataBean.getPreEndTime());
                applyReasonText.setText(dataBean.getApplyReason());
                remarkText.setText(dataBean.getRemark());
                approveUserNameText.setText(dataBean.getApproveUserName());
                driverNameText.setText(dataBean.getDriverName());
                driverPhoneText.setText(dataBean.getDriverPhone());
                plateNumberText.setText(dataBean.getPlateNumber());
                // The label marks the task as signed when at least one signature image exists; a
                // null or empty list gives the plain label.
                if (dataBean.getSignImages() != null && dataBean.getSignImages().size() > 0) {
                    signButton.setText("乘车人签字(已签)");
                } else {
                    signButton.setText("乘车人签字");
                }
                // Called last, after dataBean has been set, so the buttons it reveals can read
                // dataBean's id.
                showStatusButtons(dataBean);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailSetoutActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops the indicator that autoRefresh started, on success and on error alike.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Sends the set-out request for the loaded task; the loading dialog stays up until onFinished
     * hides it, whatever the outcome.
     */
    public final void setOutCar() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.beginTaskUrl);
        params.addQueryStringParameter("id", dataBean.getId());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                // The server message is shown whenever it is non-empty, on success as well as on
                // failure.
                if (!TextUtils.isEmpty(bean.getMsg())) {
                    Toast.makeText(DetailSetoutActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }

                if (bean.getCode() != 0) {
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                // On code 0 the status change is shown by reloading through the refresh handler,
                // which re-runs loadDetail and re-picks the buttons.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailSetoutActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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

    /**
     * Same flow as setOutCar, sending the loaded task's id to the confirm URL instead; reached
     * from the button shown for status 0.
     */
    public final void confirmCar() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.confirmTaskUrl);
        params.addQueryStringParameter("id", dataBean.getId());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (!TextUtils.isEmpty(bean.getMsg())) {
                    Toast.makeText(DetailSetoutActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }

                if (bean.getCode() != 0) {
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                refreshLayout.autoRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailSetoutActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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

    /**
     * First step of dialing: an empty number stops here with a toast, otherwise the user must
     * confirm before permission is requested.
     */
    public final void confirmCall(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "没有联系电话.", Toast.LENGTH_SHORT).show();
        } else {
            new MessageDialog("提示", "打电话给" + phone, "取消", new String[]{"确定"}, null, this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    // Only position 0 goes on to the permission request; any other position does
                    // nothing.
                    if (position == 0) {
                        requestCallPermission(phone);
                    }
                }
            }).show();
        }
    }

    @Override
    public void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textTitle = findViewById(R.id.toolbar_title);
        textTitle.setText("用车详情");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back); //设置导航ICON
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textRight = findViewById(R.id.toolbar_right);
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The steps screen needs the task id, so taps before the first successful load
                // only show a hint.
                if (dataBean == null) {
                    Toast.makeText(DetailSetoutActivity.this, "等数据获取完毕", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(DetailSetoutActivity.this, StepsActivity.class);
                intent.putExtra(StepsActivity.EXTRA_PRE_DATA, dataBean.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
        bindViews();

        mergeButton = findViewById(R.id.btn_hebing);
        mergeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        setOutButton = findViewById(R.id.btn_setout);
        setOutButton.setOnClickListener(this);
        returnButton = findViewById(R.id.btn_return);
        returnButton.setOnClickListener(this);

        signButton = findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);

        returnLayout = findViewById(R.id.layout_return);

        // Hides the status buttons until the first load decides which ones apply.
        hideActionButtons();
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadDetail();
            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_setout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3001) {
            FrameApplication.needRefresh = true;
            finish();
        } else if (resultCode == 3002) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_phone:
                confirmCall(phoneText.getText().toString());
                break;
            case R.id.btn_confirm:
                confirmCar();
                break;
            case R.id.btn_setout:
                setOutCar();
                break;
            case R.id.btn_return:
                Intent intent = new Intent();
                intent.setClass(this, ReturnCarActivity.class);
                intent.putExtra(ReturnCarActivity.EXTRA_PRE_DATA, dataBean.getId());
                // Started for a result so onActivityResult can reload or close after the return
                // screen finishes.
                startActivityForResult(intent, 3000);
                break;
            case R.id.btn_sign:
                // The button shows before the first load; with no task loaded there is none to sign.
                if (dataBean == null) {
                    break;
                }
                intent = new Intent();
                intent.setClass(this, SignActivity.class);
                intent.putExtra(SignActivity.EXTRA_PRE_DATA, dataBean.getId());
                startActivityForResult(intent, 3000);
                break;
            case R.id.btn_hebing:
                intent = new Intent();
                // Opened without a result, so returning from the partner list does not reload this
                // screen.
                intent.putExtra(PartnerListActivity.EXTRA_PRE_DATA, dataBean.getId());
                intent.setClass(this, PartnerListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
