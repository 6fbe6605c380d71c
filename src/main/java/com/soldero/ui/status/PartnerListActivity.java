/*
 * Lists the trips merged with one trip: the id read in initToolbar is sent as the id query to the
 * partner list URL, the reply fills the records list the adapter shows, and tapping a row opens
 * DetailActivity for that record. BaseActivity's hook order makes the id read happen before
 * loadData, and makes the adapter exist before the reply arrives.
 */
package com.soldero.ui.status;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.soldero.R;
import com.soldero.beans.RecordListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import adapter.RecordListAdapter;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import base.BaseActivity;

/**
 * The trips merged with one trip. The trip id (int) comes under EXTRA_PRE_DATA (driver's task
 * detail) or EXTRA_IDS (trip detail): both keys are one string, so one getIntExtra reads either.
 * A row opens that trip's detail, as the home lists do.
 */
public class PartnerListActivity extends BaseActivity {

    public static final String EXTRA_PRE_DATA = "pre_data";
    /**
     * An alias, not a second key: callers using either constant write the same extra.
     */
    public static final String EXTRA_IDS = EXTRA_PRE_DATA;

    /**
     * Stays 0 when the intent carries no int under that key, and the request is still sent with id
     * 0.
     */
    public int preId = 0;
    /**
     * The same list object the adapter was built with, so loadData changes it in place and never
     * replaces it.
     */
    public List<RecordListBean.DataBean> records = new ArrayList<>();
    public RecordListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_list);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("合并行程");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read here rather than in initParams; this still comes before loadData, which uses it.
        preId = getIntent().getIntExtra(EXTRA_PRE_DATA, 0);
    }

    @Override
    public void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RecordListAdapter(records);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The empty view shows while records is empty: before the first reply, and when a reply
        // has no data.
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setUseEmpty(true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // No header here, so the position indexes records directly.
                Intent intent = new Intent();
                intent.setClass(PartnerListActivity.this, DetailActivity.class);
                // The record's id goes under DetailActivity.PRE_ID; for example, a row whose
                // record has id 57 opens the detail of trip 57.
                intent.putExtra(DetailActivity.PRE_ID, records.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.partnerListUrl);
        params.addQueryStringParameter("id", preId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RecordListBean bean = JsonUtils.fromJson(result, RecordListBean.class);
                // A nonzero code shows the message, passes the code to StatusUtils.redirectToLogin
                // and leaves the list unchanged.
                if (bean.getCode() != 0) {
                    Toast.makeText(PartnerListActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                // Cleared first so a reload replaces the rows rather than adding to them; null
                // data leaves an empty list and the empty view.
                records.clear();
                if (bean.getData() != null) {
                    records.addAll(bean.getData());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(PartnerListActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Hides the dialog shown at the start of loadData once the request ends, either
                // way.
                loadingDialog.hideLoading();
            }
        });
    }
}
