/*
 * Shows a loading dialog, fetches the driver question list and hands the list to a new
 * QuestionAdapter on the ViewPager2; the adapter also receives the pager itself. initData starts
 * the load and relies on initViews having found viewPager first. A nonzero response code is passed
 * to StatusUtils.redirectToLogin, and the pager gets no new adapter.
 */
package com.soldero.ui.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import adapter.QuestionAdapter;

import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.soldero.R;
import com.soldero.beans.QuestionListBean;

import base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Answer screen. viewPager is set in initViews and filled with a new adapter when the question list
 * loads.
 */
public class QuestionActivity extends BaseActivity {

    public ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
    }

    @Override
    public void initToolbar() {
        //标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The empty title hides the toolbar's own title; the visible text is set on the separate
        // toolbar_title view.
        toolbar.setTitle("");
        ((TextView)findViewById(R.id.toolbar_title)).setText("答题");
        setSupportActionBar(toolbar);
        //设置左侧按钮和点击事件
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        //加载问题
        loadQuestions();
    }

    /**
     * 加载问题列表
     */
    public final void loadQuestions() {
        loadingDialog.showLoading("正在加载中...");
        AuthRequestParams params = new AuthRequestParams(ApiUrls.driverQuestionListUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                QuestionListBean ret = JsonUtils.fromJson(result, QuestionListBean.class);
                // Any nonempty message is shown as a toast, on success as well as on failure.
                if (!TextUtils.isEmpty(ret.getMsg())) {
                    Toast.makeText(QuestionActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // Only code 0 fills the pager, and each success builds a fresh adapter from
                // ret.getData().
                if (ret.getCode() != 0) {
                    //判断跳转
                    StatusUtils.redirectToLogin(ret.getCode());
                } else {
                    //更新问题数据
                    viewPager.setAdapter(new QuestionAdapter(QuestionActivity.this, ret.getData(), viewPager));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error only shows the exception text; the pager keeps whatever adapter it
                // already had.
                ex.printStackTrace();
                Toast.makeText(QuestionActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so the dialog opened in
            // loadQuestions closes in each of these cases.
            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }
}
