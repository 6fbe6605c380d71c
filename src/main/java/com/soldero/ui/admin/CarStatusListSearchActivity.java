/*
 * Runs a keyword search over vehicle status records and shows the matches in a paged,
 * pull-to-refresh list. The status filter arrives as an intent extra in initToolbar. It decides
 * both the type parameter that loadData sends and where tapping a row leads. Submitting a
 * non-empty keyword from the keyboard triggers a refresh, which resets page to 1 and calls
 * loadData; loading more calls loadData with the current page. loadData replaces dataList on page
 * 1, appends on later pages, and advances page only after a successful response.
 */
package com.soldero.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class CarStatusListSearchActivity extends BaseActivity {
    /**
     * Built in initViews over dataList and statusType, so statusType must already be read from the
     * intent when initViews runs.
     */
    public CarStatusAdapter adapter;
    /**
     * Intent extra key for the status filter; the code handles "", "2" and "3", and with any other
     * value loadData sends no type and row taps do nothing.
     */
    public static String EXTRA_PRE_DATA="pre_data";

    @Override
    public void initEvents() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before loading so that onSuccess clears the old results instead of
                // appending to them.
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Page is not changed here: it already points at the next page because onSuccess
                // advanced it after the previous load.
                loadData();
            }
        });
    }

    @Override
    public void initToolbar() {
        // Read before initViews hands it to the adapter and before any request, since loadData and
        // the row click handler both branch on it.
        statusType = getIntent().getStringExtra(EXTRA_PRE_DATA);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit=findViewById(R.id.toolbar_et);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断一下当用户点击搜索按钮的时候再进行数据请求
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Not stored: loadData reads the edit text again, so each refresh or load more
                    // uses whatever keyword is in the box at that moment.
                    String key = searchEdit.getText().toString().trim();
                    //判断输入的关键字是否为空
                    if (TextUtils.isEmpty(key)) {
                        Toast.makeText(CarStatusListSearchActivity.this, "请输入搜索文字", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    //请求网络数据
                    refreshLayout.autoRefresh();
                }
                return false;
            }
        });

    }

    @Override
    public void initViews() {
        refreshLayout=findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarStatusAdapter(dataList, statusType);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Row taps follow the same filter as the request: the all view opens the detail
                // page only for records with status 2, the running view opens the map for the
                // plate number, and the completed view opens the path screen with the plate and
                // the pre-begin and back times.
                if("".equals(statusType)){
                    if(dataList.get(position).getStatus()==2){
                        Intent intent = new Intent();
                        intent.putExtra(DetailActivity.PRE_ID, dataList.get(position).getId());
                        intent.setClass(CarStatusListSearchActivity.this, DetailActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(CarStatusListSearchActivity.this, "此车辆没有在执行任务", Toast.LENGTH_SHORT).show();
                    }
                }else if("2".equals(statusType)){
                    Intent intent = new Intent();
                    intent.putExtra(MapActivity.EXTRA_PRE_DATA, dataList.get(position).getPlateNumber());
                    intent.setClass(CarStatusListSearchActivity.this, MapActivity.class);
                    startActivity(intent);
                }else if("3".equals(statusType)){
                    Intent intent = new Intent();
                    intent.putExtra(CarPathActivity.plateNumberKey, dataList.get(position).getPlateNumber());
                    intent.putExtra(CarPathActivity.beginTimeKey, dataList.get(position).getPreBeginTime());
                    intent.putExtra(CarPathActivity.backTimeKey, dataList.get(position).getBackTime());
                    intent.setClass(CarStatusListSearchActivity.this, CarPathActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_status_list_search);

    }

    /**
     * Shared with the adapter; loadData clears and appends to this same list instance and then
     * notifies the adapter.
     */
    public List<CarStatusBean.DataBean> dataList=new ArrayList<>();
    public EditText searchEdit;
    public String statusType;
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh, and is incremented after each
     * successful load.
     */
    public int page=1;
    public SmartRefreshLayout refreshLayout;

    public final void loadData() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.searchUrl);
        params.addQueryStringParameter("keyword", searchEdit.getText().toString().trim());
        params.addQueryStringParameter("page", page);
        // Maps the filter to the type sent to the server: "" to all, "2" to running, "3" to
        // completed.
        if ("" .equals(statusType)){
            params.addQueryStringParameter("type", "all");
        }else if("2".equals(statusType)){
            params.addQueryStringParameter("type", "running");
        }else if("3".equals(statusType)){
            params.addQueryStringParameter("type", "completed");
        }

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(CarStatusListSearchActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Both are finished on every outcome, because the same request serves
                // pull-to-refresh and load-more and this callback does not know which one started
                // it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                CarStatusBean bean= JsonUtils.fromJson(result, CarStatusBean.class);
                // A nonzero code shows the server message and hands the code to
                // StatusUtils.redirectToLogin; the list and page stay unchanged, so the next load
                // more asks for the same page again.
                if (bean.getCode()!=0){
                    Toast.makeText(CarStatusListSearchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(bean.getCode());
                }else{
                    List<CarStatusBean.DataBean> list=bean.getData();
                    //如果是第一页要清空原来缓存的数据
                    if (page==1){
                        dataList.clear();
                    }
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Example: a refresh loads page 1, clears and fills the list, and sets page to
                    // 2; a load more then fetches page 2, appends it and sets page to 3.
                    page++;
                }
            }
        });
    }
}
