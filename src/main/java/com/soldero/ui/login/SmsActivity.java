/*
 * Lets the user verify a phone number with an SMS code: the send button is enabled only while the
 * typed number passes a phone check, sending starts a countdown on that button and requests a
 * code, and submitting sends the number and code to a validation endpoint. On a zero result code
 * the screen opens LoginActivity and closes itself. The code-sending logic lives in a static
 * method taking the activity and views as arguments, so another screen can reuse it with its own
 * fields, while the instance method simply passes this activity's views.
 */
package com.soldero.ui.login;

import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.soldero.R;
import com.soldero.beans.NormalBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import app.common.SmsCodeTimer;

import base.BaseActivity;

// 短信验证
public class SmsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initViews; both are read again at submit time rather than cached, so the latest
     * typed text is always sent.
     */
    public EditText etMobile;
    public EditText etSmsCode;

    /**
     * Typed as TextView so the shared static sender and its countdown timer can drive any text
     * view, not only a Button.
     */
    public TextView smsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The default action bar title is cleared so only the custom toolbar_title text is shown.
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("短信验证");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        etMobile = findViewById(R.id.et_mobile);
        etSmsCode = findViewById(R.id.et_smscode);
        smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(this);

        Button resetBtn = findViewById(R.id.btn_resetpwd);
        resetBtn.setOnClickListener(this);

        // The button state is recomputed after every edit, so it stays in its layout-defined state
        // until the first change to the number.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so leading or trailing spaces alone do not disable the button.
                String mobile = s.toString().trim();
                if (AppUtils.isValidPhone(mobile)) {
                    smsButton.setEnabled(true);
                } else {
                    smsButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    // 重置密码
    public final void resetPassword() {
        // Both checks only reject empty input; the number and code format are left to the server's
        // answer.
        if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
            Toast.makeText(this, "请先填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is hidden in onFinished, which runs after either success or error, so the
        // spinner never stays up after the request ends.
        loadingDialog.showLoading("正在加载中...");
        RequestParams params = new RequestParams(ApiUrls.validationAdminUrl);
        params.addQueryStringParameter("mobile", etMobile.getText().toString().trim());
        params.addQueryStringParameter("code", etSmsCode.getText().toString().trim());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network or parse failure the raw exception text is shown and the user stays
                // on this screen to retry.
                ex.printStackTrace();
                Toast.makeText(SmsActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                NormalBean normal = JsonUtils.fromJson(result, NormalBean.class);
                // A nonzero code shows the server's message and keeps the user here; only code 0
                // counts as a passed check.
                if (normal.getCode() != 0) {
                    Toast.makeText(SmsActivity.this, normal.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SmsActivity.this, "短信验证成功，请重新登录！", Toast.LENGTH_SHORT).show();
                    // finish() after starting the login screen removes this screen, so pressing
                    // back from login does not return here.
                    Intent intent = new Intent();
                    intent.setClass(SmsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loadingDialog.hideLoading();
            }
        });
    }

    // 发送短信验证码
    public final void sendSmsCode() {
        sendSmsCode(this, etMobile, smsButton);
    }

    // 发送短信验证码 (also used by ResetPwdActivity)
    public static void sendSmsCode(final Activity activity, EditText etMobile, TextView smsButton) {
        // This check uses PhoneUtils.isValid, separate from the AppUtils.isValidPhone check that
        // enables the button; on failure no timer starts and no request is sent.
        if (!PhoneUtils.isValid(etMobile.getText().toString().trim())) {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // 60000 ms in 1000 ms ticks gives 60 ticks; it starts before the request and nothing in
        // the callbacks stops it, so it runs its full minute whether the request succeeds or
        // fails.
        SmsCodeTimer timer = new SmsCodeTimer(smsButton, 60000L, 1000L);
        timer.start();
        RequestParams params = new RequestParams(ApiUrls.smsCodeUrl);
        params.addQueryStringParameter("mobile", etMobile.getText().toString().trim());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                // The server message is shown for any code here, since there is no follow-up step
                // after sending.
                NormalBean normal = JsonUtils.fromJson(result, NormalBean.class);
                Toast.makeText(activity, normal.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_sms:
                sendSmsCode();
                break;
            case R.id.btn_resetpwd:
                resetPassword();
                break;
        }
    }
}
