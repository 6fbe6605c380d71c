/*
 * Hosts four fragments declared in the layout and switches between them from a bottom radio group.
 * initViews looks the fragments up by id, shows the first one, and then registers
 * onCheckedChanged, which maps each of the four radio ids to a tab index for showTab. Switching
 * shows one fragment and hides the other three in a single transaction, so all four keep their
 * state while hidden.
 */
package com.soldero.ui.driver;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldero.R;
import com.soldero.ui.MyFragment;
import com.soldero.ui.NiceListFragment;
import com.soldero.ui.admin.MsgAdminFragment;

import base.BaseActivity;

/**
 * 司机的Tab
 */
public class HomeDriverActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Set in initViews; showTab uses it and must not run before it is set.
     */
    public FragmentManager fragmentManager;

    public HomeDriverFragment homeFragment;
    public MsgAdminFragment msgFragment;
    public NiceListFragment niceListFragment;
    public MyFragment myFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_driver);
    }

    @Override
    public void initViews() {
        super.initViews();

        //拿到Fragment管理器
        fragmentManager = getSupportFragmentManager();

        //找到所有Fragment
        homeFragment = (HomeDriverFragment)fragmentManager.findFragmentById(R.id.fragment0);
        // The casts assume each layout slot holds the matching fragment type; a different fragment
        // there throws ClassCastException here.
        msgFragment = (MsgAdminFragment)fragmentManager.findFragmentById(R.id.fragment1);
        niceListFragment = (NiceListFragment)fragmentManager.findFragmentById(R.id.fragment2);
        myFragment = (MyFragment)fragmentManager.findFragmentById(R.id.fragment3);
        //隐藏界面
        showTab(0);

        // The listener is attached after showTab(0), so the initial tab is shown directly rather
        // than through onCheckedChanged.
        RadioGroup rg = findViewById(R.id.rgroup);
        rg.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initEmpty() {

    }

    /**
     * 显示界面
     */
    public final void showTab(int id) {
        // Each case passes exactly one fragment to show and the other three to hide, then commits.
        // An id outside 0 to 3 matches no case, so the transaction that was begun is left without
        // any of these calls.
        FragmentTransaction t = fragmentManager.beginTransaction();

        switch(id){
            case 0:
                //界面里面只显示一个控件 show  让他显示
                t.show(homeFragment);
                //让其他页面隐藏
                t.hide(msgFragment);
                t.hide(niceListFragment);
                t.hide(myFragment);
                //自动提交事务。
                t.commit();
                break;
            case 1:
                t.hide(homeFragment);
                t.show(msgFragment);
                t.hide(niceListFragment);
                t.hide(myFragment);
                //自动提交事务。
                t.commit();
                break;
            case 2:
                t.hide(homeFragment);
                //让其他页面隐藏
                t.hide(msgFragment);
                t.show(niceListFragment);
                t.hide(myFragment);
                //自动提交事务。
                t.commit();
                break;
            case 3:
                t.hide(homeFragment);
                //让其他页面隐藏
                t.hide(msgFragment);
                t.hide(niceListFragment);
                t.show(myFragment);
                //自动提交事务。
                t.commit();
                break;
        }
    }

    /**
     * 点击了哪一个里面
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids other than these four match no case and leave the current tab showing.
        switch(checkedId){
            case R.id.rbtn0_bottom:
                showTab(0);
                break;
            case R.id.rbtn1_bottom:
                showTab(1);
                break;
            case R.id.rbtn2_bottom:
                showTab(2);
                break;
            case R.id.rbtn3_bottom:
                showTab(3);
                break;
        }
    }
}
