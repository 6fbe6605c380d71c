/*
 * Lists vehicles by task state, fetched from the tasking list endpoint, with pull-to-refresh and a
 * search screen. The type extra picks the title, is sent as the query's type parameter and is
 * passed to the search screen. It also decides where a tapped row leads: for an empty type only
 * cars with status 2 open a detail screen, for "2" the car's plate opens a map screen, and for "3"
 * the plate and trip times open the path screen. initData needs initViews to have run first, since
 * it uses refreshLayout, and its autoRefresh call triggers the first load through the refresh
 * listener.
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
import com.soldero.beans.CarStatusBean;
import com.soldero.ui.status.DetailActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.CarStatusAdapter;
import base.BaseActivity;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.common.Callback;
import org.xutils.x;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CarStatusListActivity extends BaseActivity {
    /**
     * Shared with the adapter; loadData empties and refills this list in place so the adapter sees
     * the new rows.
     */
    public List<CarStatusBean.DataBean> dataList = new ArrayList<>();
    public CarStatusAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public int page = 1;
    /**
     * Read from typeKey. A null or unrecognized value sets no title and makes row taps do nothing,
     * because every branch below compares against "", "2" or "3".
     */
    public String type;

    public static String typeKey = "pre_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_status_list);
    }

    @Override
    public void initParams() {
        type = getIntent().getStringExtra(typeKey);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        // The empty string is its own case, distinct from null, and titles the overall
        // running-status list.
        if ("".equals(type)) {
            title.setText("运行状况");
        } else if ("2".equals(type)) {
            title.setText("正在任务中的车辆");
        } else if ("3".equals(type)) {
            title.setText("完成任务的车辆");
        }
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.toolbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the same type on to the search screen under that screen's EXTRA_PRE_DATA
                // key.
                intent.putExtra(CarStatusListSearchActivity.EXTRA_PRE_DATA, type);
                intent.setClass(CarStatusListActivity.this, CarStatusListSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new CarStatusAdapter(dataList, type);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(CarStatusListActivity.this, LinearLayoutManager.VERTICAL));

        View emptyView = View.inflate(this, R.layout.view_empty, null);
        // BaseQuickAdapter shows this view while dataList has no rows, including before the first
        // load returns.
        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if ("".equals(type)) {
                    // Only status 2 leads to the detail screen, keyed by the row's id; any other
                    // status just shows a notice that the car is not on a task.
                    if (dataList.get(position).getStatus() != 2) {
                        Toast.makeText(CarStatusListActivity.this, "此车辆没有在执行任务", Toast.LENGTH_SHORT).show();
                    } else {
                        //车辆运行信息
                        Intent intent = new Intent();
                        intent.putExtra(DetailActivity.PRE_ID, dataList.get(position).getId());
                        intent.setClass(CarStatusListActivity.this, DetailActivity.class);
                        startActivity(intent);
                    }
                } else if ("2".equals(type)){
                    Intent intent = new Intent();
                    // Hands only the plate number to MapActivity, under its EXTRA_PRE_DATA key.
                    intent.putExtra(MapActivity.EXTRA_PRE_DATA, dataList.get(position).getPlateNumber());
                    intent.setClass(CarStatusListActivity.this, MapActivity.class);
                    startActivity(intent);
                } else if ("3".equals(type)){
                    Intent intent = new Intent();
                    intent.putExtra(CarPathActivity.plateNumberKey, dataList.get(position).getPlateNumber());
                    // preBeginTime is sent as the path's begin time and backTime as its back time,
                    // so CarPathActivity queries the track between those two values.
                    intent.putExtra(CarPathActivity.beginTimeKey, dataList.get(position).getPreBeginTime());
                    intent.putExtra(CarPathActivity.backTimeKey, dataList.get(position).getBackTime());
                    intent.setClass(CarStatusListActivity.this, CarPathActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // Starts the refresh animation and fires onRefresh, which calls loadData, so the list
        // loads on entry without a pull.
        refreshLayout.autoRefresh();
    }

    /**
     * Each call fetches the full list for the current type and replaces what is shown.
     */
    public final void loadData() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.taskingListUrl);
        params.addQueryStringParameter("type", type);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(CarStatusListActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Stops the refresh spinner after any outcome, including an error, so the layout
                // never stays in the refreshing state.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String result) {
                CarStatusBean data = JsonUtils.fromJson(result, CarStatusBean.class);
                int status = data.getCode();
                // On a non-zero code the server message is shown, the code goes to
                // StatusUtils.redirectToLogin, and the rows already on screen are kept.
                if (status != 0) {
                    Toast.makeText(CarStatusListActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(status);

                    return;
                }
                List<CarStatusBean.DataBean> list = data.getData();
                // Clearing and then adding keeps the same list object the adapter was built with,
                // so notifyDataSetChanged shows the new rows.
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
