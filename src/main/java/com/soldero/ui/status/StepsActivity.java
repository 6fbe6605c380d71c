/*
 * Shows the progress steps of one trip: the trip id read in initToolbar goes as the id query to
 * the schedule URL, and the reply's steps fill the list the adapter displays, with an empty view
 * when there are none. Rows have no click action.
 */
package com.soldero.ui.status;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.ProgressBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import adapter.StepsAdapter;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import base.BaseActivity;

/**
 * Progress steps of one trip. The trip id (int) comes under EXTRA_PRE_DATA (driver's task detail)
 * or EXTRA_PRE_ID (trip detail): both keys are one string, so one getIntExtra reads either.
 */
public class StepsActivity extends BaseActivity {

    public static final String EXTRA_PRE_DATA = "pre_data";
    /**
     * Same string as EXTRA_PRE_DATA, so either constant reads and writes the one extra.
     */
    public static final String EXTRA_PRE_ID = EXTRA_PRE_DATA;

    /**
     * Stays 0 if the extra is missing, and loadData sends it anyway.
     */
    public int preId = 0;
    /**
     * Shared with the adapter from initViews; loadData refills this object in place.
     */
    public List<ProgressBean.DataBean> steps = new ArrayList<>();
    public StepsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("用车进度");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initToolbar runs before loadData in BaseActivity's hook order, so the id is set by the
        // time the request is built.
        preId = getIntent().getIntExtra(EXTRA_PRE_DATA, 0);
    }

    @Override
    public void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new StepsAdapter(steps);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter.setEmptyView(R.layout.view_empty);
        // With no steps, the view_empty layout fills the list.
        adapter.setUseEmpty(true);
    }

    @Override
    public void loadData() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.stepsScheduleUrl);
        params.addQueryStringParameter("id", preId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressBean bean = JsonUtils.fromJson(result, ProgressBean.class);
                // On a nonzero code the server message shows, the code goes to
                // StatusUtils.redirectToLogin, and the old steps stay.
                if (bean.getCode() != 0) {
                    Toast.makeText(StepsActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                    return;
                }
                // Clearing and then adding keeps the adapter's list object; null data gives zero
                // steps.
                steps.clear();
                if (bean.getData() != null) {
                    steps.addAll(bean.getData());
                }
                // One full refresh after the list is rebuilt.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(StepsActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or error, closing the dialog loadData opened.
                loadingDialog.hideLoading();
            }
        });
    }
}
