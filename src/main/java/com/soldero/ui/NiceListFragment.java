/*
 * Shows four ranking lists, all returned by one rankings request, each in its own vertical
 * RecyclerView. initViews binds each adapter to a list field that lives as long as the fragment.
 * loadList later refills those same list objects in place and notifies the adapter, so the
 * adapters are never replaced. Both the automatic refresh at view creation and a pull-to-refresh
 * go through loadList, and its onFinished closes the refresh indicator.
 */
package com.soldero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ChoiceScoreRankAdapter;
import adapter.DriveCarRankAdapter;
import adapter.GoodRankAdapter;
import adapter.MileRankAdapter;

import com.soldero.R;
import com.soldero.beans.NiceListBean;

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

public class NiceListFragment extends Fragment {
    public SmartRefreshLayout refreshLayout;

    public RecyclerView goodsRecycler;
    /**
     * Each list is created once and handed to its adapter in initViews. It must be mutated in
     * place, because reassigning the field would detach it from the adapter.
     */
    public List<NiceListBean.DataBean.GoodlistBean> goodsList = new ArrayList<>();
    public GoodRankAdapter goodsAdapter;

    public RecyclerView choiceRecycler;
    public List<NiceListBean.DataBean.ChoiceqstlistBean> choiceList = new ArrayList<>();
    public ChoiceScoreRankAdapter choiceAdapter;

    public RecyclerView carRecycler;
    public List<NiceListBean.DataBean.DrivecarlistBean> carList = new ArrayList<>();
    public DriveCarRankAdapter carAdapter;

    public RecyclerView mileRecycler;
    public List<NiceListBean.DataBean.MilelistBean> mileList = new ArrayList<>();
    public MileRankAdapter mileAdapter;

    private static final String ARG_PARAM1 = "param1";

    public String argument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when none were supplied, argument stays null.
        if (getArguments() != null) {
            argument = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nice_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setupRefresh uses refreshLayout and the adapters that
        // initViews creates.
        initViews(view);
        setupRefresh();
    }

    public final void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);

        goodsRecycler = view.findViewById(R.id.recycler_view_good_list);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager goodsManager = new LinearLayoutManager(getContext());
        goodsManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecycler.setLayoutManager(goodsManager);
        goodsAdapter = new GoodRankAdapter(goodsList);
        goodsRecycler.setAdapter(goodsAdapter);

        choiceRecycler = view.findViewById(R.id.recycler_view_choiceqst_list);
        LinearLayoutManager choiceManager = new LinearLayoutManager(getContext());
        choiceManager.setOrientation(LinearLayoutManager.VERTICAL);
        choiceRecycler.setLayoutManager(choiceManager);
        choiceAdapter = new ChoiceScoreRankAdapter(choiceList);
        choiceRecycler.setAdapter(choiceAdapter);

        carRecycler = view.findViewById(R.id.recycler_view_car);
        LinearLayoutManager carManager = new LinearLayoutManager(getContext());
        carManager.setOrientation(LinearLayoutManager.VERTICAL);
        carRecycler.setLayoutManager(carManager);
        carAdapter = new DriveCarRankAdapter(carList);
        carRecycler.setAdapter(carAdapter);

        mileRecycler = view.findViewById(R.id.recycler_view_mile);
        LinearLayoutManager mileManager = new LinearLayoutManager(getContext());
        mileManager.setOrientation(LinearLayoutManager.VERTICAL);
        mileRecycler.setLayoutManager(mileManager);
        mileAdapter = new MileRankAdapter(mileList);
        mileRecycler.setAdapter(mileAdapter);
    }

    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadList();
            }
        });
        // autoRefresh fires the listener at once, so the rankings load as soon as the view exists.
        refreshLayout.autoRefresh();
    }

    /**
     * A single GET to rankingsUrl returns all four rankings, and each one present in the reply
     * replaces the matching on-screen list.
     */
    public final void loadList() {
        final AuthRequestParams params = new AuthRequestParams(ApiUrls.rankingsUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NiceListBean resultBean = JsonUtils.fromJson(result, NiceListBean.class);
                // A non-zero code shows the server message, passes the code to redirectToLogin,
                // and keeps every list as it was.
                if (resultBean.getCode() != 0) {
                    Toast.makeText(x.app(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(resultBean.getCode());
                    return;
                }
                NiceListBean.DataBean bean = resultBean.getData();
                // A reply without data changes nothing. onFinished still runs, so the spinner
                // stops anyway.
                if (bean == null) {
                    return;
                }
                List<NiceListBean.DataBean.GoodlistBean> list_goodlist = bean.getGoodlist();
                List<NiceListBean.DataBean.ChoiceqstlistBean> list_choiceqstlist = bean.getChoiceqstlist();
                List<NiceListBean.DataBean.DrivecarlistBean> list_drivecarlist = bean.getDrivecarlist();
                List<NiceListBean.DataBean.MilelistBean> list_milelist = bean.getMilelist();

                // A list is replaced only when the reply contains it. A null list keeps the
                // previous rows, while an empty list clears them. For example, a reply with
                // goodlist [] and milelist null empties the goods ranking but leaves the mileage
                // ranking untouched.
                if (list_goodlist != null) {
                    goodsList.clear();
                    goodsList.addAll(list_goodlist);
                    // notifyDataSetChanged rebinds every visible row, because the whole content
                    // was swapped and no per-item changes are tracked.
                    goodsAdapter.notifyDataSetChanged();
                }
                if (list_choiceqstlist != null) {
                    choiceList.clear();
                    choiceList.addAll(list_choiceqstlist);
                    choiceAdapter.notifyDataSetChanged();
                }
                if (list_drivecarlist != null) {
                    carList.clear();
                    carList.addAll(list_drivecarlist);
                    carAdapter.notifyDataSetChanged();
                }
                if (list_milelist != null) {
                    mileList.clear();
                    mileList.addAll(list_milelist);
                    mileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only printed, with no toast, and the lists keep their current rows.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the indicator closes on
                // every outcome, including the early returns above.
                refreshLayout.finishRefresh();
            }
        });
    }
}
