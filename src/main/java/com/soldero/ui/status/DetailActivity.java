/*
 * Shows one vehicle-use request, fetched by the id passed in the launching Intent, and offers the
 * actions the current user may take on it. Loading is driven by the refresh layout: initListeners
 * starts an automatic refresh, and its listener calls loadDetail, which fills the text views,
 * stores the record in dataBean and calls updateButtons. updateButtons reveals buttons based on
 * the user's relation to the request and its status. Clicks arrive in onClick and either confirm
 * and then send a cancel or approval request, fetch next-level users for a picker first, or open
 * another screen with values taken from dataBean. Screens started with request code 1000 can send
 * back a result code that triggers a reload.
 */
package com.soldero.ui.status;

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

import com.soldero.R;
import com.soldero.beans.LoginBean;
import com.soldero.beans.NextLevelUsersBean;
import com.soldero.beans.NormalBean;
import com.soldero.beans.UseCarDetailBean;
import com.soldero.ui.RatingActivity;
import com.soldero.ui.RefuseActivity;
import com.soldero.ui.admin.CarPathActivity;
import com.soldero.ui.driver.SignActivity;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PrefsUtils;
import app.common.StatusUtils;

import permission.PermissionCallback;
import permission.PermissionManager;
import permission.PermissionRequest;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import java.util.List;

