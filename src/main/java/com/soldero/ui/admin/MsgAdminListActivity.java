/*
 * Shows a paged list of schedule messages filtered by the status code that MsgAdminFragment passes
 * under PRE_STATUS_EXTRA; tapping an item opens DetailActivity with that record's id. initToolbar
 * reads the status, initViews builds the list and looks up the refresh layout, and initListeners
 * wires refresh and load-more and starts the first load, so initViews must run before
 * initListeners. loadMessages shares page and dataList with the listeners: refresh resets page to
 * 1, a successful page-1 response replaces the list, and each successful response appends its
 * items and advances page.
 */
package com.soldero.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.MsgBean;
import com.soldero.ui.status.DetailActivity;

import adapter.MsgAdapter;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import base.BaseActivity;

public class MsgAdminListActivity extends BaseActivity {

    /**
     * Intent extra key whose int value becomes the "type" query parameter.
     */
    public static String PRE_STATUS_EXTRA = "pre_status";

    /**
     * Stays -1 when the intent carries no status; loadMessages still sends it as the type.
     */
    public int status = -1;
    /**
     * Next page to request; 1 means the next successful response replaces dataList.
     */
    public int page = 1;

    public SmartRefreshLayout refreshLayout;
    /**
     * Given to MsgAdapter at construction; loadMessages clears and appends to this same list
     * before calling notifyDataSetChanged.
     */
    public List<MsgBean.DataBean> dataList = new ArrayList<>();
    public MsgAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_admin_list);
    }

    @Override
    public void initToolbar() {
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText("提醒列表");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.mipmap.back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // getIntExtra returns -1 when the extra is absent.
        status = intent.getIntExtra(PRE_STATUS_EXTRA, -1);
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MsgAdapter(dataList);
        recyclerView.setAdapter(adapter);

        // Draws a divider between rows along the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // No header is added to this adapter, and the position is used directly as the
                // index into dataList.
                MsgBean.DataBean dataBean = dataList.get(position);

                Intent intent = new Intent();
                intent.setClass(MsgAdminListActivity.this, DetailActivity.class);
                // DetailActivity receives the message's id under its PRE_ID key.
                intent.putExtra(DetailActivity.PRE_ID, dataBean.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page before loading makes the response clear the list instead of
                // appending to it.
                page = 1;
                loadMessages();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more requests the current page, which the last successful load already
                // advanced.
                loadMessages();
            }
        });

        // Fires the refresh listener, so the first page loads when the screen opens.
        refreshLayout.autoRefresh();
    }

    public final void loadMessages() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.scheduleTypeUrl);
        params.addQueryStringParameter("page", page);
        // Example: opened from the wait-approve tile, the first request sends page=1 and type=10.
        params.addQueryStringParameter("type", status);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsgBean msgBean = JsonUtils.fromJson(result, MsgBean.class);
                // A non-zero code shows the server message and passes the code to
                // StatusUtils.redirectToLogin; the list and page stay unchanged.
                if (msgBean.getCode() != 0) {
                    Toast.makeText(MsgAdminListActivity.this, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(msgBean.getCode());
                } else {
                    //首页，需要把数据源清空
                    if (page == 1) {
                        // Only a page-1 response clears the list; later pages are appended after
                        // the existing rows.
                        dataList.clear();
                    }

                    List<MsgBean.DataBean> data = msgBean.getData();
                    dataList.addAll(data);
                    adapter.notifyDataSetChanged();

                    // page advances only on success, so a failed load-more retries the same page.
                    page++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network and parse failures are shown as a toast of the exception text.
                Toast.makeText(MsgAdminListActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both indicators are stopped because either the refresh or the load-more listener
                // may have started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
