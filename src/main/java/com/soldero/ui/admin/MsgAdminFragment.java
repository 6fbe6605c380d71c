/*
 * Shows the admin message tab: eight counters, one per schedule status group, loaded from the
 * admin remind endpoint on pull-to-refresh. onViewCreated looks up the refresh layout, the counter
 * TextViews and their clickable layouts, then initRefresh attaches the refresh listener and starts
 * the first load. Each refresh fetches every count again and overwrites all eight texts, with no
 * paging. Tapping a counter's layout opens MsgAdminListActivity with a status code that the list
 * sends to the server as its "type" filter.
 */
package com.soldero.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soldero.R;
import com.soldero.beans.MsgAdminBean;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.common.Callback;
import org.xutils.x;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class MsgAdminFragment extends Fragment implements View.OnClickListener{
    /**
     * Holds the "param1" string argument when one was supplied; otherwise null.
     */
    public String argument;

    /**
     * The refresh layout and the eight counter TextViews are all assigned in initViews and filled
     * by loadCounts.
     */
    public SmartRefreshLayout refreshLayout;
    public TextView waitApproveView;
    public TextView approveView;
    public TextView dispatchCarView;
    public TextView completedView;
    public TextView cancelView;
    public TextView unconfirmedView;
    public TextView rejectView;
    public TextView taskingView;

    public MsgAdminFragment() {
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
        return inflater.inflate(R.layout.fragment_msg_admin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Must run before initRefresh, which uses refreshLayout assigned here.
        initViews(view);

        initRefresh();
    }

    public final void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);

        waitApproveView = view.findViewById(R.id.tv_wait_approve);
        approveView = view.findViewById(R.id.tv_approve);
        dispatchCarView = view.findViewById(R.id.tv_dispatch_car);
        completedView = view.findViewById(R.id.tv_completed);
        cancelView = view.findViewById(R.id.tv_cancel);
        unconfirmedView = view.findViewById(R.id.tv_unconfirmed);
        rejectView = view.findViewById(R.id.tv_reject);
        taskingView = view.findViewById(R.id.tv_tasking);

        // Clicks are taken on the enclosing layouts, not on the counter TextViews; each layout id
        // is matched to a status code in onClick.
        view.findViewById(R.id.layout_wait_approve).setOnClickListener(this);
        view.findViewById(R.id.layout_approve).setOnClickListener(this);
        view.findViewById(R.id.layout_dispatch_car).setOnClickListener(this);
        view.findViewById(R.id.layout_completed).setOnClickListener(this);
        view.findViewById(R.id.layout_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_unconfirmed).setOnClickListener(this);
        view.findViewById(R.id.layout_reject).setOnClickListener(this);
        view.findViewById(R.id.layout_tasking).setOnClickListener(this);
    }

    public final void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each pull-to-refresh fetches all counts again.
                loadCounts();
            }
        });
        // Fires the refresh listener once, so the counts load when the view is first shown.
        refreshLayout.autoRefresh();
    }

    public final void loadCounts() {
        // No query parameters are added here; the request is just the endpoint.
        AuthRequestParams params = new AuthRequestParams(ApiUrls.adminRemindListUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsgAdminBean resultBean = JsonUtils.fromJson(result, MsgAdminBean.class);
                // A non-zero code shows the server message and passes the code to
                // StatusUtils.redirectToLogin; the counters keep their previous values.
                if (resultBean.getCode() != 0) {
                    Toast.makeText(x.app(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(resultBean.getCode());
                } else {
                    MsgAdminBean.DataBean dataBean = resultBean.getData();
                    // A success response without data shows a toast and leaves the counters
                    // unchanged.
                    if (dataBean == null) {
                        Toast.makeText(x.app(),"resultBean.getData() == null", Toast.LENGTH_SHORT).show();
                    } else {
                        // Appending "" turns each count into a String, so setText shows it as
                        // text; with an int count, setText(int) would instead treat the number as
                        // a resource id.
                        waitApproveView.setText(dataBean.getWaitApprove() + "");
                        approveView.setText(dataBean.getApprove() + "");
                        dispatchCarView.setText(dataBean.getDispatchCar() + "");
                        completedView.setText(dataBean.getCompleted() + "");
                        cancelView.setText(dataBean.getCancel() + "");
                        unconfirmedView.setText(dataBean.getUnconfirmed() + "");
                        rejectView.setText(dataBean.getReject() + "");
                        taskingView.setText(dataBean.getTasking() + "");
                    }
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

            @Override
            public void onFinished() {
                // Only the refresh indicator is stopped, since this screen has no load-more.
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, so every click starts MsgAdminListActivity, even
        // for an id that matches no case.
        Intent intent = new Intent();
        intent.setClass(getActivity(), MsgAdminListActivity.class);

        // Each tile puts its own status code under PRE_STATUS_EXTRA; a view with no matching case
        // adds no extra, and the list then reads its default of -1.
        switch (v.getId()) {
            case R.id.layout_wait_approve:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 10);
                break;
            case R.id.layout_approve:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 11);
                break;
            case R.id.layout_dispatch_car:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 0);
                break;
            case R.id.layout_completed:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 3);
                break;
            case R.id.layout_cancel:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 4);
                break;
            case R.id.layout_unconfirmed:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 1);
                break;
            case R.id.layout_reject:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 12);
                break;
            case R.id.layout_tasking:
                intent.putExtra(MsgAdminListActivity.PRE_STATUS_EXTRA, 2);
                break;
        }

        startActivity(intent);
    }
}
