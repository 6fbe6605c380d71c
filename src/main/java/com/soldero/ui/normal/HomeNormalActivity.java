/*
 * Hosts a home screen made of four fragments that are declared in the activity layout and looked
 * up by id rather than created here. A bottom radio group switches between them: each checked
 * button maps to an index 0 to 3, and showFragment makes exactly that fragment visible and hides
 * the other three in a single transaction. The home fragment is shown when the views are first set
 * up, before the listener is attached.
 */
package com.soldero.ui.normal;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldero.R;
import com.soldero.ui.MyFragment;
import com.soldero.ui.NiceListFragment;
import com.soldero.ui.admin.MsgAdminFragment;

import base.BaseActivity;

public class HomeNormalActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Filled in initViews; each fragment reference stays the same for the activity's life, since
     * switching only hides and shows them.
     */
    public FragmentManager fragmentManager;
    public HomeNormalFragment homeFragment;
    public MsgAdminFragment msgFragment;
    public NiceListFragment niceListFragment;
    public MyFragment myFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_normal);
    }

    @Override
    public void initViews() {
        super.initViews();
        fragmentManager = getSupportFragmentManager();
        // Lookups rely on the layout set in onCreate already holding these fragments; a missing id
        // gives null and a different fragment class at that id makes the cast throw.
        homeFragment = (HomeNormalFragment) fragmentManager.findFragmentById(R.id.fragment0);
        msgFragment = (MsgAdminFragment) fragmentManager.findFragmentById(R.id.fragment1);
        niceListFragment = (NiceListFragment) fragmentManager.findFragmentById(R.id.fragment2);
        myFragment = (MyFragment) fragmentManager.findFragmentById(R.id.fragment3);

        // Called directly so the first screen does not depend on the radio group firing a change
        // for its initial checked button.
        showFragment(0);
        RadioGroup rgRadioGroup = findViewById(R.id.rgroup);
        rgRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Each case shows one fragment and hides the other three, then commits once; for example index
     * 2 hides home, message and my, and shows the nice list. An index outside 0 to 3 matches no
     * case, so the transaction is never committed and the visible fragment stays as it was.
     */
    public final void showFragment(int index) {
        // 获取fragment实例,根据position打开相应的相应
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                // 显示相应的fragment,并隐藏其它fragment
                fragmentTransaction.show(homeFragment);
                fragmentTransaction.hide(msgFragment);
                fragmentTransaction.hide(niceListFragment);
                fragmentTransaction.hide(myFragment);

                // 提交
                fragmentTransaction.commit();
                break;

            case 1:
                // 显示相应的fragment,并隐藏其它fragment
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.show(msgFragment);
                fragmentTransaction.hide(niceListFragment);
                fragmentTransaction.hide(myFragment);

                // 提交
                fragmentTransaction.commit();
                break;
            case 2:
                // 显示相应的fragment,并隐藏其它fragment
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(msgFragment);
                fragmentTransaction.show(niceListFragment);
                fragmentTransaction.hide(myFragment);

                // 提交
                fragmentTransaction.commit();
                break;
            case 3:
                // 显示相应的fragment,并隐藏其它fragment
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(msgFragment);
                fragmentTransaction.hide(niceListFragment);
                fragmentTransaction.show(myFragment);

                // 提交
                fragmentTransaction.commit();
                break;
        }
    }

    // 底部radiogroup切换监听器
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Maps each bottom button id to its index in showFragment; any other id is ignored.
        switch (checkId) {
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
            default:
                break;
        }
    }
}
