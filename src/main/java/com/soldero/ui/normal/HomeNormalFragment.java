/*
 * Shows a paged list of records fetched from the schedule list endpoint, with a header holding
 * shortcuts to applying and to the approval list. Pull-to-refresh resets the page counter to 1 and
 * reloads, while load-more asks for the next page; a successful response clears the shared records
 * list on page 1, appends the data and advances the counter. The records list is the same object
 * the adapter displays, so it is changed in place and the adapter notified. Set-up order matters:
 * initRecyclerView assigns refreshLayout, which initRefresh and onResume then use, and onResume
 * reloads when the application-wide needRefresh flag is set.
 */
package com.soldero.ui.normal;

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
import com.soldero.ui.admin.ApplyCarActivity;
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
import app.common.PrefsUtils;
import app.common.StatusUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class HomeNormalFragment extends Fragment
        implements View.OnClickListener {
    /**
     * argument is set only when arguments were supplied; otherwise it stays null.
     */
    private static final String ARG_PARAM1 = "param1";

    public String argument;

    public RecordListAdapter adapter;
    /**
     * Holds the next page to request, not the last one loaded: it starts at 1, is reset to 1 on
     * refresh and rises by one after each successful load, so after the first load it is 2.
     */
    public int page = 1;
    /**
     * Handed to the adapter as its data, so it must be cleared and filled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    public List<RecordListBean.DataBean> records = new ArrayList<>();
    public SmartRefreshLayout refreshLayout;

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initRecyclerView must run first because it assigns refreshLayout, which initRefresh
        // dereferences.
        initRecyclerView(view);
        initRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading so a later resume does not reload again;
        // autoRefresh goes through the refresh listener, which also sets page to 1.
        if (FrameApplication.needRefresh) {
            FrameApplication.needRefresh = false;
            page = 1;
            refreshLayout.autoRefresh();
        }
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

    public final void initHeaderView(View view) {
        View layoutApply = view.findViewById(R.id.layout_apply_car);
        layoutApply.setOnClickListener(this);

        View layoutAgree = view.findViewById(R.id.layout_agree_car);
        layoutAgree.setOnClickListener(this);

        LoginBean.DataBean loginUser = PrefsUtils.getCurrentUser(getActivity());
        // The approval shortcut shows only when a stored user exists with approve equal to 1;
        // INVISIBLE still keeps its space in the header.
        if (loginUser != null && loginUser.getApprove() == 1)
        {
            layoutAgree.setVisibility(View.VISIBLE);
        } else
        {
            layoutAgree.setVisibility(View.INVISIBLE);
        }
    }

    // 列表
    public final void initRecyclerView(View view)
    {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordListAdapter(records);
        recyclerView.setAdapter(adapter);

        // Inflated against the list for layout parameters but not attached, since the adapter adds
        // it as a header row.
        View headerView = getLayoutInflater().inflate(R.layout.header_home_normal, recyclerView, false);
        adapter.addHeaderView(headerView);
        initHeaderView(headerView);

        // 单击响应事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // The position is used directly as an index into records, the adapter's data list,
                // to read the id passed on.
                int id = records.get(position).getId();

                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtra(DetailActivity.PRE_ID, id);
                startActivity(intent);
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        View emptyView = View.inflate(getActivity(), R.layout.view_empty, null);
        // The empty view is enabled together with the header, so with zero records the header
        // shortcuts remain visible above the empty placeholder.
        adapter.setEmptyView(emptyView);
        adapter.setUseEmpty(true);
        adapter.setHeaderWithEmptyEnable(true);
    }

    public final void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Load-more keeps the current page value, which the last successful load already
                // advanced to the next page.
                loadRecords();
            }
        });
        // Triggers the first load through the refresh listener, so the initial request uses page
        // 1.
        refreshLayout.autoRefresh();
    }

    // 动态取列表信息
    public final void loadRecords() {
        AuthRequestParams params = new AuthRequestParams(ApiUrls.scheduleListUrl);
        // Only the page number is added here; the request is built with AuthRequestParams rather
        // than plain RequestParams.
        params.addQueryStringParameter("page", page);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Toasts use the xUtils application context, so showing them does not depend on
                // the fragment still being attached.
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                RecordListBean recordList = JsonUtils.fromJson(result, RecordListBean.class);
                // On a nonzero code the message is shown and the code is handed to
                // StatusUtils.redirectToLogin; page is not advanced, so a retry asks for the same
                // page.
                if (recordList.getCode() != 0) {
                    Toast.makeText(x.app(), recordList.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(recordList.getCode());
                } else {
                    // Page 1 replaces the list and later pages append: a refresh clears, adds page
                    // 1 and sets page to 2, then a load-more appends page 2 and sets page to 3.
                    if (page == 1) {
                        records.clear();
                    }
                    records.addAll(recordList.getData());
                    adapter.notifyDataSetChanged();
                    page++;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Both are called because the callback does not know whether a refresh or a
                // load-more started the request, and it runs after success or error alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the two header shortcut clicks; other ids are ignored.
        switch (v.getId()) {
            case R.id.layout_apply_car:
                openApplyCar();
                break;
            case R.id.layout_agree_car:
                openAgreeList();
                break;
        }
    }
}