import base.BaseActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Acts as the single click listener for every action button and phone row registered in initViews,
 * dispatching on view id in onClick.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
    public View layoutDetail;

    /**
     * Holds the last record loaded by loadDetail and stays null until the first successful
     * response. The click handlers and request methods read its id, plate number and times, so
     * they assume a load has completed.
     */
    public UseCarDetailBean.DataBean dataBean;
    public TextView tvNumber;
    public TextView tvApplyUserName;
    public TextView tvPhone;
    public TextView tvProjectName;
    public TextView tvCompanyName;
    public TextView tvCarUser;
    public TextView tvCarUserCount;
    public TextView tvTaskType;
    public TextView tvReportLoc;
    public TextView tvDestLocation;
    public TextView tvTimeStart;
    public TextView tvTimeBegin;
    public TextView tvTimeEnd;
    public TextView tvApplyReason;
    public TextView tvRemark;
    public TextView tvApproveUserName;
    public TextView tvDriverName;
    public TextView tvDriverPhone;
    public TextView tvPlateNumber;
    public TextView tvMileage;

    /**
     * Approver-only container, made visible by updateButtons only while the status is 10 and the
     * user is the approver.
     */
    public View bottomApprover;
    public Button btnCancel;
    public Button btnSeePath;
    public Button btnRating;
    public Button btnSign;
    public Button btnMerge;
    public SmartRefreshLayout refreshLayout;

    /**
     * Intent extra key under which the caller passes the request id that initToolbar reads into
     * preId.
     */
    public static String PRE_ID = "pre_id";
    /**
     * Request id sent by loadDetail and passed to the steps screen; it stays 0 when the Intent
     * carries no PRE_ID extra.
     */
    public int preId = 0;
    /**
     * The dialogs are kept in fields so that their own click listeners can dismiss them, because
     * the listener is created before the dialog exists.
     */
    public MessageDialog cancelDialog = null;
    public MessageDialog agreeDialog = null;
    public MessageDialog actionSheetDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
    }

    /**
     * Resets every action control to GONE and then re-enables only those that match the loaded
     * record. A refresh therefore never leaves a stale button visible. Several rules can show the
     * same button, and any one of them is enough.
     */
    public final void updateButtons(UseCarDetailBean.DataBean bean) {
        btnCancel.setVisibility(View.GONE);
        btnMerge.setVisibility(View.GONE);
        btnSeePath.setVisibility(View.GONE);
        btnRating.setVisibility(View.GONE);
        btnSign.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        bottomApprover.setVisibility(View.GONE);

        // Reads the signed-in user from preferences, and each rule below compares that user with
        // the record.
        LoginBean.DataBean loginUser = PrefsUtils.getCurrentUser(DetailActivity.this);
        // Applicant branch, where ids are compared as numbers. With status 10 or 11 only cancel
        // appears. With status 3 the path button appears, and rating appears unless rate is 1, so
        // with rate 0 both path and rating show.
        if (loginUser.getId() == bean.getApplyUserId()) {
            // 自己
            if (bean.getStatus() == 10 || bean.getStatus() == 11) {
                btnCancel.setVisibility(View.VISIBLE);
            } else if (bean.getStatus() == 3) {
                btnSeePath.setVisibility(View.VISIBLE);
                if (bean.getRate() == 1) {
                    btnRating.setVisibility(View.GONE);
                } else {
                    btnRating.setVisibility(View.VISIBLE);
                }
            }

            // The sign button depends only on allSigned being the string "0" and not on status, so
            // an applicant can see it alongside any other button.
            if (bean.getAllSigned().equals("0")) {
                btnSign.setVisibility(View.VISIBLE);
            }
        }

        // approveUserId is a string, so the login id is turned into text by concatenation before
        // comparing; a login id of 7 becomes "7" and matches "7".
        if (("" + loginUser.getId()).equals(bean.getApproveUserId())) {
            // 审核人
            if (bean.getStatus() == 10) {
                bottomApprover.setVisibility(View.VISIBLE);
            } else if (bean.getStatus() == 3) {
                btnSeePath.setVisibility(View.VISIBLE);
            }
        }

        // Drivers see the path button for any status-3 request, whether or not they are the
        // applicant or approver.
        if (loginUser.getRole().equals("Driver") && bean.getStatus() == 3) {
            btnSeePath.setVisibility(View.VISIBLE);
        }

        // The merge button depends only on the partner count: 2 shows it, and 0 or a negative
        // count hides it.
        if (bean.getPartnerCount() > 0) {
            btnMerge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls directly with ACTION_CALL, which needs CALL_PHONE, so it is reached only through
     * doRequestCallPermission. The empty check is repeated here as a guard before parsing the tel:
     * URI.
     */
    public final void callPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(DetailActivity.this, "没有联系电话", Toast.LENGTH_SHORT).show();
        } else {
            // The number is trimmed so that padding from the displayed text does not end up inside
            // the tel: URI.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.trim())));
        }
    }

    /**
     * Requests CALL_PHONE at runtime and dials only in onGranted; on denial it shows a toast
     * naming the denied permissions and places no call.
     */
    public final void doRequestCallPermission(String phoneNumber) {
        PermissionRequest request = new PermissionRequest.Builder()
                .addPermission(Manifest.permission.CALL_PHONE)
                .build();

        PermissionManager.with(this).request(request, new PermissionCallback() {

            @Override
            public void onGranted() {
                callPhone(phoneNumber);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                Toast.makeText(DetailActivity.this, deniedList.toString() + "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Entry point for both phone rows. An empty number only shows a toast. Otherwise the user must
     * confirm in a dialog before the permission request and the call go ahead.
     */
    public final void showCallDialog(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(DetailActivity.this, "没有联系电话.", Toast.LENGTH_SHORT).show();
        } else {
            MessageDialog dialog = new MessageDialog("提示", "打电话给" + phoneNumber, "取消",
                    new String[]{"确定"}, null, DetailActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                @Override
                public void onClick(Object data, int which) {
                    // Index 0 is the single entry of the others array, so only that button
                    // proceeds, and the cancel text does nothing further.
                    if (which == 0) {
                        doRequestCallPermission(phoneNumber);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Fetches the record for preId and renders it. A non-zero response code shows the server
     * message and hands the code to StatusUtils.redirectToLogin. A zero code with data fills the
     * views and then updates the buttons.
     */
    public final void loadDetail() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.scheduleUrl);
        params.addQueryStringParameter("id", preId);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UseCarDetailBean bean = JsonUtils.fromJson(result, UseCarDetailBean.class);
                // Code 0 is the only success value here, and any other code leaves the previous
                // views and dataBean untouched.
                if (bean.getCode() != 0) {
                    Toast.makeText(DetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                } else {
                    // dataBean is replaced even when the response has no data, so after a null
                    // payload the click handlers that read it would see null.
                    dataBean = bean.getData();
                    if (dataBean != null) {
                        tvNumber.setText(dataBean.getNumber());
                        tvApplyUserName.setText(dataBean.getApplyUserName());
                        tvPhone.setText(dataBean.getPhone());
                        tvProjectName.setText(dataBean.getProjectName());
                        tvCompanyName.setText(dataBean.getUseCarCompany());
                        tvCarUser.setText(dataBean.getCarUser());
                        tvCarUserCount.setText(dataBean.getCarUserCount());
                        tvTaskType.setText(dataBean.getTaskType());
                        tvReportLoc.setText(dataBean.getReportLocation());
                        tvDestLocation.setText(dataBean.getDestLocation());
                        tvTimeStart.setText(dataBean.getStartDate());
                        tvTimeBegin.setText(dataBean.getBeginTime());
                        tvTimeEnd.setText(dataBean.getPreEndTime());
                        tvApplyReason.setText(dataBean.getApplyReason());
                        tvRemark.setText(dataBean.getRemark());
                        tvApproveUserName.setText(dataBean.getApproveUserName());
                        tvDriverName.setText(dataBean.getDriverName());
                        tvDriverPhone.setText(dataBean.getDriverPhone());
                        tvPlateNumber.setText(dataBean.getPlateNumber());
                        tvMileage.setText(dataBean.getMileage());
                        // The detail layout, hidden in initViews, is shown only once real data is
                        // filled in, so an empty form never appears.
                        layoutDetail.setVisibility(View.VISIBLE);
                        // Buttons are recomputed after the views are filled, so they always match
                        // the record just shown.
                        updateButtons(dataBean);
                    } else {
                        Toast.makeText(DetailActivity.this, "DetailActivity dataBean == null", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // onFinished runs after success, error or cancel, so the pull-to-refresh indicator
            // always stops here.
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Sends an approval action for the loaded record. "agree" is sent with an empty nextId, and
     * "next" is sent with the chosen user's id. A loading dialog stays up until onFinished, and on
     * success the confirmation dialog closes the screen.
     */
    public final void approveRequest(String action, String nextId) {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.approvalUrl);
        params.addQueryStringParameter("ids", dataBean.getId());
        params.addQueryStringParameter("action", action);
        // next_id is added only when non-empty, so a plain agree sends just ids and action.
        if (!TextUtils.isEmpty(nextId)) {
            params.addQueryStringParameter("next_id", nextId);
        }

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(DetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                } else {
                    MessageDialog dialog = new MessageDialog("提示", bean.getMsg(), null,
                            new String[]{"确定"}, null, DetailActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                        @Override
                        public void onClick(Object data, int which) {
                            // Closing the screen after a successful action means the caller shows
                            // the updated list instead of a stale detail.
                            if(which == 0) finish();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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
     * Cancels the loaded request by id. Unlike approveRequest it shows no loading dialog, but
     * success likewise ends with a dialog that finishes the screen.
     */
    public final void requestCancel() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.cancelScheduleUrl);
        params.addQueryStringParameter("ids", dataBean.getId());

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(DetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                } else {
                    MessageDialog dialog = new MessageDialog("提示", bean.getMsg(), null,
                            new String[]{"确定"}, null, DetailActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                        @Override
                        public void onClick(Object data, int which) {
                            if(which == 0) finish();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * First step of forwarding to a higher approver: it loads the candidate users, and on success
     * showNextLevelPicker lets the user choose one before approveRequest is called.
     */
    public final void loadNextLevelUsers() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.nextLevelUsersUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NextLevelUsersBean bean = JsonUtils.fromJson(result, NextLevelUsersBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(DetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                } else {
                    showNextLevelPicker(bean.getData());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DetailActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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
     * Sets up the title bar, with the back arrow finishing the screen and the right text opening
     * the steps screen. It also reads preId, which must be set before the refresh started in
     * initListeners fires, or loadDetail will query id 0.
     */
    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("用车详情");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView toolbarRight = findViewById(R.id.toolbar_right);
        // The steps screen receives preId, not dataBean, so it can open even before the detail has
        // loaded.
        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DetailActivity.this, StepsActivity.class);
                intent.putExtra(StepsActivity.EXTRA_PRE_ID, preId);
                startActivity(intent);
            }
        });

        preId = getIntent().getIntExtra(PRE_ID, 0);
    }

    /**
     * Binds every view and registers this activity as the click listener. All action buttons and
     * the detail layout start hidden until loadDetail and updateButtons decide what to show.
     */
    @Override
    public void initViews() {
        tvNumber = findViewById(R.id.tv_number);
        tvApplyUserName = findViewById(R.id.tv_apply_user_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvProjectName = findViewById(R.id.tv_project_name);
        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCarUser = findViewById(R.id.tv_car_user);
        tvCarUserCount = findViewById(R.id.tv_car_user_count);
        tvTaskType = findViewById(R.id.tv_task_type);
        tvReportLoc = findViewById(R.id.tv_report_loc);
        tvDestLocation = findViewById(R.id.tv_dest_location);
        tvTimeStart = findViewById(R.id.tv_time_start);
        tvTimeBegin = findViewById(R.id.tv_time_begin);
        tvTimeEnd = findViewById(R.id.tv_time_end);
        tvApplyReason = findViewById(R.id.tv_apply_reason);
        tvRemark = findViewById(R.id.tv_remark);
        tvApproveUserName = findViewById(R.id.tv_approve_user_name);
        tvDriverName = findViewById(R.id.tv_driver_name);
        tvDriverPhone = findViewById(R.id.tv_driver_phone);
        tvPlateNumber = findViewById(R.id.tv_plate_number);
        tvMileage = findViewById(R.id.tv_mileage);

        refreshLayout = findViewById(R.id.refresh_layout);
        layoutDetail = findViewById(R.id.layout_detail);

        btnMerge = findViewById(R.id.btn_hebing);
        btnSeePath = findViewById(R.id.btn_seepath);
        btnCancel = findViewById(R.id.btn_cancel);
        bottomApprover = findViewById(R.id.bottom_approver);
        btnRating = findViewById(R.id.btn_rating);
        btnSign = findViewById(R.id.btn_sign);

        btnMerge.setVisibility(View.GONE);
        btnSeePath.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        bottomApprover.setVisibility(View.GONE);
        btnRating.setVisibility(View.GONE);
        btnSign.setVisibility(View.GONE);

        btnCancel.setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_refuse).setOnClickListener(this);
        findViewById(R.id.btn_agree_up).setOnClickListener(this);
        findViewById(R.id.layout_phone).setOnClickListener(this);
        findViewById(R.id.layout_driver_phone).setOnClickListener(this);
        btnRating.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        btnMerge.setOnClickListener(this);
        btnSeePath.setOnClickListener(this);

        layoutDetail.setVisibility(View.GONE);
    }

    /**
     * Wires pull-to-refresh to loadDetail and starts one refresh at once, which is the only
     * initial load.
     */
    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadDetail();
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Child screens started with request code 1000 (refuse, rating, sign) report back through the
     * result code. Only 1001, 1002 and 3002 trigger a reload, and any other code leaves the screen
     * as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001
                || resultCode == 1002
                || resultCode == 3002) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Builds an action sheet with one entry per candidate user, in list order. An empty or null
     * list only shows a toast and opens no sheet.
     */
    public final void showNextLevelPicker(List<NextLevelUsersBean.DataBean> nextLevelUsers) {
        if (nextLevelUsers == null || nextLevelUsers.size() == 0) {
            Toast.makeText(DetailActivity.this, "没有找到上一级用户", Toast.LENGTH_SHORT).show();
            return;
        }

        // Entry i holds the name of user i, so the clicked index maps straight back to the same
        // list element to get its id.
        String[] buttonArr = new String[nextLevelUsers.size()];
        for (int i = 0; i < nextLevelUsers.size(); i++) {
            buttonArr[i] = nextLevelUsers.get(i).getName();
        }

        actionSheetDialog = new MessageDialog.ActionSheetBuilder()
                .setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(buttonArr)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object data, int which) {
                        actionSheetDialog.dismiss();
                        // Any index other than -1 is taken as a user choice; with three users,
                        // tapping index 1 sends "next" with the second user's id.
                        if (which != -1) {
                            approveRequest("next", "" + nextLevelUsers.get(which).getId());
                        }
                    }
                }).build().setCancelable(true);
        actionSheetDialog.show();
    }

    /**
     * Handles every registered click. Except for the phone rows, the next-level request and
     * cancel, which still reads dataBean, each case starts another screen with values copied from
     * dataBean.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel goes through a confirmation dialog, and only its confirm index 0 sends
            // requestCancel.
            case R.id.btn_cancel:
                cancelDialog = new MessageDialog("提示", "确认取消吗？", "再想想",
                        new String[]{"确定"}, null, DetailActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                    @Override
                    public void onClick(Object data, int which) {
                        cancelDialog.dismiss();
                        if (which == 0) {
                            requestCancel();
                        }
                    }
                });
                cancelDialog.show();
                break;
            // Agreeing needs a confirmation and sends approveRequest with action "agree" and no
            // next user.
            case R.id.btn_agree:
                agreeDialog = new MessageDialog("提示", "确认同意审批吗？", "取消",
                        new String[]{"确定"}, null, DetailActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                    @Override
                    public void onClick(Object data, int which) {
                        agreeDialog.dismiss();
                        if (which == 0) {
                            approveRequest("agree", "");
                        }
                    }
                });
                agreeDialog.show();
                break;
            // Refusal is handed to another screen with request code 1000, so its result comes back
            // through onActivityResult.
            case R.id.btn_refuse:
                Intent intentRefuse = new Intent();
                intentRefuse.setClass(DetailActivity.this, RefuseActivity.class);
                intentRefuse.putExtra(RefuseActivity.keyScheduleId, dataBean.getId());
                startActivityForResult(intentRefuse, 1000);
                break;
            case R.id.btn_agree_up:
                loadNextLevelUsers();
                break;
            case R.id.layout_phone:
                // The number is taken from the displayed text view rather than dataBean, so it is
                // exactly what the user sees, and it is empty before the first load.
                showCallDialog(tvPhone.getText().toString());
                break;
            case R.id.layout_driver_phone:
                showCallDialog(tvDriverPhone.getText().toString());
                break;
            // Rating passes the id, plate number and driver name so that the rating screen can
            // show them without loading the record itself.
            case R.id.btn_rating:
                Intent intent = new Intent();
                intent.setClass(DetailActivity.this, RatingActivity.class);
                intent.putExtra(RatingActivity.keyScheduleId, dataBean.getId());
                intent.putExtra(RatingActivity.keyPlateNumber, dataBean.getPlateNumber());
                intent.putExtra(RatingActivity.keyDriverName, dataBean.getDriverName());
                startActivityForResult(intent, 1000);
                break;
            // The sign screen gets the record id and a fixed title; its result also returns
            // through request code 1000.
            case R.id.btn_sign:
                Intent intentSign = new Intent();
                intentSign.setClass(DetailActivity.this, SignActivity.class);
                intentSign.putExtra(SignActivity.EXTRA_PRE_DATA, dataBean.getId());
                intentSign.putExtra(SignActivity.EXTRA_PRE_DATA_TITLE, "申请人补充签字");
                startActivityForResult(intentSign, 1000);
                break;
            // Merge is started without a request code, so returning from it does not trigger a
            // reload.
            case R.id.btn_hebing:
                Intent mergeIntent = new Intent();
                mergeIntent.putExtra(PartnerListActivity.EXTRA_IDS, dataBean.getId());
                mergeIntent.setClass(DetailActivity.this, PartnerListActivity.class);
                startActivity(mergeIntent);
                break;
            // The path screen gets the plate number plus begin and back times, which frame the
            // trip on the car's track.
            case R.id.btn_seepath:
                Intent pathIntent = new Intent();
                pathIntent.putExtra(CarPathActivity.plateNumberKey, dataBean.getPlateNumber());
                pathIntent.putExtra(CarPathActivity.beginTimeKey, dataBean.getBeginTime());
                pathIntent.putExtra(CarPathActivity.backTimeKey, dataBean.getBackTime());
                pathIntent.setClass(DetailActivity.this, CarPathActivity.class);
                startActivity(pathIntent);
                break;
        }
    }
}
