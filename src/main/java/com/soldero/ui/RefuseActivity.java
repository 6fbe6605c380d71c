/*
 * Gets a rejection reason either by picking one row of a list loaded from the server or by typing
 * into a field placed in the list's footer. After a confirmation dialog it either hands the reason
 * back to the caller or sends a reject action to the approval endpoint. loadData starts a
 * pull-to-refresh that runs fetchReasons, which refills the reasons list shared with the adapter.
 * The item click and text listeners keep at most one row selected and clear the selection whenever
 * the text changes. onClick and submitReview both work out the reason the same way: typed text
 * first, otherwise the selected row.
 */
package com.soldero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.beans.RefuseReasonBean;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import adapter.RefuseReasonAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;
import base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class RefuseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Missing extras leave scheduleId at 0. The value -1 makes onClick return the reason to the
     * caller instead of calling the server.
     */
    public static String keyScheduleId = "pre_data";

    // 拒绝理由
    public List<RefuseReasonBean.DataBean> reasons = new ArrayList<>();

    public RefuseReasonAdapter adapter;

    public int scheduleId;

    public SmartRefreshLayout refreshLayout;

    // 拒绝理由输入
    public EditText reasonEdit;


    /**
     * Kept in a field so the dialog's own click listener can reach it and dismiss it.
     */
    public MessageDialog dialog = null;

    /**
     * 初始化工具条
     */
    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText("拒绝理由");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        scheduleId = getIntent().getIntExtra(keyScheduleId, 0);
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_ok).setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter is built over the shared reasons list, which is still empty at this point
        // and is filled later by fetchReasons.
        adapter = new RefuseReasonAdapter(reasons);
        recyclerView.setAdapter(adapter);

        // 添加footer view
        View footView = View.inflate(this, R.layout.footview_et, null);
        adapter.addFooterView(footView);
        reasonEdit = footView.findViewById(R.id.et_reason);


        // 列表选择之后，只保留点击项为选中
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Makes the list single-select. Only the tapped position is set and every other
                // row is cleared, so at most one row carries the flag.
                for (int i = 0; i < reasons.size(); i++) {
                    if (i == position) {
                        reasons.get(i).setSelect(true);
                    } else {
                        reasons.get(i).setSelect(false);
                    }
                }
                RefuseActivity.this.adapter.notifyDataSetChanged();
            }
        });

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 输入之后，清空列表选择
                for (int i = 0; i < reasons.size(); i++) {
                    reasons.get(i).setSelect(false);
                }
                RefuseActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void loadData() {
        // The listener is set before autoRefresh so that the automatic refresh on opening also
        // runs fetchReasons.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                fetchReasons();
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * 加载拒绝理由列表
     */
    public final void fetchReasons()
    {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.rejectReasonUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RefuseReasonBean bean = JsonUtils.fromJson(result, RefuseReasonBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(RefuseActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                List<RefuseReasonBean.DataBean> dataBeanList = bean.getData();
                // Old rows are dropped before the new ones are added, so repeated refreshes do not
                // duplicate reasons. Selection flags come from the freshly parsed rows.
                reasons.clear();
                reasons.addAll(dataBeanList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                Toast.makeText(RefuseActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Ends the refresh spinner on every outcome, because xUtils calls onFinished after
                // success, error and cancellation.
                refreshLayout.finishRefresh();
            }
        });
    }


    /**
     * 提交审核
     */
    public final void submitReview(String action, String nextUserId)
    {
        // The typed text is used if it is non-empty. It is not trimmed, so spaces alone count as a
        // reason. Otherwise the name of the selected row is used, and if several rows were
        // selected the last one would win.
        String reason = "";
        if (TextUtils.isEmpty(reasonEdit.getText().toString()))
        {
            for (int i = 0; i < reasons.size(); i++) {
                if (reasons.get(i).getSelect()) {
                    reason = reasons.get(i).getName();
                }
            }
        }
        else
        {
            reason = reasonEdit.getText().toString();
        }
        if (TextUtils.isEmpty(reason))
        {
            Toast.makeText(RefuseActivity.this, "请先选择理由或者输入理由", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.approvalUrl);
        // The single scheduleId is sent under the plural name "ids".
        params.addQueryStringParameter("ids", scheduleId);
        params.addQueryStringParameter("action", action);
        // next_id is added only when non-empty. onClick passes "", so a reject never carries it.
        if (!TextUtils.isEmpty(nextUserId))
        {
            params.addQueryStringParameter("next_id", nextUserId);
        }
        params.addQueryStringParameter("reason", reason);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean bean = JsonUtils.fromJson(result, NormalBean.class);
                if (bean.getCode() != 0) {
                    Toast.makeText(RefuseActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }

                // Unlike the rating screen, the dialog shows the server's own message.
                MessageDialog dialog = new MessageDialog("提示", bean.getMsg(), null, new String[]{"确定"}, null,
                        RefuseActivity.this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                    @Override
                    public void onClick(Object data, int btnIndex) {
                        if (btnIndex == 0) {
                            // Result code 1002 tells the caller that the reject was sent to the
                            // server.
                            RefuseActivity.this.setResult(1002);
                            RefuseActivity.this.finish();
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                Toast.makeText(RefuseActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The reason is worked out here too, with the same rules as submitReview, so that
                // missing input is reported before any confirmation dialog opens.
                String reason = "";
                if (TextUtils.isEmpty(reasonEdit.getText().toString()))
                {
                    for (int i = 0; i < reasons.size(); i++) {
                        if (reasons.get(i).getSelect()) {
                            reason = reasons.get(i).getName();
                        }
                    }
                }
                else
                {
                    reason = reasonEdit.getText().toString();
                }
                if (TextUtils.isEmpty(reason))
                {
                    Toast.makeText(RefuseActivity.this, "请先选择理由或者输入理由", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Copies the reason into a final local so the anonymous listener can return it
                // later.
                final String finalReason = reason;

                dialog  = new MessageDialog("提示", "确认拒绝吗？", "取消", new String[]{"确定"}, null,
                        this, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                    @Override
                    public void onClick(Object data, int btnIndex) {
                        // The dialog is dismissed first, whichever button was pressed, including
                        // cancel.
                        dialog.dismiss();
                        if (btnIndex == 0) {
                            // In return-only mode the reason goes back under the extra "reason"
                            // with result code 1003, and no request is made.
                            if (scheduleId == -1)
                            {
                                // 返回用户已选择的原因
                                Intent intent = new Intent();
                                intent.putExtra("reason", finalReason);
                                RefuseActivity.this.setResult(1003, intent);
                                RefuseActivity.this.finish();
                            }
                            else
                            {
                                // submitReview works the reason out again from the current input
                                // rather than using finalReason.
                                submitReview("reject", "");
                            }
                        }
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }

    }
}
