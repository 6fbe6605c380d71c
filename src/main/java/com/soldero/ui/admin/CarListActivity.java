/*
 * Shows a list of cars passed in through the launching Intent, lets the user narrow it by typing
 * part of a plate number, and returns the tapped car to the caller. sourceList holds the full list
 * and filteredList the visible subset. The adapter is built over filteredList itself, so the
 * filter edits that list in place and then notifies the adapter. Tapping a row sets result code
 * 1001, puts the car under the "car" extra and closes the screen.
 */
package com.soldero.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldero.R;
import com.soldero.beans.CarsBean;

import java.util.ArrayList;
import java.util.List;

import adapter.CarsAdapter;
import base.BaseActivity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class CarListActivity extends BaseActivity {
    /**
     * Full, unfiltered list read from the EXTRA_PRE_DATA extra; nothing here modifies it.
     */
    public List<CarsBean.DataBean> sourceList;
    /**
     * The same list object the adapter displays, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    public List<CarsBean.DataBean> filteredList = new ArrayList<>();
    public CarsAdapter adapter;
    public EditText searchEditText;

    public static String EXTRA_PRE_DATA = "pre_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);
    }

    @Override
    public void initParams() {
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

        searchEditText = findViewById(R.id.toolbar_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the visible list on every edit by a case-insensitive substring match on
                // plate number. For example, typing "ab1" keeps "AB123", and empty text keeps
                // every car because any string contains the empty string.
                filteredList.clear();
                for (int i=0; i<sourceList.size(); i++){
                    if (sourceList.get(i).getPlateNumber().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(sourceList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        sourceList = (List<CarsBean.DataBean>) getIntent().getSerializableExtra(EXTRA_PRE_DATA);
        // Seeds the visible list with every car so the screen opens unfiltered.
        filteredList.addAll(sourceList);
    }

    @Override
    public void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new CarsAdapter(filteredList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(CarListActivity.this, LinearLayoutManager.VERTICAL));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes the filtered list, which is the one on screen, not sourceList.
                CarsBean.DataBean car = filteredList.get(position);

                Intent intent = new Intent();
                intent.putExtra("car", car);
                // The caller reads the chosen car from the "car" extra when the result code is
                // 1001.
                setResult(1001, intent);

                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
