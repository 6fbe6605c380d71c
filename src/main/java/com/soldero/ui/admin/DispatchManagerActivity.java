/*
 * Shows the list of dispatch requests, lets the user tick rows, and sends the chosen ids to the
 * server or to other screens. A pull to refresh runs loadPreCarList, which refills dataList. The
 * tap handlers, the bottom buttons and submitAction then read each row's check flag and status
 * from dataList. Rows with status 0 can be ticked singly or as a contiguous run and are sent to
 * DispatchActivity or RefuseActivity, while rows with status 1 or 2 can be undone one at a time or
 * sent together through confirmFinalDispatch. A successful server call reloads the list, either
 * directly or after the result dialog is acknowledged.
 */
package com.soldero.ui.admin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.beans.PreCarListBean;
import com.soldero.ui.RefuseActivity;

import adapter.PreCarListAdapter;
import base.BaseActivity;
import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;
import dialog.DialogClickListener;
import dialog.MessageDialog;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 派车管理活动
 *
 */
public class DispatchManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows in the order the server returned them. A group is a contiguous run of rows with status
     * 0, and the selection code finds a group's bounds by walking from a position until it meets a
     * row whose status is not 0 or reaches the end of the list.
     */
    public List<PreCarListBean.DataBean> dataList = new ArrayList<>();
    public PreCarListAdapter adapter;
    /**
     * Its refresh callback is the only caller of loadPreCarList here, and autoRefresh on it is how
     * every change triggers a reload.
     */
    public RefreshLayout refreshLayout;

    public MessageDialog noticeDialog;
    /**
     * Kept in a field because its own click listener dismisses it, and that listener is created
     * before the assignment finishes, so a local variable could not be referenced there.
     */
    public MessageDialog confirmDialog;
    public MessageDialog resultDialog;

    /**
     * Its label switches between the single and the merged wording depending on how many status 0
     * rows are ticked. It is assigned after the item listener that uses it, which works because
     * that listener only runs on a later tap.
     */
    public TextView dispatchButton;

    /**
     * Hidden until a load returns at least one row.
     */
    public View bottomLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_manager);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("派车管理");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManger = new LinearLayoutManager(this);
        layoutManger.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManger);
        // The adapter is built over dataList, and dataList is later cleared and refilled in place
        // rather than replaced, with notifyDataSetChanged after each change.
        adapter = new PreCarListAdapter(dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        View emptyView = View.inflate(this, R.layout.view_empty, null);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_checkbox: {
                        PreCarListBean.DataBean data = dataList.get(position);
                        // Unticking clears groupCheck on this row and on each row above it in the
                        // same run, while rows below keep their flag. Example: with a run at
                        // indexes 1 to 3, unticking index 2 clears groupCheck on indexes 2 and 1
                        // only.
                        if (data.getCheck()) {// 取消选中状态，向前取消同组的组选中
                            for (int curPos = position; curPos >= 0 && dataList.get(curPos).getStatus() == 0; curPos--) {
                                dataList.get(curPos).setGroupCheck(false);
                            }
                            data.setCheck(false);
                        } else {
                            // 选中状态，会去查看同组是否全部选中 选中全选
                            data.setCheck(true);
                            // Ends up as the topmost row of the run, because the upward loop
                            // overwrites it on every step.
                            PreCarListBean.DataBean groupData = null;
                            {
                                boolean allChecked = true;
                                // Scans down to the end of the run, then the next loop scans up to
                                // its start, and allChecked stays true only if every row in the
                                // run is ticked. Example: with statuses [1,0,0,0,2], ticking index
                                // 2 checks indexes 2 and 3 going down (index 4 stops it) and
                                // indexes 2 and 1 going up (index 0 stops it); if indexes 1 to 3
                                // are all ticked, index 1 gets groupCheck.
                                for (int curPos = position; curPos < dataList.size() && dataList.get(curPos).getStatus() == 0; curPos += 1) {
                                    boolean isChecked = dataList.get(curPos).getCheck();
                                    if (!isChecked) {
                                        allChecked = false;
                                    }
                                }
                                for (int curPos = position; curPos >= 0 && dataList.get(curPos).getStatus() == 0; curPos--) {
                                    boolean isChecked = dataList.get(curPos).getCheck();
                                    if (!isChecked) {
                                        allChecked = false;
                                    }
                                    groupData = dataList.get(curPos);
                                }
                                if (allChecked) {
                                    groupData.setGroupCheck(true);
                                }
                            }

                        }

                        // Several rows' flags may have changed, so the whole list is redrawn.
                        DispatchManagerActivity.this.adapter.notifyDataSetChanged();
                        break;
                    }
                    case R.id.iv_header_checkbox: {
                        // 点击复选框
                        PreCarListBean.DataBean item = dataList.get(position);
                        // Rows with status 1 or 2 are never toggled here; the header tap instead
                        // offers to undo that single row by its id.
                        if (item.getStatus() == 1 || item.getStatus() == 2) {
                            // 点击取消 提醒申请从已处理列表取消到待派车中
                            noticeDialog =
                                    new MessageDialog("注意", "点确定后本组申请将变为待派车状态。",
                                            "取消",
                                            new String[]{"确定"}, null, DispatchManagerActivity.this, MessageDialog.DialogStyle.Alert,
                                            new DialogClickListener() {
                                                @Override
                                                public void onClick(Object tag, int which) {
                                                    Log.e("mylog", "position " + which);
                                                    // Only which == 0, the first entry of the button
                                                    // array, triggers the undo.
                                                    if (which == 0) {
                                                        cancelById(item.getId());
                                                    }
                                                }
                                            });
                            noticeDialog.show();
                        } else if (item.getStatus() == 0) {
                            // 按组 选中
                            boolean allChecked = true;
                            // 判断当前行向下所有的是否都是选中状态
                            for (int curPos = position; curPos < dataList.size() && dataList.get(curPos).getStatus() == 0; curPos += 1) {
                                boolean isChecked = dataList.get(curPos).getCheck();
                                if (!isChecked) {
                                    allChecked = false;
                                }
                            }
                            boolean isChecked = !allChecked;
                            for (int curPos = position; curPos < dataList.size() && dataList.get(curPos).getStatus() == 0; curPos += 1) {
                                dataList.get(curPos).setCheck(isChecked);
                                dataList.get(curPos).setGroupCheck(isChecked);
                            }
                            DispatchManagerActivity.this.adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                // Each ticked status 0 row appends one character, so the string length is the
                // count, and two or more switches the button to the merged wording. This runs
                // after every branch above, including taps on rows with status 1 or 2.
                String checkedMarks = "";
                // 统计选中的待派车数量
                for (int i = 0; i < dataList.size(); i++) {
                    PreCarListBean.DataBean curItem = dataList.get(i);
                    if (curItem.getStatus() == 0 && curItem.getCheck()) {
                        checkedMarks += "1";
                    }
                }
                if (checkedMarks.length() >= 2) {
                    dispatchButton.setText("合并预派车");
                } else {
                    dispatchButton.setText("预派车");
                }
            }
        });

        dispatchButton = findViewById(R.id.tv_yupaiche);
        dispatchButton.setOnClickListener(this);
        TextView btnRefuse = findViewById(R.id.tv_pre_refuse);
        btnRefuse.setOnClickListener(this);

        TextView btnOk = findViewById(R.id.tv_ok);
        btnOk.setOnClickListener(this);

        bottomLayout = findViewById(R.id.layout_bottom);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // The listener must be set before autoRefresh so that the triggered refresh reaches
        // loadPreCarList. This relies on refreshLayout having been assigned in initViews.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPreCarList();
            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A result of 1001 reloads the
        // list, and 1003 sends a reject carrying the reason extra for the rows still ticked.
        if (resultCode == 1001) {
            refreshLayout.autoRefresh();
        } else if (resultCode == 1003) {
            // submitAction rereads dataList, so the reject applies to the selection as it stands
            // when the refuse screen returns.
            submitAction("reject", "", "", data.getStringExtra("reason"));
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_yupaiche: {
                // Joins the ids of ticked status 0 rows with commas, then drops the trailing
                // comma: ids 7 and 9 give 7,9, and then 7,9.
                String taskIds = "";
                for (int i = 0; i < dataList.size(); i++) {
                    PreCarListBean.DataBean item = dataList.get(i);
                    if (item.getStatus() == 0 && item.getCheck()) {
                        taskIds += item.getId();
                        taskIds += ",";
                    }
                }
                if (taskIds.length() == 0) {
                    Toast.makeText(this, "请选择一个任务", Toast.LENGTH_SHORT).show();
                } else {
                    String subId = taskIds.substring(0, taskIds.length() - 1);
                    Intent intent = new Intent();
                    intent.putExtra(DispatchActivity.EXTRA_PRE_DATA, subId);
                    intent.setClass(this, DispatchActivity.class);
                    // Sent with request code 1000; the reply is handled in onActivityResult by its
                    // result code alone.
                    startActivityForResult(intent, 1000);
                }
                break;
            }
            case R.id.tv_pre_refuse: {
                String selectTaskIds = "";
                for (int i = 0; i < dataList.size(); i++) {
                    PreCarListBean.DataBean item = dataList.get(i);
                    if (item.getStatus() == 0 && item.getCheck()) {
                        selectTaskIds += item.getId();
                        selectTaskIds += ",";
                    }
                }
                // This check only stops an empty selection. The refuse screen gets -1 and no ids,
                // and the ids are rebuilt from the ticked rows in submitAction when a 1003 result
                // comes back.
                if (selectTaskIds.length() == 0) {
                    Toast.makeText(this, "请选择一个任务", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, RefuseActivity.class);
                    intent.putExtra(RefuseActivity.keyScheduleId, -1);
                    startActivityForResult(intent, 1000);
                }
                break;
            }
            case R.id.tv_ok: {
                confirmFinalDispatch();
                break;
            }
        }
    }

    public final void loadPreCarList() {
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.precarListUrl);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                PreCarListBean bean = JsonUtils.fromJson(result, PreCarListBean.class);
                // A non-zero code shows the server message, passes the code to
                // StatusUtils.redirectToLogin, and leaves the current rows untouched.
                if (bean.getCode() != 0) {
                    Toast.makeText(DispatchManagerActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                List<PreCarListBean.DataBean> list = bean.getData();
                // Cleared and refilled in place so the list object given to the adapter stays the
                // same.
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                // The bottom buttons appear only when there is at least one row.
                if (dataList.size() > 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchManagerActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }


            @Override
            public void onFinished() {
                // xUtils calls onFinished after the other callbacks, so the refresh animation
                // stops whatever the outcome.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * ids must end with exactly one separator character, which is removed before sending;
     * confirmFinalDispatch passes a string such as 7,9, which is sent as 7,9.
     */
    public final void dispatchCars(String ids) {
        String subId = ids.substring(0, ids.length() - 1);
        // Hidden again in onFinished, whatever the outcome.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.dispatchCarUrl);
        requestParams.addQueryStringParameter("ids", subId);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(DispatchManagerActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                // On success the server message is shown in a dialog, and only the button at index
                // 0 reloads the list.
                resultDialog = new MessageDialog("提示", bean.getMsg(), null, new String[]{"确定"}, null, DispatchManagerActivity.this,
                        MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                    @Override
                    public void onClick(Object tag, int which) {
                        if (which == 0) {
                            refreshLayout.autoRefresh();
                        }
                    }
                });
                resultDialog.show();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchManagerActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }


            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    /**
     * Sends the ids of ticked status 0 rows, together with the given action, car, driver and
     * reason, as query parameters. Empty carId and driverId are still sent, as on the reject path.
     */
    public final void submitAction(String action, String carId, String driverId, String reason) {
        String taskIds = "";
        for (int i = 0; i < dataList.size(); i++) {
            PreCarListBean.DataBean item = dataList.get(i);
            if (item.getStatus() == 0 && item.getCheck()) {
                taskIds += item.getId();
                taskIds += ",";
            }
        }
        if (taskIds.length() == 0) {
            Toast.makeText(this, "请选择一个任务", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length check above guarantees at least one trailing comma to strip here.
        String subId = taskIds.substring(0, taskIds.length() - 1);

        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.preDispatchUrl);
        requestParams.addQueryStringParameter("ids", subId);
        requestParams.addQueryStringParameter("action", action);
        requestParams.addQueryStringParameter("car_id", carId);
        requestParams.addQueryStringParameter("driver_id", driverId);
        requestParams.addQueryStringParameter("reason", reason);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                // Any non-empty message is shown and its code passed to redirectToLogin, even when
                // the code is 0. Only a code of 0 goes on to reload.
                if (!TextUtils.isEmpty(bean.getMsg())) {
                    Toast.makeText(DispatchManagerActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                }
                if (bean.getCode() != 0) {
                    return;
                }
                refreshLayout.autoRefresh();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchManagerActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }


            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    /**
     * Undoes one row whose status is 1 or 2, chosen through the header checkbox, and reloads the
     * list when the server returns code 0.
     */
    public final void cancelById(int id) {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.undoDispatchUrl);
        requestParams.addQueryStringParameter("id", id);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(DispatchManagerActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                refreshLayout.autoRefresh();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DispatchManagerActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }


            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }


    /**
     * Collects the rows with status 1 or 2, not the ticked rows, and keeps the trailing comma for
     * dispatchCars to strip. If there are none, it shows a prompt and returns before any dialog is
     * created.
     */
    public final void confirmFinalDispatch() {
        String ids = "";
        for (int i = 0; i < dataList.size(); i++) {
            PreCarListBean.DataBean item = dataList.get(i);
            if (item.getStatus() == 1 || item.getStatus() == 2) {
                ids += item.getId();
                ids += ",";
            }
        }
        if (ids.length() == 0) {
            Toast.makeText(this, "请预派车或预拒绝", Toast.LENGTH_SHORT).show();
            return;
        }

        // Copied to a final local so the anonymous listener can capture it, since ids itself is
        // reassigned inside the loop.
        String finalIds = ids;
        confirmDialog = new MessageDialog("提示", "确定最终确认吗？", "取消", new String[]{"确定"}, null,
                DispatchManagerActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
            @Override
            public void onClick(Object tag, int which) {
                // The dialog is dismissed on every callback, and the request is sent only for
                // index 0.
                confirmDialog.dismiss();
                if (which == 0) {
                    dispatchCars(finalIds);
                }
            }
        });
        confirmDialog.show();
    }
}
