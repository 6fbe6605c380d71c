/*
 * Shows the admin home tab: a vertical list of schedule records fetched page by page from the
 * schedule list endpoint, under a header of shortcut tiles that open other screens. onViewCreated
 * builds the list, which also looks up refreshLayout, before initRefreshLayout wires
 * pull-to-refresh and load-more and starts the first load. Both listeners call loadRecords, which
 * shares the page field with them: refresh resets it to 1, a successful page-1 response replaces
 * dataList, and each successful response appends its items and advances page. onResume reloads
 * from page 1 whenever the app-wide FrameApplication.needRefresh flag is set.
 */
package com.soldero.ui.admin;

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
import com.soldero.beans.LoginBean;
import com.soldero.beans.RecordListBean;
import com.soldero.ui.AgreeListActivity;
import com.soldero.ui.status.DetailActivity;

import adapter.RecordListAdapter;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PrefsUtils;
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

public class HomeAdminFragment extends Fragment implements View.OnClickListener{

    /**
     * Holds the "param1" string argument when the fragment was created with arguments; otherwise
     * it stays null.
     */
    public String argument;
    /**
     * Next page number to request; 1 means the next successful response replaces the list instead
     * of extending it.
     */
    public int page = 1;

    public SmartRefreshLayout refreshLayout;
    /**
     * Given to the adapter at construction; loadRecords clears and appends to this same list and
     * then calls notifyDataSetChanged, and the item click handler indexes into it.
     */
    public List<RecordListBean.DataBean> dataList = new ArrayList<>();
    public RecordListAdapter adapter;

    public HomeAdminFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_admin, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshLayout is assigned in initRecyclerView from onViewCreated, so it is set by the
        // time onResume runs; the flag is cleared first so one request to refresh causes one
        // reload.
        if (FrameApplication.needRefresh) {
            FrameApplication.needRefresh = false;
            page = 1;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Must run before initRefreshLayout, because it is what assigns refreshLayout, which
        // initRefreshLayout dereferences.
        initRecyclerView(view);

        initRefreshLayout();
    }

    /**
     * Routes every tile's click to onClick; the approval tile is VISIBLE only when a current user
     * is stored and getApprove() returns 1, otherwise INVISIBLE, which hides it but keeps its
     * space in the header.
     */
    public final void initHeader(View headerView) {
        headerView.findViewById(R.id.layout_paiche_manager).setOnClickListener(this);
        headerView.findViewById(R.id.layout_apply_car).setOnClickListener(this);
        View agreeView = headerView.findViewById(R.id.layout_agree_car);
        agreeView.setOnClickListener(this);
        headerView.findViewById(R.id.layout_car_status).setOnClickListener(this);
        headerView.findViewById(R.id.layout_car_locate).setOnClickListener(this);
        headerView.findViewById(R.id.layout_car_path).setOnClickListener(this);

        LoginBean.DataBean dataBean = PrefsUtils.getCurrentUser(getActivity());
        if (dataBean != null && 1 == dataBean.getApprove()) {
            agreeView.setVisibility(View.VISIBLE);
        } else {
            agreeView.setVisibility(View.INVISIBLE);
        }
    }

    public final void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordListAdapter(dataList);
        recyclerView.setAdapter(adapter);

        // Inflated with the RecyclerView as parent but not attached, so it gets list layout params
        // and is then handed to the adapter as a header.
        View headerView = getLayoutInflater().inflate(R.layout.header_home_admin, recyclerView, false);
        adapter.addHeaderView(headerView);
        initHeader(headerView);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The click position is used directly as the index into dataList.
                RecordListBean.DataBean dataBean = dataList.get(position);
                int id = dataBean.getId();

                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                // DetailActivity receives the record's id under its PRE_ID key.
                intent.putExtra(DetailActivity.PRE_ID, id);
                startActivity(intent);
            }
        });

        // refreshLayout is looked up here rather than in initRefreshLayout, which depends on this
        // assignment.
        refreshLayout = view.findViewById(R.id.refresh_layout);
        View emptyView = View.inflate(getActivity(), R.layout.view_empty, null);
        adapter.setEmptyView(emptyView);
        // Keeps the header shown alongside the empty view, so the shortcut tiles stay usable when
        // there are no records.
        adapter.setHeaderWithEmptyEnable(true);
    }

    public final void openAgreeList() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AgreeListActivity.class);
        startActivity(intent);
    }

    public final void openApplyCar() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ApplyCarActivity.class);
        startActivity(intent);
    }

    public final void openDispatchManager() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DispatchManagerActivity.class);
        startActivity(intent);
    }

    /**
     * The three car screens all open CarStatusListActivity and differ only in the typeKey extra:
     * "" here, "2" for locate and "3" for path.
     */
    public final void openCarStatus() {
        Intent intent = new Intent();
        intent.putExtra(CarStatusListActivity.typeKey, "");
        intent.setClass(getActivity(), CarStatusListActivity.class);
        startActivity(intent);
    }

    public final void openCarLocate() {
        Intent intent = new Intent();
        intent.putExtra(CarStatusListActivity.typeKey, "2");
        intent.setClass(getActivity(), CarStatusListActivity.class);
        startActivity(intent);
    }

    public final void openCarPath() {
        Intent intent = new Intent();
        intent.putExtra(CarStatusListActivity.typeKey, "3");
        intent.setClass(getActivity(), CarStatusListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only ids registered in initHeader reach a case; any other view falls through to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.layout_paiche_manager:
                openDispatchManager();
                break;
            case R.id.layout_agree_car:
                openAgreeList();
                break;
            case R.id.layout_apply_car:
                openApplyCar();
                break;
            case R.id.layout_car_status:
                openCarStatus();
                break;
            case R.id.layout_car_locate:
                openCarLocate();
                break;
            case R.id.layout_car_path:
                openCarPath();
                break;
            default:
                break;
        }
    }

    /**
     * Refresh restarts from page 1, while load-more requests whatever page currently holds;
     * autoRefresh fires the refresh listener to make the first load.
     */
    public final void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadRecords();
            }
        });

        refreshLayout.autoRefresh();
    }

    public final void loadRecords() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.scheduleListUrl);
        // The current page is sent as the "page" query parameter.
        params.addQueryStringParameter("page", page);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RecordListBean recordListBean = JsonUtils.fromJson(result, RecordListBean.class);
                // A non-zero code shows the server's message and passes the code to
                // StatusUtils.redirectToLogin; dataList and page are left as they were.
                if (recordListBean.getCode() != 0) {
                    Toast.makeText(x.app(), recordListBean.getMsg(), Toast.LENGTH_SHORT).show();

                    StatusUtils.redirectToLogin(recordListBean.getCode());
                } else {
                    //首页，需要把数据源清空
                    if (page == 1) {
                        // Example: after pages 1 and 2 have loaded, page is 3; a pull-to-refresh
                        // sets page to 1, this clears the list, the new page-1 items are added and
                        // page becomes 2.
                        dataList.clear();
                    }

                    List<RecordListBean.DataBean> data = recordListBean.getData();
                    dataList.addAll(data);
                    adapter.notifyDataSetChanged();

                    // page advances only after a successful response, so a failed load-more asks
                    // for the same page again.
                    page++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network and parse failures surface as a toast of the exception text; the list
                // and page stay unchanged.
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel; both indicators are stopped
                // because either the refresh or the load-more listener may have started this
                // request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
