/*
 * Shows a pull-to-refresh list of pending vehicle-use approvals and lets the user approve, reject
 * or forward the checked rows in one batch. Each resume reinstalls the refresh listener and
 * triggers a refresh, which loads rows into the shared dataList that the adapter renders and the
 * checkbox handler mutates. The approve button opens an action sheet. Agree and reject each ask
 * for confirmation before calling submitApprove. The forward choice first fetches higher-level
 * users and then submits with the chosen user's id. A successful submit's confirm button triggers
 * another refresh, so the list is reloaded from the server.
 */
package com.soldero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.ApproveListBean;
import com.soldero.beans.NextLevelUsersBean;
import com.soldero.beans.NormalBean;
import com.soldero.ui.status.DetailActivity;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import adapter.ApproveListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import base.BaseActivity;

public class AgreeListActivity extends BaseActivity implements View.OnClickListener {
    public SmartRefreshLayout refreshLayout;
    public ApproveListAdapter adapter;
    /**
     * Shared by the adapter, the checkbox toggles and submitApprove. The adapter was built over
     * this same instance, so the list is cleared and refilled in place rather than reassigned.
     */
    public List<ApproveListBean.DataBean> dataList = new ArrayList<>();
    /**
     * Kept hidden until a fetch returns at least one row.
     */
    public View bottomLayout;
    /**
     * The dialogs are held in fields because each dialog's own click listener must dismiss the
     * dialog that is built around it.
     */
    public MessageDialog agreeDialog = null;
    public MessageDialog rejectDialog = null;
    public MessageDialog nextLevelDialog = null;
    public MessageDialog batchDialog;

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Clears the built-in title so only the custom title view shows text.
        toolbar.setTitle("");
        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText("用车审批");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Declared final because the child-click listener below captures it to show the checked
        // count.
        final TextView tvNum = findViewById(R.id.tv_num);
        findViewById(R.id.btn_approve).setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);//设置为垂直布局，这也是默认的
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ApproveListAdapter(dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // Opening a row passes only its id; DetailActivity is expected to load the rest
                // itself.
                ApproveListBean.DataBean dataBean = dataList.get(position);
                Intent intent = new Intent();
                intent.setClass(AgreeListActivity.this, DetailActivity.class);
                intent.putExtra(DetailActivity.PRE_ID, dataBean.getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Only taps on the checkbox area toggle selection; other child views are ignored
                // here.
                if (view.getId() == R.id.layout_checkbox) {
                    dataList.get(position).setCheck(!dataList.get(position).getCheck());
                    // The whole list is redrawn so the flipped row shows its new check state.
                    adapter.notifyDataSetChanged();
                    // The count is recomputed by a full scan instead of incremented, so it stays
                    // right after any toggle. For example, with three rows of which two are
                    // checked, the scan sets tvNum to "2".
                    int num = 0;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getCheck()) {
                            num++;
                        }
                    }
                    tvNum.setText(num + "");
                }
            }
        });
        // The adapter shows this view whenever dataList is empty.
        View emptyView = View.inflate(this, R.layout.view_empty, null);
        adapter.setEmptyView(emptyView);
        bottomLayout = findViewById(R.id.layout_bottom);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_approve) {
            // Counts the checked rows. With none checked, a toast is shown instead of the batch
            // action sheet.
            int num = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getCheck()) {
                    num++;
                }
            }
            if (num == 0) {
                Toast.makeText(AgreeListActivity.this, "请先选择一个任务", Toast.LENGTH_SHORT).show();
            } else {
                showBatchDialog();
            }
        }
    }

    public final void showNextLevelDialog(final List<NextLevelUsersBean.DataBean> nextLevelUsers) {
        // A null or empty user list ends here with a toast, and no dialog is built.
        if (nextLevelUsers == null || nextLevelUsers.size() == 0) {
            Toast.makeText(this, "没有找到上一级用户", Toast.LENGTH_SHORT).show();
            return;
        }
        // The names are filled in the same order as nextLevelUsers, so a clicked position indexes
        // that list directly. For example, position 1 submits the second user's id.
        String[] dialogItems = new String[nextLevelUsers.size()];
        for (int i = 0; i < nextLevelUsers.size(); i++) {
            dialogItems[i] = nextLevelUsers.get(i).getName();
        }
        nextLevelDialog = new MessageDialog
                .ActionSheetBuilder().setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(dialogItems)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object o, int position) {
                        nextLevelDialog.dismiss();
                        // -1 is the cancel item
                        if (position != -1) {
                            // The numeric id becomes a string through concatenation. Being
                            // non-empty, it makes submitApprove add the next_id parameter.
                            submitApprove("next", "" + nextLevelUsers.get(position).getId());
                        }
                    }
                }).build()
                    .setCancelable(true)
        ;
        nextLevelDialog.show();
    }

    public final void showBatchDialog() {
        // Positions 0, 1 and 2 map to agree, reject, and agree-and-forward to a higher-level
        // approver.
        String[] actionItems = new String[]{"同意审批", "拒绝", "同意并提交上一级审批"};

        (batchDialog = new MessageDialog
                .ActionSheetBuilder().setContext(this)
                .setStyle(MessageDialog.DialogStyle.ActionSheet)
                .setTitle("选择批量操作")
                .setMessage(null)
                .setCancelText("取消")
                .setDestructive()
                .setOthers(actionItems)
                .setOnItemClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Object o, int position) {
                        batchDialog.dismiss();
                        // Agree and reject each open a second confirmation. Forwarding instead
                        // fetches the candidate users first, and their selection leads to
                        // submitApprove("next", id).
                        if (position == 0) {
                            agreeDialog = new MessageDialog(
                                    "提示",
                                    "确认同意审批吗？",
                                    "取消",
                                    new String[]{"确定"},
                                    null, AgreeListActivity.this,
                                    MessageDialog.DialogStyle.Alert,
                                    new DialogClickListener() {
                                        @Override
                                        public void onClick(Object o, int position) {
                                            agreeDialog.dismiss();
                                            // Only position 0, the single confirm button, submits;
                                            // any other position just closes the dialog.
                                            if (position == 0) {
                                                submitApprove("agree", "");
                                            }
                                        }
                                    }
                            );
                            agreeDialog.show();
                        } else if (position == 1) {
                            rejectDialog = new MessageDialog(
                                    "提示",
                                    "确认拒绝吗？",
                                    "取消",
                                    new String[]{"确定"},
                                    null, AgreeListActivity.this,
                                    MessageDialog.DialogStyle.Alert,
                                    new DialogClickListener() {
                                        @Override
                                        public void onClick(Object o, int position) {
                                            rejectDialog.dismiss();
                                            if (position == 0) {
                                                submitApprove("reject", "");
                                            }
                                        }
                                    }
                            );
                            rejectDialog.show();
                        } else if (position == 2) {
                            // The user list is fetched asynchronously; showNextLevelDialog runs
                            // from its success callback.
                            fetchNextLevelUsers();
                        }
                    }
                }).build())
                .setCancelable(true)
        ;
        batchDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout that initViews later reads its views from.
        setContentView(R.layout.activity_agree_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshLayout must already be bound by initViews, otherwise this call fails on null. The
        // listener is reinstalled on every resume, and autoRefresh then fires it. The list
        // therefore reloads each time the activity returns to the foreground, for example after
        // coming back from DetailActivity.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                fetchApproveList();
            }
        });
        refreshLayout.autoRefresh();
    }

    public final void fetchApproveList() {
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.approvalListUrl);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final ApproveListBean entity = JsonUtils.fromJson(result, ApproveListBean.class);
                // A non-zero code shows the server message and passes the code to
                // StatusUtils.redirectToLogin. The current list is left unchanged.
                if (entity.getCode() != 0) {
                    Toast.makeText(AgreeListActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(entity.getCode());
                    return;
                }
                List<ApproveListBean.DataBean> approvals = entity.getData();
                // The list is refilled in place so the adapter's reference stays valid. Check
                // flags come from the fresh beans, so earlier selections are not carried over.
                dataList.clear();
                dataList.addAll(approvals);
                adapter.notifyDataSetChanged();
                // The bottom action bar is shown only when there is at least one row to act on.
                if (dataList.size() > 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // The raw exception text is shown to the user; the list keeps its previous
                // contents.
                Toast.makeText(AgreeListActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The refresh indicator is stopped here rather than in onSuccess, so it also stops
                // after an error or a cancellation.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 提交审批
     * @param action agree / reject / next
     * @param nextId 如果选择了“同意并提交上一级审批”操作，此id为上一级用户的ID（可能需要让选择上一级用户）。其余情况为空
     */
    public final void submitApprove(String action, String nextId) {
        // Joins the ids of the checked rows with commas, adding no leading comma before the first.
        // For example, checked ids 5 and 9 give "5,9".
        String applyIds = "";
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getCheck()) {
                if (applyIds.equals("")) {
                    applyIds += dataList.get(i).getId();
                } else {
                    applyIds += "," + dataList.get(i).getId();
                }
            }
        }
        // With nothing checked, the method returns before the loading dialog is shown or any
        // request is sent.
        if (TextUtils.isEmpty(applyIds)) {
            Toast.makeText(this, "请先选择要审批的条目", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is hidden in onFinished, which covers success, error and cancellation
        // alike.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.approvalUrl);
        requestParams.addQueryStringParameter("ids",applyIds);
        requestParams.addQueryStringParameter("action",action);
        // next_id is sent only for the forward action. Agree and reject pass "", so they send just
        // ids and action.
        if (!TextUtils.isEmpty(nextId)) {
            requestParams.addQueryStringParameter("next_id",nextId);
        }
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final NormalBean entity = JsonUtils.fromJson(result, NormalBean.class);
                // A failure code is handled as in fetchApproveList: toast the message, then let
                // StatusUtils decide whether to redirect to login. No refresh follows.
                if (entity.getCode() != 0) {
                    Toast.makeText(AgreeListActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(entity.getCode());
                    return;
                }

                // Shows the server's message with a single confirm button and no cancel text.
                MessageDialog dialog = new MessageDialog(
                        "提示",
                        entity.getMsg(),
                        null,
                        new String[]{"确定"},
                        null, AgreeListActivity.this,
                        MessageDialog.DialogStyle.Alert,
                        new DialogClickListener() {
                            @Override
                            public void onClick(Object o, int position) {
                                // Confirming triggers autoRefresh, which reloads the list so that
                                // processed items and their check marks are replaced by server
                                // state.
                                if (position == 0) {
                                    refreshLayout.autoRefresh();
                                }
                            }
                        }
                );
                dialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(AgreeListActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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

    public final void fetchNextLevelUsers() {
        // The loading dialog covers the whole request and is hidden in onFinished whatever the
        // outcome.
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams requestParams = new AuthRequestParams(ApiUrls.nextLevelUsersUrl);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final NextLevelUsersBean entity = JsonUtils.fromJson(result, NextLevelUsersBean.class);
                if (entity.getCode() != 0) {
                    Toast.makeText(AgreeListActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(entity.getCode());
                    return;
                }

                // The data is passed on unchecked, because showNextLevelDialog itself handles a
                // null or empty list.
                showNextLevelDialog(entity.getData());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A network or parse error shows the exception text, and no user-selection sheet
                // is opened.
                Toast.makeText(AgreeListActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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
