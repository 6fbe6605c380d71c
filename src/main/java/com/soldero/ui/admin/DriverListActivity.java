/*
 * Shows a list of drivers passed in by the caller, narrows it by name as the user types, and
 * returns the driver that is tapped. allDrivers holds the full list read from the intent, and
 * filteredDrivers is the list given to the adapter, rebuilt from allDrivers on every edit. A tap
 * reads from filteredDrivers, so the position matches what is on screen, and the driver goes back
 * under the key driver with result code 1002.
 */
package com.soldero.ui.admin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.CarBindDriverBean;

import adapter.CarBindDriverAdapter;
import base.BaseActivity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机列表
 *
 */
public class DriverListActivity extends BaseActivity {
    /**
     * Intent key under which the caller passes the full driver list as a Serializable.
     */
    public static String EXTRA_PRE_DATA = "pre_data";
    public List<CarBindDriverBean.DataBean.DriversBean> allDrivers;
    /**
     * Created up front so the adapter can be built over it whether or not the intent list has
     * already been read.
     */
    public List<CarBindDriverBean.DataBean.DriversBean> filteredDrivers = new ArrayList<>();
    public CarBindDriverAdapter adapter;
    public EditText searchEditText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initSearchContainer();

        // filteredDrivers starts as a full copy, so every driver is listed before any search.
        allDrivers = (List<CarBindDriverBean.DataBean.DriversBean>) getIntent().getSerializableExtra(EXTRA_PRE_DATA);
        filteredDrivers.addAll(allDrivers);
    }

    private void initSearchContainer() {
        searchEditText = findViewById(R.id.toolbar_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filteredDrivers.clear();
                // Rebuilds from allDrivers on every edit, so deleting characters widens the
                // results again.
                for (int i = 0; i < allDrivers.size(); ++i) {
                    // Case-insensitive substring match on the name: typing ab keeps names
                    // containing ab or AB, and empty text keeps every driver because any string
                    // contains the empty string.
                    if (allDrivers.get(i).getName().toLowerCase().contains(editable.toString().toLowerCase())) {
                        filteredDrivers.add(allDrivers.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarBindDriverAdapter(filteredDrivers);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position refers to the filtered list, which is what the adapter displays.
                CarBindDriverBean.DataBean.DriversBean driver = filteredDrivers.get(position);
                Intent intent = new Intent();
                intent.putExtra("driver", driver);
                // The caller receives the driver under the key driver and must check for result
                // code 1002.
                setResult(1002, intent);
                finish();
            }
        });
    }

    /**
     * Nothing is loaded from the network; all data comes from the intent.
     */
    @Override
    public void loadData() {
    }

}
