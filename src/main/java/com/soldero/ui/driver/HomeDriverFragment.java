/*
 * Shows the driver's paged schedule list with pull-to-refresh and load-more, above a header whose
 * set-out area opens DetailSetoutActivity. onViewCreated builds the RecyclerView and adapter over
 * the shared records list. It then calls initRefresh, which wires the refresh layout and starts an
 * automatic refresh; the refresh listener resets page and calls requestList. requestList fetches
 * the current page, replaces or extends records and advances page. Tapping a row opens
 * DetailActivity with that record's id, and onResume repeats the reload when the app-wide
 * FrameApplication.needRefresh flag is set.
 */
package com.soldero.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.beans.RecordListBean;
import com.soldero.ui.status.DetailActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.RecordListAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 司机首页
 */
public class HomeDriverFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";

    public String argument;

    public RecordListAdapter adapter;
    public SmartRefreshLayout refreshLayout;

    /**
     * Next page to request. A value of 1 means the next success replaces records instead of
     * appending to them, and page advances only after a successful response.
     */
    public int page = 1;
    /**
     * Backing list handed to the adapter by reference, so requestList changes it in place and then
     * only needs notifyDataSetChanged.
     */
    public List<RecordListBean.DataBean> records = new ArrayList<>();

    public HomeDriverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_admin, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so setting it once causes one reload.
        // refreshLayout is already set here because onViewCreated runs before onResume.
        if (FrameApplication.needRefresh) {
            FrameApplication.needRefresh = false;

            page = 1;
            // autoRefresh fires the OnRefreshListener set in initRefresh, which also resets page
            // and then calls requestList.
            refreshLayout.autoRefresh();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView(view);        //列表
        initRefresh();               //下拉刷新和加载更多
    }

    /**
     * 出车
     */
    public final void openSetoutDetail() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DetailSetoutActivity.class);
        startActivity(intent);
    }

    /**
     * 出车事件
     */
    public final void bindSetoutClick(View view) {
        view.findViewById(R.id.layout_setout_car).setOnClickListener(this);
    }

    /**
     * 初始化列表
     */
    public final void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is assigned here, so requestList and the listeners below depend on
        // initRecyclerView having run first.
        recyclerView.setAdapter(adapter = new RecordListAdapter(records));     //列表
        View headerView = getLayoutInflater().inflate(R.layout.header_home_driver, recyclerView, false);   //添加头部视图
        adapter.addHeaderView(headerView);
        // The header comes from its own layout, so the set-out view is looked up inside the header
        // rather than in the fragment view.
        bindSetoutClick(headerView);   //出车点击绑定

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> bindingAdapter, View itemView, int position) {
                // Reads the row's id from records by the callback position and passes it to
                // DetailActivity under DetailActivity.PRE_ID.
                int id = records.get(position).getId();
                //跳转
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtra(DetailActivity.PRE_ID, id);
                startActivity(intent);
            }
        });

        //暂无数据视图
        View emptyView = View.inflate(getActivity(), R.layout.view_empty, null);
        adapter.setEmptyView(emptyView);
        //打开空数据视图
        adapter.setUseEmpty(true);
        // Keeps the header visible while the empty view shows, so the set-out entry stays
        // reachable when there are no records.
        adapter.setHeaderWithEmptyEnable(true);

        // refreshLayout must be set before initRefresh runs, and onViewCreated ensures this by
        // calling this method first.
        refreshLayout = view.findViewById(R.id.refresh_layout);
    }

    /**
     * 初始化刷新
     */
    public final void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                requestList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more leaves page alone, so it requests whatever page the last success
                // advanced to.
                requestList();
            }
        });
        //开始刷新
        refreshLayout.autoRefresh();
    }

    /**
     * 请求列表数据
     */
    public final void requestList() {
        //请求列表
        AuthRequestParams params = new AuthRequestParams(ApiUrls.scheduleListUrl);
        // Example: the first success on page 1 leaves page at 2; a load-more then requests page 2
        // and, on success, leaves page at 3. A failed response leaves page unchanged, so the next
        // attempt repeats the same page.
        params.addQueryStringParameter("page", page);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RecordListBean ret = JsonUtils.fromJson(result, RecordListBean.class);
                // A nonzero code is a server-side failure. Its message is shown and the code goes
                // to StatusUtils.redirectToLogin, while records and page stay as they were.
                if (ret.getCode() != 0) {
                    Toast.makeText(x.app(), ret.getMsg(), Toast.LENGTH_SHORT).show();
                    //判断跳转
                    StatusUtils.redirectToLogin(ret.getCode());
                } else {
                    if (page == 1) {
                        // Clearing only on page 1 makes a refresh replace the list and a load-more
                        // extend it.
                        records.clear();
                    }
                    records.addAll(ret.getData());
                    adapter.notifyDataSetChanged();
                    page++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // onFinished runs after success, error or cancel, and it stops both indicators
            // whichever gesture started the request.
            @Override
            public void onFinished() {
                //停止刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 控件触发事件
     */
    @Override
    public void onClick(View v) {
        // Only the header's set-out area is registered with this listener, through
        // bindSetoutClick.
        switch (v.getId()) {
            case R.id.layout_setout_car:
                openSetoutDetail();   //出车
                break;
        }
    }
}
