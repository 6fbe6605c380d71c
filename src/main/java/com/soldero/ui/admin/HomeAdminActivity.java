/*
 * Hosts four tab fragments declared in the layout and switches between them with a bottom radio
 * group. initViews looks up each fragment by its container id, shows the first one, and then
 * attaches the radio group listener. That listener maps each button id to an index for
 * showFragment, which shows one fragment and hides the other three in a single transaction.
 */
package com.soldero.ui.admin;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldero.R;
import com.soldero.ui.MyFragment;
import com.soldero.ui.NiceListFragment;

import home.BaseHomeActivity;

/**
 * 工作人员首页
 *
 */
public class HomeAdminActivity extends BaseHomeActivity
        implements RadioGroup.OnCheckedChangeListener {
    public FragmentManager fragmentManager;
    public HomeAdminFragment homeFragment;
    public MsgAdminFragment msgFragment;
    public NiceListFragment niceListFragment;
    public MyFragment myFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin);
    }


    /**
     * No toolbar is set up on this screen.
     */
    @Override
    public void initToolbar() {
    }


    @Override
    public void initViews() {
        super.initViews();

        // The fragments come from the layout by container id and none is created here, so each id
        // must hold a fragment of the type it is cast to.
        fragmentManager = getSupportFragmentManager();
        homeFragment = (HomeAdminFragment) fragmentManager.findFragmentById(R.id.fragment0);
        msgFragment = (MsgAdminFragment) fragmentManager.findFragmentById(R.id.fragment1);
        niceListFragment = (NiceListFragment) fragmentManager.findFragmentById(R.id.fragment2);
        myFragment = (MyFragment) fragmentManager.findFragmentById(R.id.fragment3);
        // Starts on index 0 before the listener is attached, so this first switch does not go
        // through onCheckedChanged.
        showFragment(0);

        RadioGroup radioGroup = findViewById(R.id.rgroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void loadData() {
        // Adds nothing beyond the base home screen's loading.
        super.loadData();
    }

    /**
     * Each valid index passes exactly one fragment to show and the other three to hide, then commits.
     * Any index outside 0 to 3 leaves the transaction unused.
     */
    public final void showFragment(int index) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                fragmentTransaction.show(homeFragment);
                fragmentTransaction.hide(msgFragment);
                fragmentTransaction.hide(niceListFragment);
                fragmentTransaction.hide(myFragment);
                fragmentTransaction.commit();
                break;
            case 1:
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.show(msgFragment);
                fragmentTransaction.hide(niceListFragment);
                fragmentTransaction.hide(myFragment);
                fragmentTransaction.commit();
                break;
            case 2:
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(msgFragment);
                fragmentTransaction.show(niceListFragment);
                fragmentTransaction.hide(myFragment);
                fragmentTransaction.commit();
                break;
            case 3:
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(msgFragment);
                fragmentTransaction.hide(niceListFragment);
                fragmentTransaction.show(myFragment);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the four buttons is ignored, and the current fragment stays shown.
        switch (checkedId) {
            case R.id.rbtn0_bottom:
                showFragment(0);
                break;
            case R.id.rbtn1_bottom:
                showFragment(1);
                break;
            case R.id.rbtn2_bottom:
                showFragment(2);
                break;
            case R.id.rbtn3_bottom:
                showFragment(3);
                break;
        }
    }
}
